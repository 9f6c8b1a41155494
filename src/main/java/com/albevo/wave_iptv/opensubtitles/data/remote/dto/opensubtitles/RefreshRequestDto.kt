/*
 * Sends the refresh token under the refresh_token key; the value cannot be null.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName as JsonName

data class RefreshRequestDto(
    @field:JsonName("refresh_token")
    val refreshToken: String
)
