/*
 * Parsed download reply: the file link and name, plus request and remaining counts and an expiry
 * string, each nullable.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

internal data class DownloadResponseDto(
    val link: String?,
    @SerializedName("file_name")
    val fileName: String?,
    val requests: Int? = null,
    val remaining: Int? = null,
    val expires: String? = null
)
