/*
 * Maps one language entry from snake_case JSON keys; @field puts SerializedName on the backing
 * field, which Gson reads.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName as JsonName

data class LanguageDto(
    @field:JsonName("language_code")
    val languageCode: String?,
    @field:JsonName("language_name")
    val languageName: String?
)
