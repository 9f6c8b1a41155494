package androidx.leanback.widget;

import androidx.room.util.StringUtil;

/**
 * Static helpers that the shrunk build merged under this name (not a leanback class): Room's
 * placeholder builder and the recording status checks. Recording statuses are PLANNED, STARTING,
 * RECORDING, COMPLETED, FAILED and CANCELED.
 */
public final class k1_2 {
    private k1_2() {
    }

    /** Appends count "?" placeholders separated by commas (Room StringUtil.appendPlaceholders). */
    public static void a(int count, StringBuilder builder) {
        StringUtil.appendPlaceholders(builder, count);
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
