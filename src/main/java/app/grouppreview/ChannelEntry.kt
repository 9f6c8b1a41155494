package app.grouppreview

/**
 * One entry of a custom group preview list (ContentAdapter mode 4): a channel when category is
 * "LIVE", otherwise a film or series. checked tells whether it already belongs to the group.
 */
data class ChannelEntry(
    val category: String,
    val channelNumber: Int?,
    val streamId: Long,
    val title: String,
    val displayName: String?,
    val name: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val checked: Boolean,
)
