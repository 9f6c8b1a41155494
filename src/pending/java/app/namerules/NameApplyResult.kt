package app.namerules

/** What applying the name rules did: rows renamed and scanned, and the groups and playlists touched. */
data class NameApplyResult(
    val appliedCount: Int,
    val modifiedCount: Int,
    val scannedCount: Int,
    val affectedGroupIds: Set<Long> = emptySet(),
    val affectedPlaylistIds: Set<Long> = emptySet()
)
