package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;

import java.util.function.Supplier;

/**
 * Returns the episode entity, carrying forward lastWatchedAt and the watched flag from an
 * existing episode row when present, and inserting the entity otherwise.
 */
public final class EpisodeUpsertSupplier implements Supplier {
    public final AppDatabase database;
    public final long playlistId;
    public final long userId;
    public final EpisodeEntity episode;

    public EpisodeUpsertSupplier(AppDatabase database, long playlistId, long userId, EpisodeEntity episode) {
        this.database = database;
        this.playlistId = playlistId;
        this.userId = userId;
        this.episode = episode;
    }

    @Override
    public final Object get() {
        EpisodeDao dao = database.episodeDao();
        // An existing row keeps its watch progress on the new entity and is not inserted again;
        // only a missing episode is inserted.
        EpisodeEntity existingEpisode = dao.findByRemoteId(userId, playlistId, episode.remoteId);
        if (existingEpisode != null) {
            episode.lastWatchedAt = existingEpisode.lastWatchedAt;
            episode.watched = existingEpisode.watched;
        } else {
            database.episodeDao().insert(episode);
        }
        return episode;
    }
}
