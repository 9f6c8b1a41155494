package com.albevo.wave_iptv.viewmodels

/**
 * Минимальный target: только канал + контекст.
 */
data class EpgMenuOnlyTarget(
    val targetChannelId: Int,
    val targetGroupId: Long,
    val targetPlaylistId: Long
)
