package app.helpers;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Small static helpers the adapters share: inflating a row and building log texts. */
public final class LayoutInflaterHelper {
    private LayoutInflaterHelper() {
    }

    /** Inflates layoutRes with the inflater of parent's context, into root when attach is set. */
    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attach);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    /** prefix + value + suffix, left open for more appends. */
    public static StringBuilder prefixedBuilder(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    /** Logs prefix + keyCode + suffix under tag (debug level). */
    public static void logKeyEvent(int keyCode, String prefix, String suffix, String tag) {
        Log.d(tag, prefix + keyCode + suffix);
    }
}
