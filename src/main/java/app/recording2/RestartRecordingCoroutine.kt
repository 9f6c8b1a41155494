/*
 * Resumes work after the service restarts, as its log messages describe. It picks the first
 * planned or active recording whose window has not yet ended and resumes it on the main
 * dispatcher. If no recording qualifies, it stops the service.
 */
package app.recording2

import app.recording.RecordingStatusChecks
import android.util.Log
import com.albevo.wave_iptv.services.RecordingForegroundService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun restartRecordingCoroutine(
    service: RecordingForegroundService,
) {
    val now = System.currentTimeMillis()
    val resumable = service.database.recordingDao()
        .getAllPlannedAndActiveRecordings()
        .firstOrNull { entity ->
            entity.effectiveEndUtcMillis > now &&
                (
                    RecordingStatusChecks.isActive(entity.status) ||
                        entity.effectiveStartUtcMillis <= now
                    )
        }

    if (resumable != null) {
        Log.w("RecordingForegroundService", "service restarted without intent, resuming recordingId=${resumable.id}")
        withContext(Dispatchers.Main) {
            resumeRecordingCoroutine(resumable, service)
        }
    } else {
        Log.i("RecordingForegroundService", "service restarted without intent but no resumable recording was found")
        service.stopRecording()
    }
}
