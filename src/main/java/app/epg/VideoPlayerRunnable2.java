/*
 * Runs the player activity's best-audio-track selection for the activity held by its listener;
 * both modes do the same, so the mode value has no effect.
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoPlayerRunnable2 implements Runnable {
    public final int mode;
    public final PlayerEventListener2 holder;

    public VideoPlayerRunnable2(PlayerEventListener2 holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                VideoPlayerActivity.selectBestAudioTrack(this.holder.activity);
                return;
            default:
                VideoPlayerActivity.selectBestAudioTrack(this.holder.activity);
                return;
        }
    }
}
