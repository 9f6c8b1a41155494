package app.contentmanagement.state

/** One flag per content kind of a playlist (which kinds it holds, or may hold). */
data class FlagSet(
    val channels: Boolean,
    val movies: Boolean,
    val series: Boolean,
    val epg: Boolean
)
