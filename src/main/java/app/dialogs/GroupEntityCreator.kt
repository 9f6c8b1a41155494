package app.dialogs

import android.os.Bundle
import com.albevo.wave_iptv.fragments.ProgramDetailsDialogFragment

/** Builds the guide's dialogs with the arguments their fragments read. */
object GroupEntityCreator {

    /**
     * The details dialog of one program. [timeshiftUrlPart] is the channel's name as the timeshift
     * URL uses it; [isCurrentOrFuture] and [isArchive] tell whether the channel keeps a timeshift
     * and can be paused, [hasCatchup] whether the program runs now.
     */
    @JvmStatic
    fun createProgramDetailsDialog(
        programTitle: String?,
        programDescription: String?,
        startTimeMillis: Long,
        endTimeMillis: Long,
        channelIconUrl: String?,
        channelUrl: String?,
        streamId: String?,
        timeshiftUrlPart: String?,
        programIconUrl: String?,
        hasCatchup: Boolean,
        isCurrentOrFuture: Boolean,
        isArchive: Boolean,
    ): ProgramDetailsDialogFragment {
        val dialog = ProgramDetailsDialogFragment()
        dialog.arguments = Bundle().apply {
            putString("arg_title", programTitle)
            putString("arg_desc", programDescription)
            putLong("arg_start_time", startTimeMillis)
            putLong("arg_end_time", endTimeMillis)
            putString("arg_channel_logo_url", channelIconUrl)
            putString("arg_video_url", channelUrl)
            putString("arg_stream_id", streamId)
            putString("arg_channel_name", timeshiftUrlPart)
            putString("arg_program_icon_url", programIconUrl)
            putBoolean("arg_is_live", hasCatchup)
            putBoolean("arg_has_timeshift", isCurrentOrFuture)
            putBoolean("arg_is_pausable", isArchive)
        }
        return dialog
    }
}
