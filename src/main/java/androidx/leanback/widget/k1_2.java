package androidx.leanback.widget;

/**
 * Static helpers that the shrunk build merged under this name (not a leanback class): the
 * recording status checks. Recording statuses are PLANNED, STARTING,
 * RECORDING, COMPLETED, FAILED and CANCELED.
 */
public final class k1_2 {
    private k1_2() {
    }

    /** Whether a recording with this status is running (starting or recording). */
    public static boolean s(String status) {
        return "STARTING".equals(status) || "RECORDING".equals(status);
    }

    /** Whether a recording with this status has ended (completed, failed or canceled). */
    public static boolean t(String status) {
        return "COMPLETED".equals(status) || "FAILED".equals(status) || "CANCELED".equals(status);
    }
}
