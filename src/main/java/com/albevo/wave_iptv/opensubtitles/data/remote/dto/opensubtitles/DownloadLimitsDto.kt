/*
 * Gson-mapped download quota: limit and remaining counts, plus the reset time under three keys;
 * reset_time stays a raw JsonElement, so any JSON type is accepted.
 */
package com.albevo.wave_iptv.opensubtitles.data.remote.dto.opensubtitles

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement

data class DownloadLimitsDto(
    val limit: Int? = null,
    val remaining: Int? = null,
    @SerializedName("reset_time")
    val resetTime: JsonElement? = null,
    @SerializedName("reset_time_utc")
    val resetTimeUtc: String? = null,
    @SerializedName("resets_at")
    val resetsAt: String? = null
)
