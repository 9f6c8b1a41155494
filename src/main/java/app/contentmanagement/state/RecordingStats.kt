package app.contentmanagement.state

/** Recordings of a playlist: how many, the bytes they use and how many are still running. */
data class RecordingStats(val total: Int, val bytesUsed: Long, val active: Int)
