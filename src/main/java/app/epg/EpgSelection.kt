/*
 * Pairs a guide schedule and its channel id with the item view anchoring it.
 */
package app.epg

import com.albevo.wave_iptv.ProgramGuideItemView

data class EpgSelection(
    val schedule: ProgramGuideSchedule,
    val channelId: Int,
    val anchorView: ProgramGuideItemView
)
