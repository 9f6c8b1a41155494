/*
 * Marks one recording FAILED with the runtime-conflict message, sets its byte count to zero and
 * clears its playback URI and output path. It then cancels that recording's start alarm through
 * the service's application context.
 */
package app.recording2

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.services.RecordingForegroundService
import alarms.RecordingAlarmScheduler

internal suspend fun conflictFailureCoroutine(
    service: RecordingForegroundService,
    recordingId: Long,
) {
    service.repository.updateRecordingStatus(
        recordingId = recordingId,
        status = "FAILED",
        bytes = 0L,
        playbackUri = null,
        outputPath = null,
        failureReason = service.getString(R.string.recording_failure_conflict_runtime),
    )
    RecordingAlarmScheduler.cancelStartAlarm(service.applicationContext, recordingId)
}
