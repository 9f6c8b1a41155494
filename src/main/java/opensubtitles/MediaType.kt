package opensubtitles

/**
 * What a subtitle search looks for; [apiValue] is the service's `type` query value.
 */
enum class MediaType(val apiValue: String) {
    MOVIE("movie"),
    EPISODE("episode")
}
