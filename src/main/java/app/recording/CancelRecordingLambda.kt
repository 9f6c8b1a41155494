/*
 * Cancels and deletes a recording. It returns false when no row exists. Otherwise it cancels both
 * alarms, stops an active capture, removes the files and the row, clears the stored folder
 * preference and notifies listeners, then returns true.
 */
package app.recording

import android.content.Context
import androidx.core.content.edit
import com.albevo.wave_iptv.services.RecordingForegroundService
import alarms.RecordingAlarmScheduler as CursorUtil

class CancelRecordingLambda(
    val recordingId: Long,
    val repository: RecordingManager,
) {
    suspend operator fun invoke(): Boolean {
        val item = repository.database.recordingDao().findById(recordingId) ?: return false
        var updated = item
        val isActive = RecordingStatusChecks.isActive(updated.status)

        val context = repository.appContext
        CursorUtil.cancelStartAlarm(context, recordingId); CursorUtil.cancelEndAlarm(context, recordingId)
        if (isActive) {
            RecordingForegroundService.stopRecording(context, recordingId)
            // Waits, with a 4_000 limit, for the service to finish, so the cleanup sees the final
            // state. A null result keeps the earlier item.
            updated = repository.awaitRecordingFinished(recordingId, 4_000) ?: updated
        }
        repository.cleanupFiles(updated)
        repository.database.recordingDao().deleteRecording(updated)

        // Forget the destination folder stored for this recording
        if (recordingId > 0L) {
            context.applicationContext.getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE).edit {
                remove("recording_tree_uri_" + recordingId)
            }
        }

        repository.notifyRecordingsChanged(updated.userId, updated.playlistId, updated.id)
        return true
    }
}
