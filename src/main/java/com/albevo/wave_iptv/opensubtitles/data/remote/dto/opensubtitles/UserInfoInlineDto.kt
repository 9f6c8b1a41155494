/*
 * Carries the same four nullable fields and the same JSON key mapping as UserInfoDto, as a
 * separate type that Gson parses on its own.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName as JsonName

data class UserInfoInlineDto(
    @JsonName("allowed_downloads") val allowedDownloads: Int? = null,
    @JsonName("remaining_downloads") val remainingDownloads: Int? = null,
    val level: String? = null,
    val vip: Boolean? = null
)
