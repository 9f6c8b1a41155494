/*
 * Goes through every planned or active recording and restores its timing. If the window has
 * already passed, the recording is marked FAILED with the missed-window message. If the start is
 * still ahead, it gets a start alarm. Otherwise the recording foreground service takes it at once,
 * with a stop alarm set for its end. All database calls run on the caller's thread.
 */
package app.recording

import alarms.RecordingAlarmScheduler
import android.content.Context
import android.content.Intent
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.services.RecordingForegroundService
import compat.ServiceStarter

class RecordingRescheduler(private val context: Context) {
    fun reschedule() {
        val db = AppDatabase.getDatabase(context)
        val recordings = db.recordingDao().getAllPlannedAndActiveRecordings()
        val now = System.currentTimeMillis()
        recordings.forEach { recording ->
            val endWithTail = recording.effectiveEndUtcMillis
            // A window that ends exactly now counts as missed, and return@forEach moves on to the
            // next row.
            if (endWithTail <= now) {
                recording.status = "FAILED"
                recording.updatedAt = now
                recording.failureReason = context.getString(
                    R.string.recording_failure_missed_window
                )
                db.recordingDao().updateRecording(recording)
                return@forEach
            }
            // A start still in the future gets an alarm, unless isActive(status) holds.
            if (recording.effectiveStartUtcMillis > now && !RecordingStatusChecks.isActive(recording.status)) {
                RecordingAlarmScheduler.scheduleStart(
                    context,
                    recording.id,
                    recording.effectiveStartUtcMillis,
                    recording.effectiveEndUtcMillis
                )
                return@forEach
            }
            // Reached when the start has passed, or when isActive(status) holds even though the
            // start is still ahead; the stop alarm still ends the recording at its effective end.
            ServiceStarter.startForegroundService(
                context,
                Intent(context, RecordingForegroundService::class.java).apply {
                    action = "com.albevo.wave_iptv.action.START_RECORDING_SERVICE"
                    putExtra("extra_recording_id", recording.id)
                }
            )
            RecordingAlarmScheduler.scheduleStop(context, recording.id, recording.effectiveEndUtcMillis)
        }
    }
}
