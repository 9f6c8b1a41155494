package opensubtitles

/**
 * The signed-in account as the service reports it: its download quota, level and VIP flag.
 */
data class OpenSubtitlesInfos(
    val quota: OpenSubtitlesQuota,
    val level: String?,
    val vip: Boolean?
)
