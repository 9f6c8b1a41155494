/*
 * Immutable value holding a nullable limit, remaining count and reset time, the time kept as a raw
 * string.
 */
package opensubtitles

data class OpenSubtitlesQuota(
    val limit: Int?,
    val remaining: Int?,
    val resetAt: String?
)
