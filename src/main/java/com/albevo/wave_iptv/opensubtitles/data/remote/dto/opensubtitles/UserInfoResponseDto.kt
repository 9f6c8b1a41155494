/*
 * Wraps the user info found under the JSON key data, which is null when the key is absent.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

data class UserInfoResponseDto(
    val data: UserInfoDto?
)
