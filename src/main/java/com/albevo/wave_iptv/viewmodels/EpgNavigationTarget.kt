package com.albevo.wave_iptv.viewmodels

/**
 * Минимальный target: только идентичность канала и контекста.
 */
data class EpgNavigationTarget(
    val targetChannelId: Int,
    val targetGroupId: Long,
    val targetPlaylistId: Long
)
