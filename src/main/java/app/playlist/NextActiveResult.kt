package app.playlist

/** What deleting a playlist leaves: the playlist to make active next, or -1 when there is none. */
class NextActiveResult(@JvmField val nextPlaylistId: Long)
