package app.recording2

/**
 * Outcome of one download; success decides which fields callers keep.
 */
internal data class RecordingResult(
    val success: Boolean,
    val playbackUri: String?,
    val outputPath: String?,
    val bytesRecorded: Long,
    val failureReason: String?,
)
