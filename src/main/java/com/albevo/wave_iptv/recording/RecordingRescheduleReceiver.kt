/*
 * Re-plans stored recordings after the device boots or the app is updated, working on an IO
 * coroutine while the broadcast is kept open by goAsync.
 */
package com.albevo.wave_iptv.recording

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.recording.RecordingRescheduler

/**
 * A reboot or an app update clears the app's alarms, so the stored recordings are planned again.
 */
class RecordingRescheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast is ignored.
        if (intent.action != Intent.ACTION_BOOT_COMPLETED && intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return
        val appContext = context.applicationContext
        // Keeps the broadcast alive past onReceive until finish is called.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                RecordingRescheduler(appContext).reschedule()
            } finally {
                // Runs even if rescheduling throws, so the pending broadcast is always finished.
                pendingResult.finish()
            }
        }
    }
}
