/*
 * Applies a loaded season-to-episodes map to the series details screen on the thread that runs it.
 * Mode 0 sets the map only when the screen has none yet. The default mode replaces it with a
 * non-empty result and refreshes the spotlight episode; for an empty or null result it pushes a
 * copy of the progress map to the season adapter. It then updates the resume button and TMDB
 * details.
 */
package app.epg;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.HashMap;
import java.util.Map;

// Lambdas extracted from SerieDetailsActivity
public final class SeriesLoadTask implements Runnable {
    public final int mode;
    public final SerieDetailsActivity activity;
    public final HashMap map;

    public SeriesLoadTask(SerieDetailsActivity activity, HashMap map, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.map = map;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // A finishing or destroyed activity gets no updates; the task returns before
                // touching its state.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                Map cur = activity.episodesBySeason;
                // Data already present is kept; only a null or empty map is filled here.
                if (cur == null || cur.isEmpty()) {
                    activity.episodesBySeason = map;
                    activity.setupSeasonAdapter();
                }
                return;
            }
            default: {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (map != null && !map.isEmpty()) {
                    activity.episodesBySeason = map;
                    activity.setupSeasonAdapter();
                    if (activity.spotlightVisible) {
                        EpisodeEntity eps = activity.spotlightEpisode;
                        // The spotlight episode is looked up again by remoteId in the new map so
                        // the screen shows the fresh object. If no match is found, the old one
                        // stays.
                        if (eps != null) {
                            String eid = eps.remoteId;
                            Map all = activity.episodesBySeason;
                            EpisodeEntity fresh = SerieDetailsActivity.findEpisodeById(eid, all);
                            if (fresh != null) {
                                activity.spotlightEpisode = fresh;
                                int idx = activity.spotlightEpisodeIndex;
                                // A negative stored index, such as -1, is shown as 0.
                                int clamped = Math.max(0, idx);
                                activity.showSpotlightEpisode(fresh, clamped);
                            }
                        }
                    }
                } else {
                    SeasonAdapter adapter = activity.seasonAdapter;
                    if (adapter != null) {
                        Map old = activity.episodeProgressMap;
                        // The adapter gets a copy, so later changes to episodeProgressMap do not
                        // reach it directly.
                        Map copy = new HashMap(old);
                        adapter.setExtraInfo(copy);
                    }
                }
                // These two calls run on every default-mode pass that gets past the lifecycle
                // check, whether or not the map was empty.
                activity.setupStartResumeButton();
                activity.loadTmdbDetailsIfNeeded();
                return;
            }
        }
    }
}
