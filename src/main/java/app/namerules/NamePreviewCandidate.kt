package app.namerules

/**
 * One channel or group as the name rules would rename it: its current name (a custom name, or the
 * source name), the name the preset gives it and whether the two differ.
 */
data class NamePreviewCandidate(
    val stableKey: String,
    val stableIndex: Long,
    val playlistId: Long,
    val groupId: Long,
    val originalName: String,
    val currentName: String,
    val nextName: String,
    val categoryName: String,
    val sourceUrl: String,
    val changed: Boolean
)
