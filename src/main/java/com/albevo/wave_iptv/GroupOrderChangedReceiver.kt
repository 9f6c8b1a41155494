/*
 * Drives an EpgFragment from app broadcasts. An EPG update start or end toggles an overlay and
 * resets loading, and a finished EPG update reloads channels and the guide in a coroutine. Group,
 * favorites and metadata changes trigger refreshes, and preload requests are forwarded. Every
 * branch reads and writes the fragment's shared fields directly. Actions are tested one after
 * another, not exclusively, so ACTION_CHANNEL_METADATA_CHANGED is handled by the when block and
 * then by the later if block.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.epg.ViewMode
import kotlinx.coroutines.launch
import model.ChannelGroup

class GroupOrderChangedReceiver(private val fragment: EpgFragment) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action == "com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS") {
            val epgPlaylistId = intent?.getLongExtra("extra_epg_playlist_id", -1L) ?: -1L
            val currentPlaylistId = fragment.sessionManager.getActivePlaylistId()
            // A missing extra reads as -1. The broadcast is dropped only when both ids are known
            // and differ; if either is -1, the update counts as belonging to the active playlist.
            if (epgPlaylistId != -1L && currentPlaylistId != -1L && epgPlaylistId != currentPlaylistId) {
                return
            }
            val active = intent?.getBooleanExtra("extra_epg_update_active", false) == true
            if (active) {
                // focusPending makes repeated "active" broadcasts take effect once: the overlay is
                // shown and the loading view suppressed only on the first one.
                if (!fragment.focusPending) {
                    fragment.focusPending = true
                    fragment.setOverlayVisible(true)
                    if (!fragment.hasFavoriteEntries()) {
                        fragment.showLoadingSuppressed("handleEpgUpdateStateIntent:start")
                    }
                }
                return
            }

            // Captured before clearing, so the overlay is hidden only if a start broadcast had
            // shown it.
            val requestAnchor = fragment.focusPending
            fragment.focusPending = false
            if (requestAnchor) {
                fragment.setOverlayVisible(false)
            }
            fragment.resetLoadState()
            // Leaving the day filter falls back to channelAdapter, then defaultGroup, then an
            // empty group. The flags are cleared before showGroup runs.
            if (fragment.dayFilterEnabled) {
                val group = fragment.channelAdapter
                    ?: fragment.defaultGroup
                    ?: ChannelGroup.empty()
                fragment.dayFilterEnabled = false
                fragment.channelAdapter = null
                fragment.showGroup(group)
            }
            return
        }

        if (intent?.action == "com.albevo.wave_iptv.ACTION_EPG_UPDATED") {
            try {
                val epgPlaylistId = intent.getLongExtra("extra_epg_playlist_id", -1L)
                val currentPlaylistId = fragment.resolvePlaylistId(fragment.selectedGroupId, -1L)
                // This needs an exact match, unlike the in-progress branch: a missing extra (-1)
                // proceeds only if the resolved id is also -1.
                if (epgPlaylistId != currentPlaylistId) return
                fragment.focusPending = false
                fragment.dayFilterEnabled = false
                fragment.channelAdapter = null
                fragment.resetLoadState()

                // State is snapshotted before launch, so the reload uses values from broadcast
                // time. Each read that may throw has a fallback: current time, no focus, or a null
                // group.
                val capturedAnchor = fragment.selectedGroupId
                val capturedGroup = fragment.defaultGroup
                val capturedIsEpg = fragment.viewMode == ViewMode.EPG
                val capturedRefreshTime = try { fragment.positionState.getPosition() } catch (e: Exception) { System.currentTimeMillis() }
                val capturedSelectedProgram = fragment.lastQuery
                val capturedHasFocus = try { fragment.requireView().hasFocus() } catch (e: Exception) { false }
                val capturedIsMenuVisible = fragment.isMenuVisible
                val capturedSelectedGroupId: Long? = try { fragment.groupAdapter?.selectedGroupId } catch (e: Exception) { null }

                // Cancelling the previous job keeps one reload in flight when updates arrive close
                // together.
                fragment.channelLoadJob?.cancel()
                try {
                    fragment.channelLoadJob = fragment.viewLifecycleOwner.lifecycleScope.launch {
                        try {
                            fragment.ensureChannelListLoaded(capturedAnchor, capturedHasFocus, capturedSelectedGroupId, capturedSelectedProgram, capturedGroup, capturedIsEpg, capturedRefreshTime, capturedIsMenuVisible)
                            // The view mode is read again after the channel load, so switching
                            // away from EPG meanwhile skips the guide load.
                            if (fragment.viewMode == ViewMode.EPG) {
                                fragment.launchEpgLoad()
                            }
                        } catch (e: Exception) {
                            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur rechargement chaînes/EPG après ACTION_EPG_UPDATED", e)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lancement rechargement après ACTION_EPG_UPDATED", e)
                }
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur traitement ACTION_EPG_UPDATED", e)
            }
        }

        when (intent?.action) {
            "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED",
            "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED",
            "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED" -> {
                // Group changes are ignored while uptime is below focusLockUntil. For example,
                // with focusLockUntil = 5000, uptime 4200 drops the broadcast and uptime 5000 lets
                // it through. Metadata changes use fetchStartTime instead.
                if ((intent.action == "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED" ||
                     intent.action == "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED" ||
                     intent.action == "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED")
                    && SystemClock.uptimeMillis() < fragment.focusLockUntil) return
                if (intent.action == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED" &&
                    SystemClock.uptimeMillis() < fragment.fetchStartTime) return
                fragment.refreshAfterAction()
                // Favorites are reloaded with EPG only when a refresh is pending and the shown
                // group's name equals the favorites string resource.
                if (fragment.epgRefreshPending &&
                    fragment.currentGroupName == fragment.getString(R.string.favoris)
                ) {
                    fragment.loadFavoritesWithEpg(fragment.defaultGroup, focusFirst = false)
                }
            }
        }

        if (intent?.action == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED") {
            val changedPlaylistId = intent.getLongExtra("extra_playlist_id", -1L)
            val changedGroupId = intent.getLongExtra("extra_group_id", -1L)
            val currentPlaylistId = fragment.sessionManager.getActivePlaylistId()
            if (changedPlaylistId == currentPlaylistId && fragment.deferDataUpdate) {
                fragment.refreshMetadataIfVisible()
            }
            // Group ids of 0 or below never trigger the group reload.
            if (changedPlaylistId == currentPlaylistId && changedGroupId > 0L &&
                changedGroupId == fragment.selectedGroupId) {
                fragment.clearGroupChannelsCache("channelMetadataChanged")
                fragment.launchEpgLoad()
                // Recharge selon les deux premiers modes d'affichage (ordre de ViewMode)
                when (fragment.viewMode.ordinal) {
                    0 -> fragment.showGroup(fragment.defaultGroup)
                    1 -> fragment.loadChannelsForGroup(
                        fragment.selectedGroupId,
                        -1L,
                        fragment.defaultGroup
                    )
                }
            }
        }

        if (intent?.action == "com.albevo.wave_iptv.ACTION_PRELOAD_EPG") {
            try {
                val playlistId = intent.getLongExtra("extra_playlist_id", -1L)
                val groupId = intent.getLongExtra("extra_group_id", -1L)
                // channelKey is null when the extra is absent and is passed on unchanged.
                val channelKey = intent.getStringExtra("extra_channel_id")
                fragment.handlePreloadRequest(channelKey, "broadcast", playlistId, groupId)
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur traitement ACTION_PRELOAD_EPG", e)
            }
        }
    }
}
