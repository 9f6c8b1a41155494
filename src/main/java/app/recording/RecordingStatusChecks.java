package app.recording;

/**
 * The recording status checks. Recording statuses are PLANNED, STARTING,
 * RECORDING, COMPLETED, FAILED and CANCELED.
 */
public final class RecordingStatusChecks {
    private RecordingStatusChecks() {
    }

    /** Whether a recording with this status is running (starting or recording). */
    public static boolean isActive(String status) {
        return "STARTING".equals(status) || "RECORDING".equals(status);
    }

    /** Whether a recording with this status has ended (completed, failed or canceled). */
    public static boolean isFinished(String status) {
        return "COMPLETED".equals(status) || "FAILED".equals(status) || "CANCELED".equals(status);
    }
}
