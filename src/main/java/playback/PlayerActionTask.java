package playback;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Posted work of the VOD player. Kind 8: the idle stop, posted when the app was left with the
 * player paused; if the app is still in the background when it runs, the player is released.
 */
public final class PlayerActionTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final int kind;

    public PlayerActionTask(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 8) {
            throw new IllegalStateException("PlayerActionTask kind " + kind + " is not written");
        }
        if (activity.isFinishing() || activity.isAppInForeground()) {
            return;
        }
        Log.d("VideoPlayerActivity", "Idle stop: the player is released after 5 minutes in the background");
        activity.releasePlayer();
    }
}
