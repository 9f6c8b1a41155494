/*
 * Identifies one subtitle file through the file_id and file_name keys, each of which may be null.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName as JsonName

data class SubtitleFileDto(
    @field:JsonName("file_id")
    val fileId: Long?,
    @field:JsonName("file_name")
    val fileName: String?
)
