package app.text;

import android.util.Log;

/** String building helpers shared by log and key code. */
public final class StringFormatter {

    private StringFormatter() {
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
