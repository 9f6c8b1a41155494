/*
 * Holds the displayed channel items and each channel's schedules, keyed by channel id.
 */
package app.epg

import java.util.ArrayList
import java.util.LinkedHashMap

data class DisplayedProgramGuideSnapshot(
    val channels: ArrayList<ListItem>,
    val schedulesByChannelId: LinkedHashMap<String, ArrayList<ProgramGuideSchedule>>
)
