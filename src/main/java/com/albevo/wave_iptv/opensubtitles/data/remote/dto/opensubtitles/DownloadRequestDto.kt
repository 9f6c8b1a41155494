/*
 * Request body for one subtitle file by id, written by Gson with snake_case keys; it defaults to
 * srt format and a forced download.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

internal data class DownloadRequestDto(
    @SerializedName("file_id")
    val fileId: Long,
    @SerializedName("sub_format")
    val subFormat: String = "srt",
    @SerializedName("file_name")
    val fileName: String? = null,
    @SerializedName("force_download")
    val forceDownload: Boolean = true
)
