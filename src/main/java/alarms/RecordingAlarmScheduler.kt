package alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Sets and clears the alarms that start and stop a planned recording, and hands a recording to
 * the recording service. The start alarm fires RecordingStartReceiver
 * ("action.RECORDING_START"), the end alarm RecordingStopReceiver ("action.RECORDING_STOP"); both
 * carry "extra_recording_id". Alarms are exact and wake the device.
 */
object RecordingAlarmScheduler {
    private const val ACTION_START = "com.albevo.wave_iptv.action.RECORDING_START"
    private const val ACTION_STOP = "com.albevo.wave_iptv.action.RECORDING_STOP"
    private const val START_RECEIVER = "com.albevo.wave_iptv.recording.RecordingStartReceiver"
    private const val STOP_RECEIVER = "com.albevo.wave_iptv.recording.RecordingStopReceiver"
    private const val SERVICE = "com.albevo.wave_iptv.services.RecordingForegroundService"
    private const val ACTION_START_SERVICE = "com.albevo.wave_iptv.action.START_RECORDING_SERVICE"
    private const val ACTION_STOP_SERVICE = "com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE"
    private const val EXTRA_RECORDING_ID = "extra_recording_id"

    /** Start alarm at [startUtcMillis] and stop alarm at [endUtcMillis]. */
    fun scheduleStart(context: Context, recordingId: Long, startUtcMillis: Long, endUtcMillis: Long) {
        setAlarm(context, alarmIntent(context, recordingId, ACTION_START, START_RECEIVER), startUtcMillis)
        scheduleStop(context, recordingId, endUtcMillis)
    }

    fun scheduleStop(context: Context, recordingId: Long, endUtcMillis: Long) {
        setAlarm(context, alarmIntent(context, recordingId, ACTION_STOP, STOP_RECEIVER), endUtcMillis)
    }

    fun cancelStartAlarm(context: Context, recordingId: Long) {
        cancelAlarm(context, alarmIntent(context, recordingId, ACTION_START, START_RECEIVER))
    }

    fun cancelEndAlarm(context: Context, recordingId: Long) {
        cancelAlarm(context, alarmIntent(context, recordingId, ACTION_STOP, STOP_RECEIVER))
    }

    /** Asks the recording service to record [recordingId] now. */
    fun startRecordingService(context: Context, recordingId: Long) {
        val intent = serviceIntent(context, recordingId, ACTION_START_SERVICE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /** Clears both alarms and asks the recording service to stop [recordingId]. */
    fun cancelRecording(context: Context, recordingId: Long) {
        cancelStartAlarm(context, recordingId)
        cancelEndAlarm(context, recordingId)
        runCatching { context.startService(serviceIntent(context, recordingId, ACTION_STOP_SERVICE)) }
    }

    private fun serviceIntent(context: Context, recordingId: Long, action: String): Intent =
        Intent(action).setClassName(context.packageName, SERVICE).putExtra(EXTRA_RECORDING_ID, recordingId)

    /** One PendingIntent per recording and action (the request code is the id, the action differs). */
    private fun alarmIntent(context: Context, recordingId: Long, action: String, receiver: String): PendingIntent {
        val intent = Intent(action).setClassName(context.packageName, receiver).putExtra(EXTRA_RECORDING_ID, recordingId)
        return PendingIntent.getBroadcast(
            context,
            recordingId.toInt(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
    }

    private fun setAlarm(context: Context, pendingIntent: PendingIntent, atUtcMillis: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atUtcMillis, pendingIntent)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atUtcMillis, pendingIntent)
        }
    }

    private fun cancelAlarm(context: Context, pendingIntent: PendingIntent) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
        pendingIntent.cancel()
    }
}
