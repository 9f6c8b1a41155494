package epg;

import android.util.Log;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Background work of the VOD player. Kind 22: the episodes whose thumbnail or description a
 * metadata patch changed are written back to the database.
 */
public final class ActivityDispatchTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final List<EpisodeEntity> episodes;
    public final int kind;

    public ActivityDispatchTask(VideoPlayerActivity activity, List<EpisodeEntity> episodes, int kind) {
        this.activity = activity;
        this.episodes = episodes;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 22) {
            throw new IllegalStateException("ActivityDispatchTask kind " + kind + " is not written");
        }
        try {
            activity.database.episodeDao().updateAll(new ArrayList<>(episodes));
        } catch (Exception e) {
            Log.e("VideoPlayerActivity", "Episode metadata update failed", e);
        }
    }
}
