/*
 * Looks up a recording by id and starts its recording service only when the status counts as
 * active. Otherwise it cancels the recording, and it then finishes the broadcast's pending result.
 */
package app.recording

import android.content.BroadcastReceiver
import android.content.Context
import alarms.RecordingAlarmScheduler as CursorUtil
import com.albevo.wave_iptv.AppDatabase

internal class RecordingStatusSync(
    private val appContext: Context,
    private val recordingId: Long,
    private val pendingResult: BroadcastReceiver.PendingResult
) {

    suspend fun run() {
        try {
            val recording = AppDatabase.getInstance(appContext)!!.recordingDao().findById(recordingId)
            // A missing recording is treated like a rejected status and cancelled; isActive decides
            // which statuses keep running.
            if (recording != null && RecordingStatusChecks.isActive(recording.status)) {
                CursorUtil.startRecordingService(appContext, recordingId)
            } else {
                CursorUtil.cancelRecording(appContext, recordingId)
            }
        } finally {
            // Runs even if the lookup or scheduling throws, so the pending broadcast is always
            // finished.
            pendingResult.finish()
        }
    }
}
