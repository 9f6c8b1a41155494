package androidx.media3.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;

/**
 * The app's shared outline helpers (the shrunk build keeps them under this name): string building
 * for log lines, debug logging, a boolean preference write and a toast.
 */
public final class g_2 {
    private g_2() {
    }

    /** Logs prefix + value + suffix under tag. */
    public static void q(long value, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + value + suffix);
    }

    public static void q(int value, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + value + suffix);
    }

    /** Logs prefix + value + suffix under tag. */
    public static void u(String prefix, Object value, String suffix, String tag) {
        Log.d(tag, prefix + value + suffix);
    }

    /** Logs the builder's text followed by value under tag. */
    public static void w(StringBuilder builder, long value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }

    public static void w(StringBuilder builder, int value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }

    public static void w(StringBuilder builder, Object value, String tag) {
        Log.d(tag, builder.append(value).toString());
    }

    /** first + middle + last + value, as a builder to append to. */
    public static StringBuilder m(long value, String first, Object middle, String last) {
        return new StringBuilder(first).append(middle).append(last).append(value);
    }

    public static StringBuilder m(int value, String first, Object middle, String last) {
        return new StringBuilder(first).append(middle).append(last).append(value);
    }

    /** prefix + a + separator + b + suffix, for sizes such as 1920x1080. */
    public static String n(String prefix, int a, int b, String separator, String suffix) {
        return prefix + a + separator + b + suffix;
    }

    public static String o(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    public static StringBuilder p(Object a, String b, Object c, String d, Object e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static String j(String prefix, Object value) {
        return prefix + value;
    }

    public static String k(String a, Object b, String c, Object d, String e) {
        return a + b + c + d + e;
    }

    /** Appends a, text, b and suffix to the builder and returns it. */
    public static StringBuilder v(StringBuilder builder, long a, String text, long b, String suffix) {
        return builder.append(a).append(text).append(b).append(suffix);
    }

    public static void s(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Shows the string resId of resources as a toast of the given length. */
    public static void t(Context context, int resId, Context resources, int duration) {
        Toast.makeText(context, resources.getString(resId), duration).show();
    }

    /** The error for an element left over where none was expected. */
    public static IllegalStateException e(Iterator<?> iterator) {
        return new IllegalStateException("Unexpected element: " + iterator.next());
    }
}
