/*
 * Exercises NameRules.applyPreset one rule type at a time, using one-step presets built by the
 * helpers, then runs a full settings flow. In that flow, a "Remove prefix" rule applied from the
 * group and channel pages must rename the stored group and the channel that the guide displays.
 * The flow goes through the paywall's trial first. stripFrPrefix drives the rules screen that each
 * page opens, and the flow waits with SettingsFlow idle calls between steps for pending work to
 * finish.
 */
package app.namerules;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

import com.albevo.wave_iptv.R;

/** The name rules engine that renames channels and groups (NameRules.applyPreset). */
@org.junit.runner.RunWith(org.robolectric.RobolectricTestRunner.class)
@org.robolectric.annotation.Config(sdk = 35)
public class NameRulesTest {

    /**
     * Every step gets the id "s", an empty third text field and no nested steps.
     */
    private static NameRuleStep step(RuleType type, String value, String replacement) {
        return new NameRuleStep("s", type, value, replacement, "", Collections.emptyList());
    }

    /**
     * Only the ignore-case flag varies between cases; the preset's other two flags stay fixed at
     * true and false.
     */
    private static String apply(String name, boolean ignoreCase, NameRuleStep... steps) {
        NameRulePreset preset = new NameRulePreset("p", "p", Arrays.asList(steps), ignoreCase, true, false);
        return NameRules.INSTANCE.applyPreset(name, preset);
    }

    @Test
    public void prefixListStripsWholeTokensOnly() {
        // "UK: News" and "[FR] - News" lose the listed token together with its brackets and
        // separator. "UKTV" is untouched because UK is not a whole token there, and "uk | News" is
        // stripped only because ignore case is on.
        NameRuleStep strip = step(RuleType.REMOVE_PREFIX_LIST, "UK,FR", "");
        assertEquals("News", apply("UK: News", false, strip));
        assertEquals("News", apply("[FR] - News", false, strip));
        assertEquals("UKTV", apply("UKTV", false, strip));
        assertEquals("News", apply("uk | News", true, strip));
    }

    @Test
    public void suffixListAndReplaceAndCase() {
        assertEquals("News", apply("News - HD", false, step(RuleType.REMOVE_SUFFIX_LIST, "HD,FHD", "")));
        // Steps run in order. "SPORT+" first becomes "SPORT plus", then UPPER_FIRST_CHARS gives
        // "Sport Plus", so that rule also lowers every other letter.
        assertEquals("Sport Plus", apply("SPORT+", true,
                step(RuleType.REPLACE_ALL, "+", " plus"), step(RuleType.UPPER_FIRST_CHARS, "", "")));
        assertEquals("fr: tf1", apply("FR: TF1", false, step(RuleType.TO_LOWER_CASE, "", "")));
    }

    @Test
    public void addPrefixAndSuffixKeepTheName() {
        // The prefix and suffix are added verbatim, spaces included, around the unchanged name.
        assertEquals("VIP News HD", apply("News", false,
                step(RuleType.ADD_PREFIX, "VIP ", ""), step(RuleType.ADD_SUFFIX, " HD", "")));
    }

    @Test
    public void countryCodeBecomesFlagInFront() {
        // Two regional indicator symbols built from their code points. The assert shows that the
        // three-letter "FRA" code is replaced by this flag in front, followed by a single space.
        String flagFr = new String(Character.toChars(0x1F1EB)) + new String(Character.toChars(0x1F1F7));
        assertEquals(flagFr + " TF1", apply("FRA: TF1", false, step(RuleType.MOVE_COUNTRY_CODE_FRONT, "", "")));
        // Only the listed countries are rewritten.
        assertEquals("FR TF1", apply("FR TF1", false, step(RuleType.MOVE_COUNTRY_CODE_FRONT, "GB,DE", "")));
    }

    /** "Apply rules if contains": the nested rules change only the names that contain the value. */
    @Test
    public void nestedRulesApplyOnlyToNamesContainingTheValue() {
        // The nested TO_UPPER_CASE step runs only when the name contains "HD".
        NameRuleStep ifHd = new NameRuleStep("s", RuleType.APPLY_RULES_IF_CONTAINS, "HD", "", "",
                Collections.singletonList(step(RuleType.TO_UPPER_CASE, "", "")));
        assertEquals("News", apply("News", false, ifHd));
        assertEquals("NEWS HD", apply("News HD", false, ifHd));
    }

    @Test
    public void whitespaceIsCollapsed() {
        // Leading and trailing whitespace is dropped, and inner runs of spaces and tabs become one
        // space.
        assertEquals("A B", NameRules.INSTANCE.collapseWhitespace("  A \t  B  "));
    }

    /**
     * From Splash, behind the paywall's trial: group management > name rules, a "Remove prefix"
     * step for "FR| ", the preview's row listed as impacted, apply; the guide's group is renamed. The same
     * from the channels page renames the guide's channel.
     */
    @org.junit.Test
    public void aRuleStrippingThePrefixRenamesTheGuidesGroupAndChannel() throws Exception {
        com.albevo.wave_iptv.SettingsFlow flow = new com.albevo.wave_iptv.SettingsFlow();
        flow.start();
        flow.openSettings();
        com.albevo.wave_iptv.GroupManagementFragment page = (com.albevo.wave_iptv.GroupManagementFragment) flow.page(R.id.nav_group_management, "group_management");
        // The first attempt at position 4 must raise the paywall, which is checked through its
        // free access button.
        page.onPosition(2);
        com.albevo.wave_iptv.SettingsFlow.idle(800);
        page.onPosition(4);
        com.albevo.wave_iptv.SettingsFlow.idle(500);
        android.app.Dialog paywall = com.albevo.wave_iptv.SettingsFlow.dialog();
        org.junit.Assert.assertTrue("no paywall", paywall.isShowing() && paywall.findViewById(R.id.btnFreeAccess) != null);
        // After the trial is taken the page is fetched again and the same two positions are
        // repeated, this time reaching the rules screen.
        flow.trialFrom(paywall);
        page = (com.albevo.wave_iptv.GroupManagementFragment) flow.page(R.id.nav_group_management, "group_management");
        page.onPosition(2);
        com.albevo.wave_iptv.SettingsFlow.idle(800);
        page.onPosition(4);
        stripFrPrefix(flow, "FR| Kiosk");
        // The live groups from listByType(1L, "LIVE") are read inside SettingsFlow.off and joined
        // as "name;" so the result can be searched as one string.
        String names = com.albevo.wave_iptv.SettingsFlow.off(() -> {
            StringBuilder sb = new StringBuilder();
            for (com.albevo.wave_iptv.entity.GroupEntity g : com.albevo.wave_iptv.AppDatabase.getInstance(flow.settings).groupDao().listByType(1L, "LIVE")) sb.append(g.customName).append(';');
            return sb.toString();
        });
        // The renamed group must be present and the prefixed name gone from every group.
        assertEquals(true, names.contains("Kiosk;") && !names.contains("FR| Kiosk"));
        // The channels page's name rules tab: the preview lists the channel under its group, and
        // the guide shows the channel's new name.
        rulesTab((com.albevo.wave_iptv.ChannelVisibilityManagementFragment) flow.page(R.id.nav_channel_visibility_management, "channel_visibility_management")).performClick();
        // The text of the impacted row for the channel must also contain "Zebra News", the second
        // part of what the page lists for that row.
        org.junit.Assert.assertTrue(stripFrPrefix(flow, "FR| Alpha Info").contains("Zebra News"));
        flow.films.findViewById(R.id.menuChainesClickable).performClick();
        // Waits up to 3000 ms for the activity intent that the live menu starts, then builds
        // MainActivity2 from it.
        android.content.Intent live = com.albevo.wave_iptv.SettingsFlow.next(flow.films, 3000);
        com.albevo.wave_iptv.MainActivity2 home = org.robolectric.Robolectric.buildActivity(com.albevo.wave_iptv.MainActivity2.class, live).setup().get();
        com.albevo.wave_iptv.SettingsFlow.idle(6000);
        com.albevo.wave_iptv.EpgFragment guide = (com.albevo.wave_iptv.EpgFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The guide's first displayed channel must carry the name without the prefix.
        assertEquals("Alpha Info", ((com.albevo.wave_iptv.EpgFragment.SimpleChannel) guide.displayedChannels.get(0)).getName().toString());
        flow.stop();
    }

    /** The channels page's first tab, its name rules. */
    public static android.view.View rulesTab(com.albevo.wave_iptv.ChannelVisibilityManagementFragment page) throws Exception {
        // Scrolls to the top and lays the list out up to 20 times, until the view holder at
        // position 0 exists. If it never appears, the following line fails with a null pointer.
        for (int i = 0; i < 20 && page.tabList.findViewHolderForAdapterPosition(0) == null; i++) {
            page.tabList.scrollToPosition(0);
            com.albevo.wave_iptv.SettingsFlow.layout(page.tabList);
        }
        return page.tabList.findViewHolderForAdapterPosition(0).itemView;
    }

    /**
     * On the rules screen the settings page opened: a "Remove prefix" step for "FR| ", the
     * preview's row [row] listed as impacted, apply; returns that row's text.
     */
    public static String stripFrPrefix(com.albevo.wave_iptv.SettingsFlow flow, String row) throws Exception {
        // Takes the intent that the settings activity started within 2000 ms and opens the rules
        // screen from it.
        android.content.Intent rules = com.albevo.wave_iptv.SettingsFlow.next(flow.settings, 2000);
        org.robolectric.android.controller.ActivityController<com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity> controller =
                org.robolectric.Robolectric.buildActivity(com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity.class, rules).setup();
        com.albevo.wave_iptv.ui.activities.NameRulesManagementActivity screen = controller.get();
        com.albevo.wave_iptv.SettingsFlow.idle(1500);
        screen.findViewById(R.id.btnNameRulesEditorCreateRule).performClick();
        com.albevo.wave_iptv.SettingsFlow.idle(600);
        androidx.appcompat.app.AlertDialog step = (androidx.appcompat.app.AlertDialog) com.albevo.wave_iptv.SettingsFlow.dialog();
        step.findViewById(R.id.btnNameRuleStepType).performClick();
        com.albevo.wave_iptv.SettingsFlow.idle(600);
        app.dialog.AppDialog kinds = (app.dialog.AppDialog) com.albevo.wave_iptv.SettingsFlow.dialog();
        // The type picker must list every RuleType, so clicking the item at REMOVE_PREFIX's
        // ordinal selects that type.
        assertEquals(RuleType.values().length, kinds.controller.listView.getAdapter().getCount());
        org.robolectric.Shadows.shadowOf(kinds.controller.listView).performItemClick(RuleType.REMOVE_PREFIX.ordinal());
        ((android.widget.EditText) step.findViewById(R.id.dialogInputEditText)).setText("FR| ");
        step.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        com.albevo.wave_iptv.SettingsFlow.idle(800);
        screen.findViewById(R.id.btnNameRulesSeeImpacts).performClick();
        com.albevo.wave_iptv.SettingsFlow.idle(3000);
        screen.findViewById(R.id.btnNameRulesPreviewTabImpacted).performClick();
        androidx.recyclerview.widget.RecyclerView rows = screen.findViewById(R.id.rvNameRulesPreviewList);
        // Runs layout up to 10 times until the impacted list has rows.
        for (int i = 0; i < 10 && rows.getChildCount() == 0; i++) com.albevo.wave_iptv.SettingsFlow.layout(rows);
        String taken = "";
        // Keeps the text of the last row that contains the given name. The method returns an empty
        // string when no row matches.
        for (int i = 0; i < rows.getChildCount(); i++) {
            String text = com.albevo.wave_iptv.SettingsFlow.texts(rows.getChildAt(i));
            if (text.contains(row)) taken = text;
        }
        com.albevo.wave_iptv.SettingsFlow.idle(500);
        screen.findViewById(R.id.btnNameRulesPreviewApply).performClick();
        com.albevo.wave_iptv.SettingsFlow.idle(3000);
        // Tears the screen down, so a later call can open the rules screen again from another
        // page.
        controller.pause().stop().destroy();
        return taken;
    }
}
