/*
 * Runs one recording's start for a receiver that went asynchronous. It looks up the row and either
 * cancels the recording's alarms or asks the recording foreground service to start it by id.
 */
package app.recording

import alarms.RecordingAlarmScheduler
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.services.RecordingForegroundService
import compat.ServiceStarter

class RecordingStartTask(
    private val appContext: Context,
    private val recordingId: Long,
    private val pendingResult: BroadcastReceiver.PendingResult
) {
    fun execute() {
        try {
            val db = AppDatabase.getDatabase(appContext)
            val recording = db.recordingDao().findById(recordingId)
            // Proceeds only for PLANNED rows or when isActive(status) holds. A missing row or any
            // other status has its alarm cancelled instead.
            if (recording == null || (recording.status != "PLANNED" && !RecordingStatusChecks.isActive(recording.status))) {
                RecordingAlarmScheduler.cancelRecording(appContext, recordingId)
                return
            }
            ServiceStarter.startForegroundService(
                appContext,
                Intent(appContext, RecordingForegroundService::class.java).apply {
                    action = "com.albevo.wave_iptv.action.START_RECORDING_SERVICE"
                    putExtra("extra_recording_id", recordingId)
                }
            )
        } finally {
            // Ends the receiver's pending broadcast on every path, including the early return and
            // any exception from the database or the service start.
            pendingResult.finish()
        }
    }
}
