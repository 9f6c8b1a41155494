package app.customgroups

/**
 * One content card of the custom group grid (a channel, film or series); isSelected tells whether
 * it belongs to the selected group.
 */
data class ChannelEntry(
    val contentId: Long,
    val title: String,
    val subtitle: String?,
    val meta: String?,
    val imageUrl: String?,
    val playlistId: Long,
    val type: String,
    val original: Any,
    val isSelected: Boolean,
    val groupName: String?,
)
