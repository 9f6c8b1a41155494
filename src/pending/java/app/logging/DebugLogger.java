package app.logging;

import android.util.Log;

/** Debug logging of a message built in parts, and the stored names of size levels. */
public final class DebugLogger {

    private static final String[] SIZE_KEYS = {"xsmall", "small", "normal", "large", "xlarge"};

    private DebugLogger() {
    }

    /** Appends value to the message and logs it at debug level under tag. */
    public static void appendAndLog(StringBuilder message, String value, String tag) {
        message.append(value);
        Log.d(tag, message.toString());
    }

    public static void log(StringBuilder message, String value, String tag) {
        appendAndLog(message, value, tag);
    }

    /** Stored value of a size level 0..4 (read back by AppUtils); other levels are stored as numbers. */
    public static String cardSizeKey(int level) {
        return level >= 0 && level < SIZE_KEYS.length ? SIZE_KEYS[level] : String.valueOf(level);
    }
}
