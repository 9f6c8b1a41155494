/*
 * Starts a recording when the start broadcast arrives. Other actions and ids that are not positive
 * are ignored. goAsync lets the broadcast outlast onReceive, and RecordingStartTask then runs on
 * an IO coroutine with the application context and the pending result.
 */
package com.albevo.wave_iptv.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.recording.RecordingStartTask

/**
 * Handles the recording start broadcast for a valid recording id in the background.
 */
class RecordingStartReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.albevo.wave_iptv.action.RECORDING_START") return
        val recordingId = intent.getLongExtra("extra_recording_id", -1L)
        // -1 is the default when the extra is absent, and zero is rejected as well.
        if (recordingId <= 0) return
        val appContext = context.applicationContext
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            RecordingStartTask(appContext, recordingId, pendingResult).execute()
        }
    }
}
