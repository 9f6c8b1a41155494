package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.function.Function;

/**
 * Failure handler of a player request; kind 6 is the re-authentication request, whose failure
 * shows the re-authentication error and closes the player, as a thrown error there does.
 */
public final class ActivityErrorFunction implements Function<Throwable, Void> {
    public final VideoPlayerActivity activity;
    public final int kind;

    public ActivityErrorFunction(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Void apply(Throwable error) {
        if (kind == 6) {
            Log.e("VideoPlayerActivity", "Erreur lors de la r\u00e9authentification", error);
            activity.runOnUiThread(new PlayerTaskRunnable(activity, 27));
        }
        return null;
    }
}
