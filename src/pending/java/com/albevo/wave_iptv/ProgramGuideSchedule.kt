package com.albevo.wave_iptv

import app.epg.OriginalTimes

/**
 * One entry of a channel's row in the program guide: a program, or a gap between programs
 * ([isGap], not clickable). [program] carries the guide's own program data.
 */
data class ProgramGuideSchedule<T>(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val originalTimes: OriginalTimes,
    val isClickable: Boolean,
    val displayTitle: String?,
    val program: T?,
    val channelLogoUrl: String? = null,
    val videoUrl: String = "",
    val reminderSet: Boolean = false,
    val providerStartUtcMillis: Long? = null,
    val providerEndUtcMillis: Long? = null,
    val isGap: Boolean = false
) {
    /** Both ends inclusive, like the guide's own live check. */
    fun isLive(): Boolean {
        val now = System.currentTimeMillis()
        return now in startsAtMillis..endsAtMillis
    }

    companion object {
        private const val GAP_ID = -1L

        @JvmStatic
        fun <T> createGap(from: Long, to: Long): ProgramGuideSchedule<T> =
            ProgramGuideSchedule(GAP_ID, from, to, OriginalTimes(from, to), false, null, null, isGap = true)

        @JvmStatic
        fun <T> createScheduleWithProgram(
            id: Long, startsAtMillis: Long, endsAtMillis: Long, isClickable: Boolean,
            displayTitle: String?, program: T
        ): ProgramGuideSchedule<T> =
            ProgramGuideSchedule(id, startsAtMillis, endsAtMillis, OriginalTimes(startsAtMillis, endsAtMillis),
                isClickable, displayTitle, program)
    }
}
