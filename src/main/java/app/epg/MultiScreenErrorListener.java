/*
 * Player listener for one tile in the TV player's multi-screen mode. On a playback error it logs a
 * warning. It then hands that tile's ExoPlayer to TaskRunnable action 3 on the UI thread, so the
 * handler knows which tile failed.
 */
package app.epg;

import android.app.Activity;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class MultiScreenErrorListener implements Player.Listener {
    public final VideoPlayerActivity_TV activity;
    public final ExoPlayer player;

    public MultiScreenErrorListener(ExoPlayer player, VideoPlayerActivity_TV activity) {
        this.activity = activity;
        this.player = player;
    }

    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        int[] intTable = VideoPlayerActivity_TV.INT_TABLE;
        Activity activity = this.activity;
        activity.getClass();

        android.util.Log.w("VideoPlayerActivity_TV", "Multi-screen: tile playback error", playbackException);

        activity.runOnUiThread(new TaskRunnable(activity, this.player, 3));
    }
}
