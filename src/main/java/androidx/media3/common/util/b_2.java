package androidx.media3.common.util;

import android.util.Log;

/**
 * Outline helpers that the shrunk build merged under this name (the app's own code, not a media3
 * class): the "subscribeActual failed" wrapper of the reactive sources and a retry log line.
 */
public final class b_2 {
    private b_2() {
    }

    /**
     * The exception a reactive source throws when subscribing failed: a NullPointerException with
     * the message, caused by the original error (the reactive-streams rules allow no other type).
     * A fatal JVM error is thrown as it is.
     */
    public static NullPointerException g(Throwable error, String message, Throwable cause) {
        if (error instanceof VirtualMachineError) {
            throw (VirtualMachineError) error;
        }
        NullPointerException npe = new NullPointerException(message);
        npe.initCause(cause);
        return npe;
    }

    /** Logs a retry as prefix + attempt + suffix, e.g. "Database locked, retry 2/3". */
    public static void q(int attempt, String prefix, String suffix, String tag) {
        Log.w(tag, prefix + attempt + suffix);
    }
}
