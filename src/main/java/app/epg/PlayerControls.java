package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * The live player's controls as FramerateController sees them: the player it switches the display
 * mode for, and the overlay that shows the detected frame rate.
 */
public final class PlayerControls {
    public final VideoPlayerActivity_TV player;

    public PlayerControls(VideoPlayerActivity_TV player) {
        this.player = player;
    }

    /** Turns the video track back on once the display mode switch is over. */
    public void restoreTrackSelection() {
        if (player.trackSelector != null) {
            player.trackSelector.setParameters(player.trackSelector.buildUponParameters()
                    .setTrackTypeDisabled(androidx.media3.common.C.TRACK_TYPE_VIDEO, false));
        }
    }

    /** Shows the frame rate that was just detected or switched to. */
    public void refreshOverlay() {
        player.refreshOverlay();
    }

    /** The video's format description changed: the info line shows it again. */
    public void onChanged() {
        player.refreshVideoInfo();
    }
}
