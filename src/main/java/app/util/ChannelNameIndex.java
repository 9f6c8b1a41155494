/*
 * Builds lookup tables from one playlist's channel entries, then uses them to match incoming
 * content names to channels. load runs variantsOf over each entry title and maps every variant to
 * a display name and to a channel order number. Any variant that two entries map to different
 * values is dropped from the map and kept in a matching ambiguous set, so it can never be
 * re-added. record matches a content name against these tables, queues EPG titles by order number
 * in pending, and learns title aliases. drainPending hands the queue back and empties it. None of
 * the maps or sets is synchronized.
 */
package app.util;

import com.albevo.wave_iptv.AppDatabase;

import app.epg.TitleEntry;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChannelNameIndex {

    /**
     * Matches "TAG: rest", where TAG is 1 to 18 letters, digits or &+._- and group 1 captures
     * rest; spaces are not allowed in TAG, so "bbc one: x" does not match.
     */
    public static final Pattern prefixPattern =
            Pattern.compile("^[\\p{L}\\p{N}&+._-]{1,18}\\s*:\\s*(.+)$");

    /**
     * Maps a name variant to its display name; a variant is stored only while every entry that
     * produced it agrees on the name.
     */
    public final HashMap names;
    public final HashSet ambiguousNames;
    /**
     * Maps a name variant to the channel order number, following the same conflict rule as names.
     */
    public final HashMap numbers;
    public final HashSet ambiguousNumbers;
    /**
     * Maps a normalized EPG title to the title it resolved to; a title seen with two different
     * results moves to ambiguousAliases.
     */
    public final HashMap aliases;
    public final HashSet ambiguousAliases;
    /**
     * Maps a channel order number to an EPG title until drainPending takes it.
     */
    public final HashMap pending;

    public ChannelNameIndex(HashMap names, HashSet ambiguousNames, HashMap numbers,
                            HashSet ambiguousNumbers) {
        this.names = names;
        this.ambiguousNames = ambiguousNames;
        this.numbers = numbers;
        this.ambiguousNumbers = ambiguousNumbers;
        aliases = new HashMap();
        ambiguousAliases = new HashSet();
        pending = new HashMap();
    }

    // Normalized name, the name with up to two leading "TAG:" prefixes removed,
    // and alphanumeric-only forms of both.
    public static Set variantsOf(String s) {
        // Example: "UK: FR: TF1 HD" gives "uk: fr: tf1 hd", "tf1 hd", "ukfrtf1hd" and "tf1hd", in
        // that order; the LinkedHashSet keeps insertion order and merges duplicates.
        String normalized = normalize(s);
        if (normalized == null) {
            return Collections.emptySet();
        }
        LinkedHashSet variants = new LinkedHashSet();
        variants.add(normalized);
        String withoutPrefix = null;
        if (!normalized.isEmpty()) {
            String cur = normalized;
            boolean stripped = false;
            // Strips at most two prefixes, so in "a: b: c: d" only "a" and "b" are removed.
            for (int depth = 0; depth < 2; depth++) {
                Matcher m = prefixPattern.matcher(cur);
                if (!m.matches()) {
                    break;
                }
                String remainder = m.group(1) != null ? m.group(1).trim() : "";
                // Stops when stripping would leave nothing or would not change the string.
                if (remainder.isEmpty() || remainder.equals(cur)) {
                    break;
                }
                cur = remainder;
                stripped = true;
            }
            withoutPrefix = stripped ? cur : null;
        }
        if (withoutPrefix != null && !withoutPrefix.isEmpty()) {
            variants.add(withoutPrefix);
        }
        String nn = normalize(normalized);
        String compact = nn != null ? nn.replaceAll("[^\\p{L}\\p{N}]+", "") : null;
        if (compact != null && !compact.isEmpty()) {
            variants.add(compact);
        }
        // When no prefix was stripped, withoutPrefix is null, normalize returns null, and no
        // second compact form is added.
        String nw = normalize(withoutPrefix);
        String noPrefixCompact = nw != null ? nw.replaceAll("[^\\p{L}\\p{N}]+", "") : null;
        if (noPrefixCompact != null && !noPrefixCompact.isEmpty()) {
            variants.add(noPrefixCompact);
        }
        return variants;
    }

    public static ChannelNameIndex load(AppDatabase db, long playlistId) {
        HashMap names = new HashMap();
        HashSet ambiguousNames = new HashSet();
        HashMap numbers = new HashMap();
        HashSet ambiguousNumbers = new HashSet();
        // A null database or a non-positive playlist id gives an index with empty tables.
        if (db != null && playlistId > 0L) {
            try {
                ArrayList<TitleEntry> entries =
                        (ArrayList<TitleEntry>) db.chaineTVDao().listSelectedById(playlistId);
                for (TitleEntry entry : entries) {
                    if (entry == null) {
                        continue;
                    }
                    String displayName = AppUtils.firstNonEmpty(null, entry.subtitle, entry.title,
                            null);
                    if (displayName.isEmpty()) {
                        continue;
                    }
                    // Variants come from the title, while the stored value is the display name
                    // chosen above.
                    Set variants = variantsOf(entry.title);
                    if (variants.isEmpty()) {
                        continue;
                    }
                    Iterator iter = variants.iterator();
                    while (iter.hasNext()) {
                        String v = (String) iter.next();
                        String prev = (String) names.get(v);
                        if (prev == null) {
                            // A variant already marked ambiguous is never stored again, even if
                            // later entries agree with each other.
                            if (!ambiguousNames.contains(v)) {
                                names.put(v, displayName);
                            }
                        } else if (!prev.equals(displayName)) {
                            names.remove(v);
                            ambiguousNames.add(v);
                        }
                        // Example: "UK: News" with order 5 stores "news"→5; a later "US: News"
                        // with order 9 removes "news" and marks it ambiguous, while "uk: news"
                        // stays at 5.
                        int order = entry.order;
                        Integer prevOrder = (Integer) numbers.get(v);
                        if (prevOrder == null) {
                            if (!ambiguousNumbers.contains(v)) {
                                numbers.put(v, order);
                            }
                        } else if (prevOrder != order) {
                            numbers.remove(v);
                            ambiguousNumbers.add(v);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Any exception while reading is swallowed, so the index holds whatever entries were
        // processed before the failure.
        return new ChannelNameIndex(names, ambiguousNames, numbers, ambiguousNumbers);
    }

    /**
     * Returns null for null, empty or whitespace-only input, so callers can treat null as "no
     * name".
     */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        String trimmed = s.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        try {
            // NFKC folds compatibility characters, for example full-width letters, into their
            // plain forms before comparison.
            trimmed = Normalizer.normalize(trimmed, Normalizer.Form.NFKC);
        } catch (Exception ignored) {
        }
        // Example: "  BBC\tOne  " becomes "bbc one"; Locale.ROOT makes lower-casing independent of
        // the device locale.
        String collapsed = trimmed.replaceAll("\\s+", " ").trim()
                .toLowerCase(Locale.ROOT);
        return collapsed.isEmpty() ? null : collapsed;
    }

    /**
     * Copies the queue and then clears it, so the caller gets a stable map and later record calls
     * start a fresh batch.
     */
    public final Map drainPending() {
        if (pending.isEmpty()) {
            return Collections.emptyMap();
        }
        Map snapshot = new HashMap(pending);
        pending.clear();
        return snapshot;
    }

    public final void record(String cleanTitle, String contentName) {
        Integer orderNum;
        String epgTitle;
        // A null or blank content name yields no variants and records nothing.
        Set contentVariants = variantsOf(contentName);
        if (contentVariants.isEmpty()) {
            return;
        }
        String nc = normalize(contentName);
        String contentVariant = null;
        // Order number and display name are looked up only by the exact normalized name, not by
        // its other variants.
        if (nc != null && !ambiguousNumbers.contains(nc)) {
            orderNum = (Integer) numbers.get(nc);
        } else {
            orderNum = null;
        }
        HashMap names = this.names;
        HashSet ambiguousNames = this.ambiguousNames;
        String contentName2 = (nc == null || ambiguousNames.contains(nc)) ? null
                : (String) names.get(nc);
        String normEpgTitle = null;
        String normalizedTitle = null;
        // A null cleanTitle leaves normEpgTitle null; a value that AppUtils.cleanValue reduces to
        // empty is treated the same way.
        if (cleanTitle != null) {
            String t = cleanTitle.trim();
            if (t.isEmpty()) {
                // Marks a title that was given but blank
                normEpgTitle = "__empty__";
            } else {
                String ct = AppUtils.cleanValue(t);
                if (!ct.isEmpty()) {
                    normEpgTitle = ct;
                }
            }
        }
        normalizedTitle = normEpgTitle;
        // A single display name shared by all known variants, or null if they disagree
        for (Object skip : contentVariants) {
            String v = (String) skip;
            if (ambiguousNames.contains(v)) {
                continue;
            }
            String name = (String) names.get(v);
            if (name == null) {
                continue;
            }
            // contentVariant ends as the single display name that every known, unambiguous variant
            // agrees on; one disagreement sets it to null.
            if (contentVariant == null) {
                contentVariant = name;
                continue;
            }
            if (!contentVariant.equals(name)) {
                contentVariant = null;
                break;
            }
        }
        // Nothing is recorded unless the content matched either a display name or an order number.
        if (contentVariant == null && orderNum == null) {
            return;
        }
        if (normalizedTitle != null && !"__empty__".equals(normalizedTitle)) {
            epgTitle = normalizedTitle;
            // Example: with order 1 and display name "BBC One", the title "BBC One" is not queued,
            // but any other title puts 1→title into pending.
            if (orderNum != null && (contentName2 == null
                    || !epgTitle.equals(contentName2))) {
                pending.put(orderNum, epgTitle);
            }
        } else {
            // With no title or a blank one, the matched display name becomes the EPG title.
            epgTitle = contentVariant;
        }
        // Alias learning needs a title argument; the blank sentinel counts as one and is stored as
        // its own alias key.
        if (epgTitle == null || normalizedTitle == null) {
            return;
        }
        String nt = normalizedTitle;
        if (ambiguousAliases.contains(nt)) {
            return;
        }
        HashMap aliases = this.aliases;
        String prevEpg = (String) aliases.get(nt);
        if (prevEpg == null) {
            aliases.put(nt, epgTitle);
        } else if (!prevEpg.equals(epgTitle)) {
            // Once a title maps to two different results, it is marked ambiguous and never stored
            // as an alias again.
            aliases.remove(nt);
            ambiguousAliases.add(nt);
        }
    }
}
