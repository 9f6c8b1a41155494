package app.epg

/**
 * One programme of a channel's day in the live player's guide list: times in epoch ms, and
 * whether recording can start now (it is on air and not already recorded).
 */
data class EpgProgram(
    @JvmField val id: String,
    @JvmField val title: String,
    @JvmField val description: String,
    @JvmField val startTime: Long,
    @JvmField val endTime: Long,
    @JvmField val canStartRecording: Boolean
) {
    /** Set when the programme list is clicked: on air now on today's guide (ClickDispatcher2 kind 6). */
    @JvmField
    var isCurrent: Boolean = false
}
