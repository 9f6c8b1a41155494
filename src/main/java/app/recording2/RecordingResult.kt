package app.recording2

/**
 * Outcome of one download; success decides which fields callers keep.
 */
data class RecordingResult(
    val success: Boolean,
    val playbackUri: String?,
    val outputPath: String?,
    val bytesRecorded: Long,
    val failureReason: String?,
) {
    /** A result with no output: only the outcome and the failure reason. */
    constructor(success: Boolean, error: String?) : this(success, null, null, 0L, error)
}
