/*
 * Seeks the activity's player to a stored position, with the mode choosing the condition. Mode 0
 * seeks only while the player is playing. Any other mode seeks only once the player is ready, then
 * resumes playback and notifies the activity. If the condition fails nothing happens and nothing
 * is retried, so the caller must post the task at a suitable time.
 */
package app.epg;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class VideoSeekRunnable implements Runnable {
    public final int mode;
    public final VideoPlayerActivity activity;
    public final long positionMs;

    public VideoSeekRunnable(VideoPlayerActivity videoPlayerActivity, long positionMs, int i) {
        this.mode = i;
        this.activity = videoPlayerActivity;
        this.positionMs = positionMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                final VideoPlayerActivity videoPlayerActivity = this.activity;
                final long position = this.positionMs;
                Player player = videoPlayerActivity.player;
                // A null or paused player makes this a no-op.
                if (player != null && player.isPlaying()) {
                    videoPlayerActivity.player.seekTo(position);
                    break;
                }
                break;
            default:
                final VideoPlayerActivity videoPlayerActivity2 = this.activity;
                final long position2 = this.positionMs;
                Player player2 = videoPlayerActivity2.player;
                // seek only once the player is ready, then resume playback
                if (player2 != null && player2.getPlaybackState() == 3) {
                    videoPlayerActivity2.player.seekTo(position2);
                    videoPlayerActivity2.player.setPlayWhenReady(true);
                    videoPlayerActivity2.onPlaybackResumed();
                    break;
                }
                break;
        }
    }
}
