package app.epg;

import android.widget.Toast;

import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * UI steps of the player's "other sources of this channel" search (PlayerActionTask kind 3), run
 * on the main thread: 23 the channel has no tvg-id to search by, 24 no other channel shares it.
 */
public final class TvUiRunnable implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final int kind;

    public TvUiRunnable(VideoPlayerActivity_TV activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) return;
        int message = kind == 23 ? R.string.player_other_sources_no_tvg_id : R.string.player_other_sources_none;
        AppUtils.makeCustomToast(activity, activity.getString(message), Toast.LENGTH_SHORT).show();
    }
}
