/*
 * Holds one user's download allowance, remaining downloads, level and VIP flag as read by Gson;
 * the two snake_case keys are mapped through SerializedName, and every field is nullable, so an
 * absent key reads as null.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName as JsonName

data class UserInfoDto(
    @JsonName("allowed_downloads") val allowedDownloads: Int? = null,
    @JsonName("remaining_downloads") val remainingDownloads: Int? = null,
    val level: String? = null,
    val vip: Boolean? = null
)
