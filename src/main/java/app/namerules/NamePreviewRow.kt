package app.namerules

/**
 * One row of the name rules preview: the item (channel or group id), its name before and after the
 * rules, and whether applying renames it (changed, not excluded, not an empty result).
 */
data class NamePreviewRow(
    val stableKey: String,
    val itemId: Long,
    val playlistId: Long,
    val affectedGroupId: Long,
    val sourceName: String,
    val groupTitle: String,
    val resultName: String,
    val streamUrl: String,
    val changed: Boolean,
    val excluded: Boolean,
    val invalidEmpty: Boolean,
    val duplicate: Boolean
)
