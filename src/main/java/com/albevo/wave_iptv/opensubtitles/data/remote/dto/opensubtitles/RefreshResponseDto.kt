/*
 * Holds a refreshed token set; it mirrors the login reply's token, refresh token and expiry but
 * has no base URL.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName as JsonName

data class RefreshResponseDto(
    val token: String?,
    @field:JsonName("refresh_token")
    val refreshToken: String? = null,
    @field:JsonName("expires_at")
    val expiresAt: Long? = null
)
