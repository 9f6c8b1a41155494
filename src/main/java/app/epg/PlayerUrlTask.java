/*
 * Switches a VideoPlayerActivity to a new stream url. It releases the current ExoPlayer, stores
 * the url in the activity intent under videoUrl and calls loadStream with it. Mode 0 also clears
 * the activity's player field, while other modes catch and ignore any exception from release.
 */
package app.epg;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerUrlTask implements Runnable {
    public final int mode;
    public final PlayerErrorListener callback;
    public final String url;

    public PlayerUrlTask(PlayerErrorListener callback, String url, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.url = url;
    }

    @Override
    public final void run() {
        String url = this.url;
        PlayerErrorListener callback = this.callback;
        switch (mode) {
            case 0: {
                VideoPlayerActivity activity = callback.activity;
                ExoPlayer player = activity.player;
                if (player != null) {
                    player.release();
                    // Nulling the field after release leaves it pointing at no released instance.
                    activity.player = null;
                }
                activity.getIntent().putExtra("videoUrl", url);
                activity.loadStream(url);
                return;
            }
            default: {
                VideoPlayerActivity activity = callback.activity;
                try {
                    ExoPlayer player = activity.player;
                    if (player != null) {
                        player.release();
                    }
                } catch (Exception e) {
                    // erreur de libération ignorée
                }
                // Reached even when release threw, so the new url is still stored and loaded.
                activity.getIntent().putExtra("videoUrl", url);
                activity.loadStream(url);
                return;
            }
        }
    }
}
