package com.albevo.wave_iptv

import app.epg.OriginalTimes

/**
 * One entry of a channel's row in the program guide: a program, or a gap between programs
 * ([isGap], not clickable). [program] carries the guide's own program data; [originalTimes] and
 * the provider times keep the EPG's times before the guide clamped them to the visible day.
 */
data class ProgramGuideSchedule<out T>(
    val programId: Long,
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
    val isGap: Boolean = false,
    val description: String? = null
) {
    val id: Long get() = programId

    /** Both ends inclusive, like the guide's own live check. */
    fun isLive(): Boolean {
        val now = System.currentTimeMillis()
        return now in startsAtMillis..endsAtMillis
    }

    companion object {
        const val GAP_ID = -1L

        /** A not clickable filler between [start] and [end], titled [title] when given. */
        @JvmStatic
        @JvmOverloads
        fun <T> createGap(
            start: Long, end: Long, logoUrl: String? = null, videoUrl: String? = null, title: String? = null
        ): ProgramGuideSchedule<T> =
            ProgramGuideSchedule(GAP_ID, start, end, OriginalTimes(start, end), false, title, null,
                channelLogoUrl = logoUrl, videoUrl = videoUrl ?: "", isGap = true)

        @JvmStatic
        fun <T> createScheduleWithProgram(
            id: Long, startsAtMillis: Long, endsAtMillis: Long, isClickable: Boolean,
            displayTitle: String?, program: T
        ): ProgramGuideSchedule<T> =
            ProgramGuideSchedule(id, startsAtMillis, endsAtMillis, OriginalTimes(startsAtMillis, endsAtMillis),
                isClickable, displayTitle, program)
    }
}
