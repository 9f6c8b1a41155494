package androidx.media3.common.util;

/**
 * The outlined helper that the shrunk build merged under this name (the app's own code, not a
 * media3 class): the "subscribeActual failed" wrapper of the reactive sources.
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
}
