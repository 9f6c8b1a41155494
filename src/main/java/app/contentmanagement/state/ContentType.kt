package app.contentmanagement.state

/**
 * The content kinds of a playlist that the content management screen lists, one row each.
 */
enum class ContentType {
    CHANNELS,
    MOVIES,
    SERIES,
    EPG
}
