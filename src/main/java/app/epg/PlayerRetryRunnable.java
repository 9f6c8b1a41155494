/*
 * Restarts playback of a given URL on the player activity reached through the listener: it
 * releases the current player, stores the URL in the intent under videoUrl and calls loadStream.
 * Mode 0 also clears the player field and logs a fallback to HTTP, while the other modes ignore
 * any exception thrown by release.
 */
package app.epg;

import android.util.Log;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerRetryRunnable implements Runnable {
    public final int mode;
    public final VideoPlayerListener holder;
    public final String url;

    public PlayerRetryRunnable(VideoPlayerListener holder, String url, int m) {
        this.mode = m;
        this.holder = holder;
        this.url = url;
    }
    @Override
public void run() {
    String str = this.url;
    VideoPlayerListener videoPlayerListener = this.holder;
    switch (this.mode) {
        case 0:
            VideoPlayerActivity videoPlayerActivity = videoPlayerListener.activity;
            if (videoPlayerActivity.player != null) {
                Log.d("VideoPlayerActivity", "[SSL-FALLBACK] Libération du player actuel");
                videoPlayerActivity.player.release();
                // Clearing the field keeps later code from using the released player.
                videoPlayerActivity.player = null;
            }
            // Later reads of videoUrl from the intent return the new address.
            videoPlayerActivity.getIntent().putExtra("videoUrl", str);
            Log.i("VideoPlayerActivity", "[SSL-FALLBACK] Réinitialisation avec URL HTTP");
            videoPlayerActivity.loadStream(str);
            return;
        case 1:
            VideoPlayerActivity videoPlayerActivity2 = videoPlayerListener.activity;
            try {
                ExoPlayer exoPlayer = videoPlayerActivity2.player;
                // Here the field keeps pointing at the released player, and errors from release
                // are ignored so loadStream still runs.
                if (exoPlayer != null) {
                    exoPlayer.release();
                }
            } catch (Exception e) {
            }
            videoPlayerActivity2.getIntent().putExtra("videoUrl", str);
            String[] strArr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
            videoPlayerActivity2.loadStream(str);
            return;
        default:
            VideoPlayerActivity activity2 = videoPlayerListener.activity;
            try {
                ExoPlayer exoPlayer2 = activity2.player;
                if (exoPlayer2 != null) {
                    exoPlayer2.release();
                }
            } catch (Exception e2) {
            }

            activity2.getIntent().putExtra("videoUrl", str);
            String[] strArr2 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
            activity2.loadStream(str);
    }
}
}
