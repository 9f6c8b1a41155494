package app.recording

import com.albevo.wave_iptv.services.RecordingForegroundService
import alarms.RecordingAlarmScheduler as CursorUtil

class RecordingCanceller(
    private val repository: RecordingManager,
    private val recordingId: Long
) {
    suspend fun cancel(): Boolean {
        val recording = repository.database.recordingDao().findById(recordingId) ?: return false
        // Nothing is cancelled when the status is not active (isActive); the result then reports
        // whether it is already in a finished status (isFinished).
        if (!RecordingStatusChecks.isActive(recording.status)) {
            return RecordingStatusChecks.isFinished(recording.status)
        }
        // Both alarms are removed first, so a pending alarm cannot restart the recording while it
        // stops; the service is then asked to stop it, as the end alarm would have.
        CursorUtil.cancelStartAlarm(repository.appContext, recordingId)
        CursorUtil.cancelEndAlarm(repository.appContext, recordingId)
        RecordingForegroundService.stopRecording(repository.appContext, recordingId)
        // Waits up to 8 seconds; on timeout the row is re-read, and success means it no longer has
        // an active status.
        val finishedRecording = repository.awaitRecordingFinished(recordingId, 8_000L)
        val finalRecording = finishedRecording ?: repository.database.recordingDao().findById(recordingId)
        return finalRecording != null && !RecordingStatusChecks.isActive(finalRecording.status)
    }
}
