/*
 * Supplies data for the series details screen. Mode 0 returns whether the series is a favorite,
 * and any other mode returns episodes grouped by season. Loading episodes reads the database,
 * restores saved progress, fills the activity's shared episodeProgressMap and may start one sync.
 * When the database holds no episodes, it falls back to loadEpisodesSync.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import app.async.callbacks.ResultMapper;

import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

public final class SerieDetailsSupplier implements Supplier {
    public final int mode;
    public final SerieDetailsActivity activity;

    public SerieDetailsSupplier(SerieDetailsActivity serieDetailsActivity, int i2) {
        this.mode = i2;
        this.activity = serieDetailsActivity;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.mode) {
            case 0:
                final SerieDetailsActivity serieDetailsActivity = this.activity;
                Boolean favorite;
                try {
                    // Any database error counts as not favorite, so the caller gets FALSE instead
                    // of an exception.
                    favorite = serieDetailsActivity.database.serieFavoriteDao().isFavorite(serieDetailsActivity.serieId, serieDetailsActivity.userId, serieDetailsActivity.playlistId);
                } catch (Exception e) {
                    favorite = Boolean.FALSE;
                }
                return favorite;
            default:
                final SerieDetailsActivity serieDetailsActivity2 = this.activity;
                // Never returns null. On an error the map holds whatever seasons were grouped
                // before the failure, possibly none.
                HashMap map = new HashMap();
                try {
                    long jCurrentTimeMillis = System.currentTimeMillis();
                    Log.d("SerieDetailsActivity", ("loadEpisodesAndProgressAsync (BG) - D\u00c3\u00a9but chargement \u00c3\u00a9pisodes/prog. User=" + serieDetailsActivity2.userId + " Playlist=" + serieDetailsActivity2.playlistId) + " Serie=" + serieDetailsActivity2.serieId);
                    List<EpisodeEntity> listN = serieDetailsActivity2.database.episodeDao().findForPlaylist(serieDetailsActivity2.userId, serieDetailsActivity2.playlistId, String.valueOf(serieDetailsActivity2.serieId));
                    long jCurrentTimeMillis2 = System.currentTimeMillis();
                    Log.d("SerieDetailsActivity", "[PERF BG] DAO getEpisodesForSerie: " + (jCurrentTimeMillis2 - jCurrentTimeMillis) + " ms. Count: " + listN.size());
                    // Grouping, progress loading and sync run only when episodes were found. For
                    // example, episodes in seasons 1, 1, 2 become {1: [e1, e2], 2: [e3]}, each
                    // list coming from the mapper the first time its season appears.
                    if (!listN.isEmpty()) {
                        // Group episodes by season
                        for (EpisodeEntity episode : listN) {
                            ((List) map.computeIfAbsent(episode.seasonNumber, new ResultMapper(13))).add(episode);
                        }
                        // Progress is restored before the progress query so that the restored
                        // entries are part of its result.
                        app.history.EpisodeProgressRestorer.restore(serieDetailsActivity2.getApplicationContext(), serieDetailsActivity2.userId, serieDetailsActivity2.playlistId, String.valueOf(serieDetailsActivity2.serieId));
                        long jCurrentTimeMillis3 = System.currentTimeMillis();
                        List<EpisodeProgressEntity> listP = serieDetailsActivity2.database.episodeProgressDao().listByKey(serieDetailsActivity2.userId, serieDetailsActivity2.playlistId, String.valueOf(serieDetailsActivity2.serieId));
                        long jCurrentTimeMillis4 = System.currentTimeMillis();
                        Log.d("SerieDetailsActivity", "[PERF BG] DAO getAllProgressForSerie (pour \u00c3\u00a9pisodes DB): " + (jCurrentTimeMillis4 - jCurrentTimeMillis3) + " ms. Count: " + listP.size());
                        for (EpisodeProgressEntity episodeProgressEntity : listP) {
                            // Entries are keyed by episode id, so a later entry replaces an
                            // earlier one with the same id. The map is not cleared here, so
                            // entries from earlier loads remain.
                            serieDetailsActivity2.episodeProgressMap.put(episodeProgressEntity.getEpisodeId(), episodeProgressEntity);
                        }
                        Log.d("SerieDetailsActivity", "loadEpisodesAndProgressAsync (BG) - " + serieDetailsActivity2.episodeProgressMap.size() + " progressions charg\u00c3\u00a9es depuis DB dans episodeProgressMap.");
                        int serieId = serieDetailsActivity2.serieId;
                        // compareAndSet lets only the caller that flips episodeSyncRunning from
                        // false to true start a sync, so repeated loads add none while the flag
                        // stays set. Series ids of 0 or below and closing activities are skipped.
                        if (serieId > 0 && !serieDetailsActivity2.isFinishing() && !serieDetailsActivity2.isDestroyed() && serieDetailsActivity2.episodeSyncRunning.compareAndSet(false, true)) {
                            serieDetailsActivity2.episodesExecutor.execute(new SerieDetailsTask3(serieDetailsActivity2, serieId, 2));
                        }
                    }
                    // An empty map at this point means the database had no episodes, since any
                    // found episode adds a season. The synchronous loader is then called with
                    // false and its seasons are merged in.
                    if (map.isEmpty()) {
                        HashMap syncMap = serieDetailsActivity2.loadEpisodesSync(serieDetailsActivity2.serieId, false);
                        if (!syncMap.isEmpty()) {
                            map.putAll(syncMap);
                        }
                    }
                } catch (Exception e2) {
                    Log.e("SerieDetailsActivity", "Erreur chargement \u00c3\u00a9pisodes (Async)", e2);
                }
                return map;
        }
    }
}
