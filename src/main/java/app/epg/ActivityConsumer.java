package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * Result of a player request; kind 1 is the re-authentication request: an account answer reloads
 * the stream, a null one shows the failure and closes the player.
 */
public final class ActivityConsumer implements Consumer<JSONObject> {
    public final VideoPlayerActivity activity;
    public final int kind;

    public ActivityConsumer(VideoPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void accept(JSONObject account) {
        if (kind != 1) return;
        if (account != null) {
            activity.runOnUiThread(new PlayerActionTask3(activity, 3));
        } else {
            Log.e("VideoPlayerActivity", "\u00c9chec de la r\u00e9authentification");
            activity.runOnUiThread(new PlayerActionTask3(activity, 4));
        }
    }
}
