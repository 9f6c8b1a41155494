/*
 * Turns a free-form version string into an int array and orders two versions part by part. parse
 * collects every run of digits as one part and any letters right after it as an extra part, then
 * pads to at least three parts. compare walks both arrays, using zero for missing positions.
 */
package app.epg;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Numéro de version comparable, découpé en parties numériques
 */
public final class Version implements Comparable<Version> {

    /**
     * Group 1 is the digits and group 2 any letters glued to them; separators such as dots are
     * skipped by find.
     */
    public static final Pattern TOKEN_PATTERN = Pattern.compile("(\\d+)([A-Za-z]*)");

    public final int[] parts;

    public Version(int[] parts) {
        this.parts = parts;
    }

    public static Version parse(String str) {
        if (TextUtils.isEmpty(str)) return new Version(new int[]{0, 0, 0});
        String normalized = str.trim();

        // Only one leading v or V is removed, after trimming.
        if (normalized.startsWith("v") || normalized.startsWith("V")) normalized = normalized.substring(1);

        Matcher matcher = TOKEN_PATTERN.matcher(normalized);
        ArrayList<Integer> tokens = new ArrayList<>();
        while (matcher.find()) {
            String numberPart = matcher.group(1);
            int number = 0;
            try {
                // A digit run too large for int, for example 99999999999, falls back to 0.
                number = Integer.parseInt(numberPart);
            } catch (NumberFormatException ignored) {
            }
            tokens.add(number);
            String letters = matcher.group(2);
            int letterValue = 0;
            if (!TextUtils.isEmpty(letters)) {
                for (int index = 0; index < letters.length(); index++) {
                    char ch = letters.charAt(index);
                    if (Character.isLetter(ch)) {
                        letterValue = letterValue * 26 + (Character.toLowerCase(ch) - 'a' + 1);
                    }
                }
            }
            if (letterValue > 0) {
                tokens.add(letterValue);
            }
        }
        if (tokens.isEmpty()) return new Version(new int[]{0, 0, 0});

        // Short versions are padded with zeros, so "2" becomes [2, 0, 0].
        int[] result = new int[Math.max(tokens.size(), 3)];
        for (int index = 0; index < tokens.size(); index++) {
            result[index] = tokens.get(index);
        }
        return new Version(result);
    }

    public final int compare(Version other) {
        int max = Math.max(parts.length, other.parts.length);
        for (int index = 0; index < max; index++) {
            int current = index < parts.length ? parts[index] : 0;
            int compareWith = index < other.parts.length ? other.parts[index] : 0;
            if (current != compareWith) {
                // Only the sign is meaningful; positions past an array's end count as 0, so "1.2"
                // equals "1.2.0".
                return current - compareWith;
            }
        }
        return 0;
    }

    @Override
    public int compareTo(Version other) {
        return compare(other);
    }
}
