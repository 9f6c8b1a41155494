package com.albevo.wave_iptv.update.repository

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.update2.UpdateRepository

/**
 * Hands the refresh service's local broadcasts to the repository: UPDATE_STATUS (extras status,
 * progress) as progress, UPDATE_COMPLETE (extras success, message) as the end of the run.
 */
class UpdateBroadcastReceiver(private val repository: UpdateRepository) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            "com.albevo.wave_iptv.UPDATE_STATUS" ->
                repository.handleProgressUpdate(intent.getIntExtra("progress", 0), intent.getStringExtra("status") ?: "")
            "com.albevo.wave_iptv.UPDATE_COMPLETE" ->
                repository.launchUpdateJob(intent.getStringExtra("message") ?: "", intent.getBooleanExtra("success", false))
        }
    }
}
