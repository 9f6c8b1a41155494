/*
 * Pairs a subtitle id with its attributes; either may be null.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class SubtitleDataDto(
    val id: Long?,
    val attributes: SubtitleAttributesDto?
)
