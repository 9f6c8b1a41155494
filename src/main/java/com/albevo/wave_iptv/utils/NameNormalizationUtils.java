package com.albevo.wave_iptv.utils;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Helpers to derive stable identifiers for channels coming from M3U lists.
 */
public final class NameNormalizationUtils {

    private NameNormalizationUtils() {
        // Utility class, no instantiation.
    }

    /**
     * Normalizes {@code tvg-id} or channel names so they stay stable and
     * consistent across imports.
     * <p>
     * The rules are:
     * <ul>
     *     <li>Trim whitespace and lowercase the value.</li>
     *     <li>Remove accents.</li>
     *     <li>Drop a trailing numeric discriminator introduced by {@code .},
     *     {@code _} or {@code -} (e.g. {@code m6-2} becomes {@code m6}).</li>
     *     <li>Remove every character other than lowercase letters, digits and
     *     dots.</li>
     *     <li>Keep only the last dot, which separates the suffix (e.g.
     *     {@code tf1.hd.fr} becomes {@code tf1hd.fr}).</li>
     *     <li>Strip leading and trailing dots.</li>
     * </ul>
     * If the input is {@code null}, {@code null} is returned.
     *
     * @param raw raw {@code tvg-id} or channel name
     * @return normalized identifier or {@code null} when input is {@code null}
     */
    public static String normalizeTvgOrChannel(String raw) {
        // A blank string passes through trimmed and is not turned into null, so callers can tell a
        // missing value from an empty one.
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return s;

        s = s.toLowerCase(Locale.ROOT);

        // Remove accents.
        try {
            // NFD splits accented letters into base plus combining mark; dropping \p{M} turns "é"
            // into "e". If this fails, the lowercased text is kept.
            s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        } catch (Exception ignored) {}

        // Drop trailing numeric discriminator (eg: m6-2 -> m6).
        s = s.replaceAll("([._-])\\d+$", "");

        // Normalize remaining separators while retaining dots for later parsing.
        s = s.replaceAll("[^a-z0-9.]+", "");

        // Only the last dot survives. In "tf1.hd.fr", everything before the last dot loses its
        // dots, giving "tf1hd" + ".fr".
        int lastDot = s.lastIndexOf('.');
        // lastDot == 0 means a leading dot, which skips the merge; the trim below then removes it.
        if (lastDot > 0) {
            String beforeDot = s.substring(0, lastDot).replace(".", "");
            String afterDot = s.substring(lastDot + 1);
            s = new StringBuilder(beforeDot).append(afterDot.isEmpty() ? "" : "." + afterDot).toString();
        }

        // Handles leftovers such as a trailing dot, e.g. "abc." ends up as "abc".
        s = s.replaceAll("^\\.+|\\.+$", ""); // trim dots

        return s;
    }
}
