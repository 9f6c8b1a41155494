package app.namerules

/**
 * What applying the name rules did: rows written, rows scanned, and the groups and playlists whose
 * names changed (their screens reload).
 */
data class NameApplyResult(
    val appliedCount: Int,
    val modifiedCount: Int,
    val scannedCount: Int,
    val affectedGroupIds: Set<Long> = emptySet(),
    val affectedPlaylistIds: Set<Long> = emptySet(),
)
