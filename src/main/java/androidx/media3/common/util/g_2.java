package androidx.media3.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.util.Iterator;

/**
 * The shrunk build's outlined helpers under this name (see obfuscated-names.md): a toast of a
 * string resource, a boolean preference write, and string building with logging.
 */
public final class g_2 {
    private g_2() {
    }

    /** Shows the string resource resId as a toast with the given duration. */
    public static void t(Context resources, int resId, Context toastContext, int duration) {
        Toast.makeText(toastContext, resources.getString(resId), duration).show();
    }

    /** Writes one boolean preference. */
    public static void s(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /** The error thrown for an element that must not be there. */
    public static RuntimeException e(Iterator it) {
        return new IllegalArgumentException("Unexpected element: " + it.next());
    }

    public static String j(String a, String b) {
        return a + b;
    }

    public static StringBuilder o(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    public static StringBuilder p(String a, String b, String c, String d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }

    /** prefix + width + sep + height + suffix. */
    public static String n(String prefix, int width, int height, String sep, String suffix) {
        return prefix + width + sep + height + suffix;
    }

    /** prefix + name + middle + value. */
    public static String m(long value, String prefix, String name, String middle) {
        return prefix + name + middle + value;
    }

    public static void v(StringBuilder sb, int a, String b, int c, String d) {
        sb.append(a).append(b).append(c).append(d);
    }

    public static void q(long value, String prefix, String suffix, String tag) {
        Log.w(tag, prefix + value + suffix);
    }

    public static void u(String prefix, String value, String suffix, String tag) {
        Log.w(tag, prefix + value + suffix);
    }

    public static void w(StringBuilder sb, long value, String tag) {
        Log.d(tag, sb.append(value).toString());
    }
}
