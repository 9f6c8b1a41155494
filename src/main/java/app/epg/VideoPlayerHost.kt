/*
 * Routes callbacks to an untyped host. Item clicks show the EpgFragment's options tooltip for the
 * clicked channel's id. The player and player view come from either the TV or the regular player
 * activity. host must be of the type each call casts it to.
 */
package app.epg

import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.framerate.PlaybackHost
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity

class VideoPlayerHost(
    private val host: Any,
    private val kind: Int
) : ItemClickListener2, PlaybackHost {
    /**
     * The PlaybackHost methods serve the film/series player and the live player; any other host
     * throws a ClassCastException.
     */
    override fun getPlayer(): ExoPlayer = if (host is com.albevo.wave_iptv.VideoPlayerActivity_TV) host.player else (host as VideoPlayerActivity).player

    /**
     * Both kinds show the same tooltip, so an item click needs host to be an EpgFragment and
     * channel a SimpleChannel.
     */
    override fun onItemClick(anchorView: View, channel: ListItem, schedule: ProgramGuideSchedule?) {
        if (kind != 0) {
            (host as EpgFragment).showOptionsTooltip(anchorView, (channel as SimpleChannel).channelId, schedule)
        } else {
            (host as EpgFragment).showOptionsTooltip(anchorView, (channel as SimpleChannel).channelId, schedule)
        }
    }

    override fun getPlayerView(): PlayerView = if (host is com.albevo.wave_iptv.VideoPlayerActivity_TV) host.playerView else (host as VideoPlayerActivity).playerView

    /**
     * Window and window manager access only need host to be an Activity.
     */
    override fun getWindow(): Window = (host as android.app.Activity).getWindow()

    override fun getWindowManager(): WindowManager = (host as android.app.Activity).getWindowManager()
}
