/*
 * Listens for update-status broadcasts and shows or hides the EpgFragment's loading overlay;
 * nothing happens when the overlay is null or the action is unrecognised.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View

class UpdateStatusReceiver(private val fragment: EpgFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        when (intent.action) {
            "com.albevo.wave_iptv.UPDATE_STATUS" -> {
                // A missing extra reads as false, so a status broadcast without it shows the
                // overlay.
                val isCompleted = intent.getBooleanExtra(
                    "content_completed", false
                )
                if (isCompleted) {
                    fragment.loadingOverlay?.visibility = View.GONE
                } else {
                    fragment.loadingOverlay?.visibility = View.VISIBLE
                }
            }
            "com.albevo.wave_iptv.UPDATE_COMPLETE" -> {
                fragment.loadingOverlay?.visibility = View.GONE
            }
        }
    }
}
