package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UpdateStatusReceiver(private val fragment: EpgFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Sans intent, aucune action n'est identifiable.
        if (intent == null) return
        when (intent.action) {
            "com.albevo.wave_iptv.UPDATE_STATUS" -> {
                // Extra absent vaut false, ce qui affiche l'overlay.
                val isCompleted = intent.getBooleanExtra(
                    "content_completed", false
                )
                if (isCompleted) {
                    fragment.setOverlayVisible(false)
                } else {
                    fragment.setOverlayVisible(true)
                }
            }
            "com.albevo.wave_iptv.UPDATE_COMPLETE" -> {
                fragment.setOverlayVisible(false)
            }
        }
    }
}
