package androidx.media3.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;

/**
 * The app's small outlined helpers (named by letter): a toast of a string resource, a boolean
 * preference write, string building for log lines and the log calls that use them, and the
 * exception for a collection that should have been empty.
 */
public final class g_2 {
    private g_2() {
    }

    /** The exception thrown when a collection that must be empty still has an element. */
    public static IllegalArgumentException e(Iterator it) {
        return new IllegalArgumentException("Unexpected element: " + it.next());
    }

    public static String j(String a, Object b) {
        return a + b;
    }

    public static String k(String a, Object b, String c, Object d, String e) {
        return a + b + c + d + e;
    }

    /** a + b + c + n. */
    public static StringBuilder m(long n, String a, Object b, String c) {
        return new StringBuilder(a).append(b).append(c).append(n);
    }

    /** a + x + sep + y + b. */
    public static String n(String a, int x, int y, String sep, String b) {
        return a + x + sep + y + b;
    }

    public static StringBuilder o(String a, Object b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder p(Object a, String b, Object c, String d, Object e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    /** Logs a + n + b as a warning under tag. */
    public static void q(int n, String a, String b, String tag) {
        Log.w(tag, a + n + b);
    }

    /** Logs a + n + b as a warning under tag. */
    public static void q(long n, String a, String b, String tag) {
        Log.w(tag, a + n + b);
    }

    /** Writes one boolean preference (apply, asynchronous). */
    public static void s(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** Shows the string resource res (read through textSource) as a toast on context. */
    public static void t(Context context, int res, Context textSource, int duration) {
        Toast.makeText(context, textSource.getString(res), duration).show();
    }

    /** Logs a + value + b as a warning under tag. */
    public static void u(String a, Object value, String b, String tag) {
        Log.w(tag, a + value + b);
    }

    /** Appends a, b, c, d to the builder. */
    public static StringBuilder v(StringBuilder builder, long a, String b, int c, String d) {
        return builder.append(a).append(b).append(c).append(d);
    }

    /** Appends a, b, c, d to the builder. */
    public static StringBuilder v(StringBuilder builder, long a, String b, long c, String d) {
        return builder.append(a).append(b).append(c).append(d);
    }

    /** Logs message + value at debug level under tag. */
    public static void w(StringBuilder message, Object value, String tag) {
        Log.d(tag, message.append(value).toString());
    }
}
