/*
 * Holds one channel-reorder session: visible and hidden items, initial visible ids, schedules per
 * channel, preserved scroll time and the mutable selected channel.
 */
package app.epg

internal data class EpgChannelReorderState(
    val context: EpgChannelMutationContext,
    val hiddenItems: ArrayList<EpgChannelMutationItem>,
    val initialVisibleChannelIds: ArrayList<String>,
    val schedulesByChannelId: LinkedHashMap<String, ArrayList<ProgramGuideSchedule>>,
    val preservedScrollUtcMillis: Long,
    var selectedChannelId: String,
    val visibleItems: MutableList<EpgChannelMutationItem>
)
