/*
 * Wraps a single nullable data payload, so an absent data key leaves it null.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class InfosResponseDto(
    val data: InfosDataDto?
)
