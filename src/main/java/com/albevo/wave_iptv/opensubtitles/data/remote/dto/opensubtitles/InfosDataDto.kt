/*
 * Wraps the parsed download quota and the optional user info, both nullable.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName

data class InfosDataDto(
    @SerializedName("download_limits")
    val downloadLimits: DownloadLimitsDto?,
    val user: UserInfoInlineDto? = null
)
