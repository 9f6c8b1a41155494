package app.contentmanagement.state

/**
 * The content kinds a delete on the content management screen removes for one playlist; none is
 * selected by default.
 */
data class ContentSelection(
    val channels: Boolean = false,
    val movies: Boolean = false,
    val series: Boolean = false,
    val epg: Boolean = false,
    val recordings: Boolean = false
)
