/*
 * Wraps the subtitle list; data is null when the key is absent.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class SubtitlesResponseDto(
    val data: List<SubtitleDataDto>?
)
