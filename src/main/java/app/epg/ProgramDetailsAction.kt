/*
 * Opens the programme details dialog as a child of the guide fragment, filling its argument bundle
 * from the clicked guide schedule. Each value comes from the schedule when it has one, and
 * otherwise from its SimpleProgram or that programme's channel.
 */
package app.epg

import android.os.Bundle
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.fragments.ProgramDetailsDialogFragment
import com.albevo.wave_iptv.utils.UserTimeZoneManager
import programdetails.ProgramOpenMode

/** The options popup's details action: opens [ProgramDetailsDialogFragment] for [program]. */
class ProgramDetailsAction(
    private val program: ProgramGuideSchedule?,
    private val fragment: EpgFragment
) : () -> Unit {
    override fun invoke() {
        // Popups close first, so they close even when the checks below stop the dialog from
        // opening.
        fragment.dismissPopups()
        val schedule = program ?: return
        // requireContext and childFragmentManager below need an attached fragment.
        if (!fragment.isAdded) return
        // A programme that is not a SimpleProgram leaves details and channel null, so the channel
        // fields are null and both timeshift flags are false.
        val details = schedule.program as? SimpleProgram
        val channel = details?.channel
        val mode = if (fragment.viewMode == ViewMode.GRID) ProgramOpenMode.GRID_VIEW else ProgramOpenMode.EPG_LIST
        val dialog = ProgramDetailsDialogFragment()
        dialog.arguments = Bundle().apply {
            putString("arg_title", schedule.displayTitle)
            putString("arg_desc", details?.description ?: schedule.description)
            // A gap has no provider times: its drawn times, back on the programme timeline (the dialog's formatTime shifts them).
            putLong("arg_start_time", schedule.providerStartUtcMillis ?: UserTimeZoneManager.adjustToProgramTimeline(schedule.startsAtMillis, fragment.requireContext()))
            putLong("arg_end_time", schedule.providerEndUtcMillis ?: UserTimeZoneManager.adjustToProgramTimeline(schedule.endsAtMillis, fragment.requireContext()))
            putString("arg_channel_logo_url", schedule.channelLogoUrl ?: channel?.logoUrl)
            // A blank schedule URL falls back to the channel's URL.
            putString("arg_video_url", schedule.videoUrl.ifBlank { channel?.videoUrl })
            putString("arg_stream_id", channel?.channelId)
            putString("arg_channel_name", channel?.name?.toString())
            putString("arg_program_icon_url", details?.iconUrl)
            putBoolean("arg_is_live", schedule.isLive())
            putBoolean("arg_has_timeshift", channel?.hasTimeshift ?: false)
            putBoolean("arg_is_pausable", channel?.hasTimeshift ?: false)
            putSerializable("arg_opened_from_mode", mode)
        }
        dialog.show(fragment.childFragmentManager, "ProgramDetailsDialog")
    }
}
