/*
 * Handles the recording stop broadcast. Only the stop action with a positive id passes. goAsync
 * keeps the broadcast open, and RecordingStatusSync runs with the application context and the
 * pending result on a new IO coroutine scope.
 */
package com.albevo.wave_iptv.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.recording.RecordingStatusSync

class RecordingStopReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.albevo.wave_iptv.action.RECORDING_STOP") return
        val recordingId = intent.getLongExtra("extra_recording_id", -1L)
        if (recordingId <= 0) return
        val appContext = context.applicationContext
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            RecordingStatusSync(appContext, recordingId, pendingResult).run()
        }
    }
}
