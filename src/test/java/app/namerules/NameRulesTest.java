package app.namerules;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The name rules engine that renames channels and groups (NameRules.applyPreset). */
public class NameRulesTest {

    private static NameRuleStep step(RuleType type, String value, String replacement) {
        return new NameRuleStep("s", type, value, replacement, "", Collections.emptyList());
    }

    private static String apply(String name, boolean ignoreCase, NameRuleStep... steps) {
        NameRulePreset preset = new NameRulePreset("p", "p", Arrays.asList(steps), ignoreCase, true, false);
        return NameRules.INSTANCE.applyPreset(name, preset);
    }

    @Test
    public void prefixListStripsWholeTokensOnly() {
        NameRuleStep strip = step(RuleType.REMOVE_PREFIX_LIST, "UK,FR", "");
        assertEquals("News", apply("UK: News", false, strip));
        assertEquals("News", apply("[FR] - News", false, strip));
        assertEquals("UKTV", apply("UKTV", false, strip));
        assertEquals("News", apply("uk | News", true, strip));
    }

    @Test
    public void suffixListAndReplaceAndCase() {
        assertEquals("News", apply("News - HD", false, step(RuleType.REMOVE_SUFFIX_LIST, "HD,FHD", "")));
        assertEquals("Sport Plus", apply("SPORT+", true,
                step(RuleType.REPLACE_ALL, "+", " plus"), step(RuleType.UPPER_FIRST_CHARS, "", "")));
        assertEquals("fr: tf1", apply("FR: TF1", false, step(RuleType.TO_LOWER_CASE, "", "")));
    }

    @Test
    public void addPrefixAndSuffixKeepTheName() {
        assertEquals("VIP News HD", apply("News", false,
                step(RuleType.ADD_PREFIX, "VIP ", ""), step(RuleType.ADD_SUFFIX, " HD", "")));
    }

    @Test
    public void countryCodeBecomesFlagInFront() {
        String flagFr = new String(Character.toChars(0x1F1EB)) + new String(Character.toChars(0x1F1F7));
        assertEquals(flagFr + " TF1", apply("FRA: TF1", false, step(RuleType.MOVE_COUNTRY_CODE_FRONT, "", "")));
        // Only the listed countries are rewritten.
        assertEquals("FR TF1", apply("FR TF1", false, step(RuleType.MOVE_COUNTRY_CODE_FRONT, "GB,DE", "")));
    }

    @Test
    public void whitespaceIsCollapsed() {
        assertEquals("A B", NameRules.INSTANCE.collapseWhitespace("  A \t  B  "));
    }
}
