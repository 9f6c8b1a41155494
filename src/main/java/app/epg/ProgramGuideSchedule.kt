package app.epg

/**
 * One entry of the program guide timeline: a program or a gap between programs.
 */
data class ProgramGuideSchedule(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val originalTimes: OriginalTimes,
    val isClickable: Boolean,
    val displayTitle: String?,
    val program: Any?,
    val channelLogoUrl: String?,
    val videoUrl: String,
    val isGap: Boolean,
    val providerStartUtcMillis: Long?,
    val providerEndUtcMillis: Long?
) {
    /**
     * Both ends are inclusive, so a program ending at 10:00 still counts as live at exactly 10:00.
     */
    fun isLive(): Boolean {
        val now = System.currentTimeMillis()
        return now <= endsAtMillis && startsAtMillis <= now
    }
}
