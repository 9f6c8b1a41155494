package epg;

import android.util.Log;
import android.widget.TextView;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Background work of the VOD player. Kind 22: the episodes whose thumbnail or description a
 * metadata patch changed are written back to the database. Kind 24: the playing episode has no
 * date of its own, so its series' release date fills the info panel's date.
 */
public final class ActivityDispatchTask implements Runnable {
    public final VideoPlayerActivity activity;
    public final List<EpisodeEntity> episodes;
    public final int kind;
    public final TextView view;

    public ActivityDispatchTask(VideoPlayerActivity activity, List<EpisodeEntity> episodes, int kind) {
        this.activity = activity;
        this.episodes = episodes;
        this.kind = kind;
        this.view = null;
    }

    public ActivityDispatchTask(VideoPlayerActivity activity, TextView view, int kind) {
        this.activity = activity;
        this.episodes = null;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        if (kind == 24) {
            String date = null;
            try {
                EpisodeEntity episode = activity.episode;
                com.albevo.wave_iptv.SerieEntity series = activity.findSerie(com.albevo.wave_iptv.AppDatabase.getInstance(activity.getApplicationContext()),
                        episode.getSerie_id(), episode.userId, episode.playlistId);
                date = series != null ? series.getDateSortie() : null;
            } catch (Exception e) {
                Log.e("VideoPlayerActivity", "Series date lookup failed", e);
            }
            String found = date;
            activity.handler.post(() -> VideoPlayerActivity.bindDateText(view, found));
            return;
        }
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
