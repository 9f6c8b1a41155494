/*
 * Describes one subtitle's language, download count, release and files; every field is nullable,
 * so callers must handle missing keys.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName as JsonName

data class SubtitleAttributesDto(
    val language: String?,
    @field:JsonName("download_count")
    val downloadCount: Int?,
    val release: String?,
    val files: List<SubtitleFileDto>?
)
