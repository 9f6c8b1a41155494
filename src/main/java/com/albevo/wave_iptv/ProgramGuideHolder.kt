/*
 * Exposes a program guide's manager and grid, plus schedule-click handling, progress flag and
 * timeline scroll offset.
 */
package com.albevo.wave_iptv

interface ProgramGuideHolder<T> {
    val programGuideManager: ProgramGuideManager<T>
    val programGuideGrid: ProgramGuideGridView
    fun onScheduleClickedInternal(schedule: ProgramGuideSchedule<T>)
    fun getDISPLAY_SHOW_PROGRESS(): Boolean
    fun getTimelineRowScrollOffset(): Int
}
