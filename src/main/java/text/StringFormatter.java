package text;

import android.util.Log;

/**
 * String building helpers.
 */
public final class StringFormatter {
    private StringFormatter() {
    }

    /** A builder holding prefix, value and suffix, for the caller to go on appending. */
    public static StringBuilder buildMessage(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** Appends value then suffix to sb and returns the whole text. */
    public static String concat(StringBuilder sb, long value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /** The prefix followed by the value, e.g. ("gap_", 1700000000000) gives "gap_1700000000000". */
    public static String concat(long value, String prefix) {
        return prefix + value;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** Starts a builder with the five parts; callers append the rest. */
    public static StringBuilder concat(String a, String b, String c, String d, String e) {
        return builderOf(a, b, c, d, e);
    }

    public static StringBuilder builderOf(String a, String b, String c, String d, String e) {
        StringBuilder sb = new StringBuilder();
        sb.append(a).append(b).append(c).append(d).append(e);
        return sb;
    }

    public static String join(String first, String separator, String second) {
        return first + separator + second;
    }

    public static void logWithIndex(int index, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + index + suffix);
    }
}
