/*
 * Copies saved episode progress back onto a series' stored episodes in one batch. The live saved
 * records are indexed by episode id, each stored episode that has a record is compared field by
 * field, and only the rows that differ are collected and written in a single updateAll call.
 */
package app.history;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * App helper: after a series' episodes are loaded or reinserted, the
 * saved per-episode progress of the user's playlist is written back onto the episode rows, so
 * progress, duration and watched state survive a playlist reload.
 */
public final class EpisodeProgressRestorer {
    private EpisodeProgressRestorer() {}

    public static void restore(Context context, long userId, long playlistId, String serieKey) {
        AppDatabase db = AppDatabase.getInstance(context);
        // A missing database or series key ends the call without reading or writing anything.
        if (db == null || serieKey == null) return;
        List<EpisodeProgressEntity> saved = db.episodeProgressDao().listByKey(userId, playlistId, serieKey);
        if (saved == null || saved.isEmpty()) return;
        HashMap<String, EpisodeProgressEntity> byEpisode = new HashMap<>();
        for (EpisodeProgressEntity p : saved) {
            // Records flagged deleted or without an episode id are skipped; if two records share
            // an id, the later one in list order wins.
            if (p != null && p.getEpisodeId() != null && !p.isDeleted()) byEpisode.put(p.getEpisodeId(), p);
        }
        ArrayList<EpisodeEntity> changed = new ArrayList<>();
        for (EpisodeEntity episode : db.episodeDao().findForPlaylist(userId, playlistId, serieKey)) {
            EpisodeProgressEntity p = episode != null ? byEpisode.get(episode.getId()) : null;
            if (p == null) continue;
            // A row is written only when progress, duration or watched state differs, so a series
            // whose rows already match causes no update.
            if (episode.getEpisodeProgress() != p.getProgress() || episode.getEpisodeDuration() != p.getDuration()
                    || episode.watched != p.isWatched()) {
                episode.setEpisodeProgress(p.getProgress());
                episode.setEpisodeDuration(p.getDuration());
                episode.setWatched(p.isWatched());
                changed.add(episode);
            }
        }
        // Nothing is written when no row changed.
        if (!changed.isEmpty()) db.episodeDao().updateAll(changed);
    }
}
