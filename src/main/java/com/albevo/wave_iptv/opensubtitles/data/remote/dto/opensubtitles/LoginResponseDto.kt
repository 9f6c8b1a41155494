/*
 * Holds the login reply: a nullable token plus optional refresh token, expiry and base URL, mapped
 * from snake_case keys and each null when its key is absent.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName as JsonName

data class LoginResponseDto(
    val token: String?,
    @field:JsonName("refresh_token")
    val refreshToken: String? = null,
    @field:JsonName("expires_at")
    val expiresAt: Long? = null,
    @field:JsonName("base_url")
    val baseUrl: String? = null
)
