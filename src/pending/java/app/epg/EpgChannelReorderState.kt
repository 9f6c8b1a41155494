package app.epg

/**
 * The scroll time and the schedules map are stored as well, so a reorder can rebuild the grid
 * where it was.
 */
internal data class EpgChannelReorderState(
    val context: ChannelGroupState2,
    val hiddenItems: ArrayList<EpgChannelChoiceItem>,
    val initialVisibleChannelIds: ArrayList<String>,
    val schedulesByChannelId: LinkedHashMap<String, List<Program>>,
    val preservedScrollUtcMillis: Long,
    var selectedChannelId: String,
    val visibleItems: List<EpgChannelChoiceItem>
)
