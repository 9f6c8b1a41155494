package app.epg;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Toasts of a string resource, and a debug log line that ends with a flag. The first argument of
 * the toast helpers is the screen asking for it; the text is read and shown through the context.
 */
public final class ToastUtils {
    private ToastUtils() {
    }

    public static void show(Object host, int messageRes, Context context, int duration) {
        if (context == null) return;
        Toast.makeText(context, context.getString(messageRes), duration).show();
    }

    public static void showPlayerToast(Object host, int messageRes, Context context, int duration) {
        show(host, messageRes, context, duration);
    }

    public static void showToastRes(Object host, int messageRes, Context context, int duration) {
        show(host, messageRes, context, duration);
    }

    public static void showMessage(Object host, int messageRes, Context context, int duration) {
        show(host, messageRes, context, duration);
    }

    /** Shows the toast when the fragment is still attached. */
    public static void showLongToast(Fragment fragment, int messageRes, int duration) {
        Context context = fragment.getContext();
        if (context != null) show(fragment, messageRes, context, duration);
    }

    public static void logAppended(StringBuilder message, boolean value, String tag) {
        message.append(value);
        Log.d(tag, message.toString());
    }
}
