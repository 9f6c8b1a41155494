package common;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.ArrayList;

/**
 * The series counterpart of FilmProgressSaver2 (FilmsActivity.applyToAllSeries): the episodes'
 * progress is reset, the series leaves the user's watch history and loses its favourite flag, and
 * its update time is the batch's time.
 */
public final class SerieTask implements Runnable {
    public final ArrayList episodes;
    public final AppDatabase database;
    public final long userId;
    public final long playlistId;
    public final long timestamp;
    public final SerieEntity serie;
    public final int kind;

    public SerieTask(ArrayList episodes, AppDatabase database, long userId, long playlistId, long timestamp, SerieEntity serie, int kind) {
        this.episodes = episodes;
        this.database = database;
        this.userId = userId;
        this.playlistId = playlistId;
        this.timestamp = timestamp;
        this.serie = serie;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (episodes != null && !episodes.isEmpty()) {
            for (EpisodeEntity episode : (ArrayList<EpisodeEntity>) episodes) {
                episode.progressSec = 0;
                episode.watched = false;
                episode.lastWatchedAt = 0L;
            }
            database.episodeDao().updateAll((ArrayList<EpisodeEntity>) episodes);
        }
        database.watchHistoryDao().removeEntry(userId, playlistId, String.valueOf(serie.id));
        serie.isFavorite = false;
        serie.updatedAt = timestamp;
        database.serieDao().updateSerie(serie);
    }
}
