package alarms

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.albevo.wave_iptv.recording.RecordingStartReceiver
import com.albevo.wave_iptv.recording.RecordingStopReceiver
import com.albevo.wave_iptv.services.RecordingForegroundService

/**
 * Exact alarms that start and stop a scheduled recording: RECORDING_START goes to
 * RecordingStartReceiver at the padded start, RECORDING_STOP to RecordingStopReceiver at the
 * padded end. One pending intent per recording and action, keyed by the recording id.
 */
object RecordingAlarmScheduler {
    const val ACTION_RECORDING_START = "com.albevo.wave_iptv.action.RECORDING_START"
    const val ACTION_RECORDING_STOP = "com.albevo.wave_iptv.action.RECORDING_STOP"
    private const val ACTION_START_SERVICE = "com.albevo.wave_iptv.action.START_RECORDING_SERVICE"
    private const val EXTRA_RECORDING_ID = "extra_recording_id"

    @JvmStatic
    fun scheduleStart(context: Context, recordingId: Long, startUtcMillis: Long, endUtcMillis: Long) {
        setAlarm(context, startIntent(context, recordingId, PendingIntent.FLAG_UPDATE_CURRENT)!!, startUtcMillis)
        scheduleStop(context, recordingId, endUtcMillis)
    }

    @JvmStatic
    fun scheduleStop(context: Context, recordingId: Long, endUtcMillis: Long) {
        setAlarm(context, stopIntent(context, recordingId, PendingIntent.FLAG_UPDATE_CURRENT)!!, endUtcMillis)
    }

    @JvmStatic
    fun cancelStartAlarm(context: Context, recordingId: Long) {
        cancel(context, startIntent(context, recordingId, PendingIntent.FLAG_NO_CREATE))
    }

    @JvmStatic
    fun cancelEndAlarm(context: Context, recordingId: Long) {
        cancel(context, stopIntent(context, recordingId, PendingIntent.FLAG_NO_CREATE))
    }

    /** Drops both alarms and any notification shown for the recording. */
    @JvmStatic
    fun cancelNotification(context: Context, recordingId: Long) {
        cancelRecording(context, recordingId)
        context.getSystemService(NotificationManager::class.java)?.cancel(recordingId.toInt())
    }

    @JvmStatic
    fun cancelRecording(context: Context, recordingId: Long) {
        cancelStartAlarm(context, recordingId)
        cancelEndAlarm(context, recordingId)
    }

    @JvmStatic
    fun startRecordingService(context: Context, recordingId: Long) {
        val intent = Intent(context, RecordingForegroundService::class.java)
            .setAction(ACTION_START_SERVICE)
            .putExtra(EXTRA_RECORDING_ID, recordingId)
        ContextCompat.startForegroundService(context, intent)
    }

    private fun startIntent(context: Context, recordingId: Long, flag: Int): PendingIntent? =
        PendingIntent.getBroadcast(
            context, recordingId.toInt(),
            Intent(context, RecordingStartReceiver::class.java).setAction(ACTION_RECORDING_START)
                .putExtra(EXTRA_RECORDING_ID, recordingId),
            flag or PendingIntent.FLAG_IMMUTABLE
        )

    private fun stopIntent(context: Context, recordingId: Long, flag: Int): PendingIntent? =
        PendingIntent.getBroadcast(
            context, recordingId.toInt(),
            Intent(context, RecordingStopReceiver::class.java).setAction(ACTION_RECORDING_STOP)
                .putExtra(EXTRA_RECORDING_ID, recordingId),
            flag or PendingIntent.FLAG_IMMUTABLE
        )

    private fun setAlarm(context: Context, pendingIntent: PendingIntent, atUtcMillis: Long) {
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return
        if (android.os.Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atUtcMillis, pendingIntent)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atUtcMillis, pendingIntent)
        }
    }

    private fun cancel(context: Context, pendingIntent: PendingIntent?) {
        if (pendingIntent == null) return
        context.getSystemService(AlarmManager::class.java)?.cancel(pendingIntent)
        pendingIntent.cancel()
    }
}
