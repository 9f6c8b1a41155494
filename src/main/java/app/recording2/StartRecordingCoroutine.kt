/*
 * Runs one recording from start to finish. It loads the row, rejects missing or non-startable
 * rows, and checks for a conflicting active recording and a missed window. It then marks the row
 * STARTING, downloads on the IO dispatcher as HLS or direct, and writes a terminal status. The
 * normal path and the catch path both end by cancelling the start alarm and stopping the service.
 */
package app.recording2

import app.recording.RecordingStatusChecks
import android.util.Log
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.services.RecordingForegroundService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import alarms.RecordingAlarmScheduler

internal suspend fun startRecordingCoroutine(
    service: RecordingForegroundService,
    recordingId: Long,
) {
    val entity = service.database.recordingDao().findById(recordingId)
    // A missing row only stops the service; no status is written.
    if (entity == null) {
        Log.w("RecordingForegroundService", "recordingId=$recordingId missing in database")
        service.stopRecording()
        return
    }

    // Only a PLANNED or already active status may proceed; any other status has its alarm
    // cancelled.
    if (entity.status != "PLANNED" && !RecordingStatusChecks.isActive(entity.status)) {
        Log.w("RecordingForegroundService", "recordingId=$recordingId ignored because status=${entity.status}")
        RecordingAlarmScheduler.cancelStartAlarm(service.applicationContext, recordingId)
        service.stopRecording()
        return
    }

    try {
        val active = service.database.recordingDao().getActiveRecording()
        // An active row with the same id passes, so only a different recording counts as a
        // conflict.
        if (active != null && active.id != recordingId) {
            throw IllegalStateException(
                service.getString(R.string.recording_failure_conflict_runtime),
            )
        }

        val startTime = System.currentTimeMillis()
        // An end at or before now, such as end 1000 with now 1000, throws and is recorded by the
        // catch block.
        if (entity.effectiveEndUtcMillis <= startTime) {
            throw IllegalStateException(
                service.getString(R.string.recording_failure_missed_window),
            )
        }

        entity.status = "STARTING"
        entity.updatedAt = startTime
        entity.failureReason = null
        service.database.recordingDao().updateRecording(entity)

        val result = withContext(Dispatchers.IO) {
            // A URL ending in .m3u8 counts as HLS even when isHls is false.
            val isHls = entity.isHls || entity.sourceUrl?.endsWith(".m3u8") == true
            if (isHls) {
                downloadHls(entity, service)
            } else {
                downloadDirect(entity, service)
            }
        }

        val latest = service.database.recordingDao().findById(entity.id)
        // The row is read again because a cancel can arrive during the download. CANCELED wins;
        // otherwise a stop request with a failed result still falls to FAILED first.
        val terminalStatus = when {
            latest?.status == "CANCELED" -> "CANCELED"
            service.stopRequestId == recordingId && !result.success -> "FAILED"
            result.success || service.stopRequestId == recordingId -> "COMPLETED"
            else -> "FAILED"
        }

        if (terminalStatus == "CANCELED" || terminalStatus == "FAILED") {
            service.deleteOutputFile(result.outputPath)
        }

        // Only COMPLETED keeps the bytes, URI and path, and only FAILED keeps a reason.
        val bytesRecorded = if (terminalStatus == "COMPLETED") result.bytesRecorded else 0L
        val finalPlaybackUri = if (terminalStatus == "COMPLETED") result.playbackUri else null
        val finalOutputPath = if (terminalStatus == "COMPLETED") result.outputPath else null
        val finalFailureReason = if (terminalStatus == "FAILED") result.failureReason else null

        Log.i(
            "RecordingForegroundService",
            "recordingId=${entity.id} finished status=$terminalStatus bytes=$bytesRecorded " +
                "output=$finalOutputPath failure=$finalFailureReason",
        )

        service.repository.updateRecordingStatus(
            recordingId = entity.id,
            status = terminalStatus,
            bytes = bytesRecorded,
            playbackUri = finalPlaybackUri,
            outputPath = finalOutputPath,
            failureReason = finalFailureReason,
        )
    } catch (throwable: Throwable) {
        // Here the path comes from the stored row, because no result exists on this path.
        val latest = service.database.recordingDao().findById(recordingId)
        service.deleteOutputFile(latest?.outputPath)

        // Any throw, including the conflict and missed-window checks, becomes FAILED with its
        // message unless the row was already CANCELED.
        val terminalStatus = if (latest?.status == "CANCELED") "CANCELED" else "FAILED"
        service.repository.updateRecordingStatus(
            recordingId = recordingId,
            status = terminalStatus,
            bytes = 0L,
            playbackUri = null,
            outputPath = null,
            failureReason = if (terminalStatus == "CANCELED") null else throwable.message,
        )
        Log.e("RecordingForegroundService", "recordingId=$recordingId failed unexpectedly", throwable)
    }
    RecordingAlarmScheduler.cancelStartAlarm(service.applicationContext, recordingId)
    service.stopRecording()
}
