/*
 * Carries the login credentials; both are non-null and serialize under their property names.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class LoginRequestDto(
    val username: String,
    val password: String
)
