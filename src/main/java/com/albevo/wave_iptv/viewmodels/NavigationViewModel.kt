package com.albevo.wave_iptv.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * ViewModel pour la navigation et la sélection
 */
class NavigationViewModel : ViewModel() {
    // 🔹 Données pour la navigation
    private val mutableNavigation = MutableLiveData<Any?>()
    /**
     * Exposed as MutableLiveData, so any observer can also set the navigation value.
     */
    val navigation: MutableLiveData<Any?> = mutableNavigation

    private val mutableSelection = MutableLiveData<Any?>()

    /** A channel, group and playlist the live guide must show, as asked by an intent. */
    data class EpgTarget(val channelId: Int, val groupId: Long, val playlistId: Long)

    /** The target waiting for the live guide; null once it has been taken. */
    val epgTarget = MutableLiveData<EpgTarget?>()

    /** Publishes the target when it names a channel or a group; ids below 0 mean "none". */
    fun setEpgTarget(channelId: Int, groupId: Long, playlistId: Long) {
        if (channelId < 0 && groupId < 0L) return
        epgTarget.value = EpgTarget(channelId, groupId, playlistId)
    }

    fun consumeEpgTarget() {
        epgTarget.value = null
    }
}
