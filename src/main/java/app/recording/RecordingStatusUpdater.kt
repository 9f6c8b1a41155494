/*
 * Overwrites a stored recording's status, progress, output and failure fields with the given
 * values, stamps its timestamps, saves it and notifies listeners.
 */
package app.recording


class RecordingStatusUpdater(
    private val repository: RecordingManager,
    private val recordingId: Long,
    private val status: String,
    private val bytesRecorded: Long,
    private val playbackUri: String?,
    private val outputPath: String?,
    private val failureReason: String?
) {

    suspend fun update() {
        // A missing row is ignored silently; nullable arguments overwrite stored values, so
        // passing null clears them.
        val recording = repository.database.recordingDao().findById(recordingId) ?: return
        val now = System.currentTimeMillis()
        recording.status = status
        recording.bytesRecorded = bytesRecorded
        recording.playbackUri = playbackUri
        recording.outputPath = outputPath
        recording.updatedAt = now
        recording.failureReason = failureReason
        // startedAt is set only on the first RECORDING update, so later updates keep the original
        // start time.
        if (status == "RECORDING" && recording.startedAt <= 0L) {
            recording.startedAt = now
        }
        // completedAt is restamped on every write of a finished status.
        if (RecordingStatusChecks.isFinished(status)) {
            recording.completedAt = now
        }
        repository.database.recordingDao().updateRecording(recording)
        repository.notifyRecordingsChanged(recording.userId, recording.playlistId, recording.id)
    }
}
