package app.epg

/** What the live guide shows in place of its rows: a loading spinner, an error, or the data. */
enum class LoadState2 { LOADING, ERROR, READY }
