/*
 * Turns one user-owned playlist and its local favorites, watch history and episode progress into a
 * PlaylistBatch for remote sync. The call runs in two passes: it first gathers a PlaylistBundle
 * per playlist from the DAOs reachable through the repository, then maps each bundle to a
 * PlaylistPayload with EPG sources, favorites and history. The dirtyOnly flag picks which DAO
 * query is used for each kind of content. History rows from watch history and from episode
 * progress are merged per content key, keeping the newest. A syncCursor is derived as the largest
 * updatedAt seen across the emitted favorites and history.
 */
package app.remotesync;

import android.util.Log;

import androidx.leanback.widget.c0_2;

import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.EpisodeProgressDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.WatchHistoryDao;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import app.epg.AppHelpers;
import common.LocalDataSource;

import text.StringFormatter;
import app.logging.DebugLogger;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.content.EpgChannelMatcher;
import app.content.FilterOptions;
import app.content.PlaylistBundle;

/**
 * Runs as a Callable, so call() can be submitted to an executor or task framework; every input is
 * fixed at construction and the task keeps no state between calls.
 */
public final class BuildPayloadTask implements Callable {
    public final c0_2 repository;

    public final long userId;

    public final Long playlistId;
    /**
     * When true, each content kind is read with its listByUser, getRecentHistory or listForSerie
     * query; when false, with its listByPlaylist, getWatchedItems or listForUser2 query.
     */
    public final boolean dirtyOnly;

    public BuildPayloadTask(c0_2 repository, long userId, Long playlistId, boolean dirtyOnly) {
        this.repository = repository;
        this.userId = userId;
        this.playlistId = playlistId;
        this.dirtyOnly = dirtyOnly;
    }

    /**
     * Returns a PlaylistBatch that is never null; it holds one payload when the playlist exists
     * and belongs to userId, and none otherwise.
     */
    public final Object call() {
        List list;
        LocalDataSource filmDaoImpl = (LocalDataSource) this.repository.c;
        long userId = this.userId;
        Long playlistId = this.playlistId;
        boolean dirtyOnly = this.dirtyOnly;
        StringBuilder builder = new StringBuilder("buildPayload() userId=");
        builder.append(userId);
        builder.append(" playlistId=");
        builder.append(playlistId);
        builder.append(" dirtyOnly=");
        AppHelpers.logAppended(builder, dirtyOnly, "PlaylistSyncService");
        AppPreferences appPreferences = (AppPreferences) filmDaoImpl.database;
        LocalDataSource playlistDaos = (LocalDataSource) appPreferences.playlistDaos;
        PlaylistEntity foundPlaylist = ((PlaylistDao) playlistDaos.database).findById(playlistId);
        // A missing playlist and one owned by another user are treated the same way: the batch
        // comes back empty, with no exception thrown.
        if (foundPlaylist == null || foundPlaylist.userOwnerId != userId) {
            list = new ArrayList();
        } else {
            ArrayList singlePlaylist = new ArrayList();
            singlePlaylist.add(foundPlaylist);
            list = singlePlaylist;
        }
        ArrayList bundles = new ArrayList();
        Log.d("PlaylistSyncSnapshot", "collectSnapshot() userId=" + userId + " playlists=" + list.size() + " dirtyOnly=" + dirtyOnly);
        Iterator playlistIterator = list.iterator();
        while (playlistIterator.hasNext()) {
            PlaylistEntity playlistEntity = (PlaylistEntity) playlistIterator.next();
            // With no stored sync mapping, remoteUuid stays null, and that null is carried into
            // the payload.
            PlaylistSyncMappingEntity mapping = ((PlaylistSyncMappingDao) playlistDaos.syncMappingDao).findByPlaylist(playlistEntity.playlistId);
            PlaylistBundle playlistBundle = new PlaylistBundle();
            // Every list is set to an empty list first, so the later size() logging has a list to
            // work on even before the DAO results are assigned.
            playlistBundle.epgSources = new ArrayList();
            playlistBundle.movieFavorites = new ArrayList();
            playlistBundle.serieFavorites = new ArrayList();
            playlistBundle.channelFavorites = new ArrayList();
            playlistBundle.watchHistory = new ArrayList();
            playlistBundle.episodeProgress = new ArrayList();
            playlistBundle.playlist = playlistEntity;
            playlistBundle.remoteUuid = mapping != null ? mapping.remotePlaylistUuid : null;
            // This replaces the empty list set above; the later null check on epgSources allows
            // for this call returning null.
            playlistBundle.epgSources = ((EpgChannelMatcher) playlistDaos.favoriteStatement).getSourceSpecs(userId, playlistEntity.playlistId, playlistEntity.epgUrl);
            EpisodeProgressDao episodeProgressDao = (EpisodeProgressDao) playlistDaos.resetStatement;
            WatchHistoryDao watchHistoryDao = (WatchHistoryDao) playlistDaos.watchedStatement;
            ChaineFavoriteDao chaineFavoriteDao = (ChaineFavoriteDao) playlistDaos.durationStatement;
            SerieFavoriteDao serieFavoriteDao = (SerieFavoriteDao) playlistDaos.progressStatement;
            MovieFavoriteDao movieFavoriteDao = (MovieFavoriteDao) playlistDaos.updateAdapter;
            // Both branches fill the same five bundle lists and differ only in which DAO query is
            // called.
            if (dirtyOnly) {
                playlistBundle.movieFavorites = movieFavoriteDao.listByUser(userId, playlistEntity.playlistId);
                playlistBundle.serieFavorites = serieFavoriteDao.listByUser(userId, playlistEntity.playlistId);
                playlistBundle.channelFavorites = chaineFavoriteDao.listByUser(userId, playlistEntity.playlistId);
                playlistBundle.watchHistory = watchHistoryDao.getRecentHistory(userId, playlistEntity.playlistId);
                playlistBundle.episodeProgress = episodeProgressDao.listForSerie(userId, playlistEntity.playlistId);
            } else {
                playlistBundle.movieFavorites = movieFavoriteDao.listByPlaylist(userId, playlistEntity.playlistId);
                playlistBundle.serieFavorites = serieFavoriteDao.listByPlaylist(userId, playlistEntity.playlistId);
                playlistBundle.channelFavorites = chaineFavoriteDao.listByPlaylist(userId, playlistEntity.playlistId);
                playlistBundle.watchHistory = watchHistoryDao.getWatchedItems(userId, playlistEntity.playlistId);
                playlistBundle.episodeProgress = episodeProgressDao.listForUser2(userId, playlistEntity.playlistId);
            }
            Log.d("PlaylistSyncSnapshot", "Snapshot playlist id=" + playlistEntity.playlistId + " movies=" + playlistBundle.movieFavorites.size() + " series=" + playlistBundle.serieFavorites.size() + " channels=" + playlistBundle.channelFavorites.size() + " history=" + playlistBundle.watchHistory.size() + " episodes=" + playlistBundle.episodeProgress.size() + " remoteUuid=" + playlistBundle.remoteUuid);
            bundles.add(playlistBundle);
        }
        PlaylistBatch playlistBatch = new PlaylistBatch();
        Log.d("PlaylistSyncPayload", "build() userId=" + userId + " playlists=" + bundles.size() + " dirtyOnly=" + dirtyOnly);
        Iterator bundleIterator = bundles.iterator();
        while (bundleIterator.hasNext()) {
            PlaylistBundle playlistBundle2 = (PlaylistBundle) bundleIterator.next();
            PlaylistPayload playlistPayload = new PlaylistPayload();
            List history = playlistPayload.history;
            List epgSources = playlistPayload.epgSources;
            List favorites = playlistPayload.favorites;
            PlaylistEntity playlistEntity2 = playlistBundle2.playlist;
            playlistPayload.localPlaylistId = playlistEntity2.playlistId;
            playlistPayload.remoteUuid = playlistBundle2.remoteUuid;
            // A null name becomes "Playlist" through orDefault.
            playlistPayload.name = AppPreferences.orDefault(playlistEntity2.name, "Playlist");
            String serverUrl = playlistEntity2.serverUrl;
            playlistPayload.serverUrl = serverUrl;
            String username = playlistEntity2.username;
            playlistPayload.username = username;
            String password = playlistEntity2.password;
            playlistPayload.password = password;
            // Type is chosen in order: serverUrl, username and password all non-blank give "id";
            // otherwise a non-blank serverUrl alone gives "M3U"; otherwise the stored type is
            // used, defaulting to "M3U". For example, a serverUrl with a blank password yields
            // "M3U" whatever the stored type is.
            playlistPayload.type = (AppPreferences.isNotBlank(serverUrl) && AppPreferences.isNotBlank(username) && AppPreferences.isNotBlank(password)) ? "id" : AppPreferences.isNotBlank(serverUrl) ? "M3U" : AppPreferences.orDefault(playlistEntity2.type, "M3U");
            String epgUrl = null;
            if (playlistBundle2.epgSources != null) {
                Iterator sourceIterator = playlistBundle2.epgSources.iterator();
                // Priority counts only the accepted sources, starting at 1. Null entries and blank
                // filters are skipped without using up a number, so sources A, blank, B get
                // priorities 1 and 2.
                int priority = 1;
                while (sourceIterator.hasNext()) {
                    FilterOptions filterOptions = (FilterOptions) sourceIterator.next();
                    if (filterOptions != null && AppPreferences.isNotBlank(filterOptions.filter)) {
                        EpgSource epgSource = new EpgSource();
                        Long sourceId = filterOptions.profileId;
                        epgSource.sourceId = sourceId != null ? String.valueOf(sourceId) : null;
                        epgSource.url = filterOptions.filter;
                        int nextPriority = priority + 1;
                        epgSource.priority = priority;
                        epgSource.enabled = filterOptions.enabled;
                        epgSource.label = filterOptions.query;
                        epgSources.add(epgSource);
                        // epgUrl takes the URL of the first accepted source that is enabled; later
                        // enabled sources do not replace it.
                        if (epgUrl == null && filterOptions.enabled) {
                            epgUrl = filterOptions.filter;
                        }
                        priority = nextPriority;
                    }
                }
            }
            // If no accepted source is enabled, the first accepted source is used even though it
            // is disabled.
            if (!AppPreferences.isNotBlank(epgUrl) && !epgSources.isEmpty()) {
                epgUrl = ((EpgSource) epgSources.get(0)).url;
            }
            // The last fallback is the playlist's own epgUrl, which may also be null or blank.
            if (!AppPreferences.isNotBlank(epgUrl)) {
                epgUrl = playlistEntity2.epgUrl;
            }
            playlistPayload.epgUrl = epgUrl;
            playlistPayload.isActive = playlistEntity2.isActive;
            Date lastUpdateDate = playlistEntity2.lastUpdateDate;
            // A missing lastUpdateDate is sent as 0 rather than left out.
            playlistPayload.lastUpdatedAt = lastUpdateDate != null ? lastUpdateDate.getTime() : 0;
            // Running maximum of updatedAt over every favorite and history entry emitted for this
            // playlist.
            long syncCursor = 0;
            for (MovieFavoriteEntity movieFavoriteEntity : (List<MovieFavoriteEntity>) playlistBundle2.movieFavorites) {
                FavoritePayload favoritePayload = new FavoritePayload();
                favoritePayload.contentId = String.valueOf(movieFavoriteEntity.movieId);
                favoritePayload.contentType = "movie";
                Date addedDate = movieFavoriteEntity.addedDate;
                // A missing addedDate counts as 0.
                long time = addedDate != null ? addedDate.getTime() : 0;
                favoritePayload.addedAt = time;
                long updatedAt = movieFavoriteEntity.updatedAt;
                // An updatedAt of zero or less falls back to the added time. For example,
                // updatedAt 0 with an addedDate at 1,000 ms gives updatedAt 1,000.
                if (updatedAt <= 0) {
                    updatedAt = time;
                }
                favoritePayload.updatedAt = updatedAt;
                favoritePayload.isDeleted = movieFavoriteEntity.isDeleted;
                // sortOrder is the added time, or null when that time is 0. Null sortOrders are
                // later left out of the request map.
                favoritePayload.sortOrder = time > 0 ? Long.valueOf(time) : null;
                favorites.add(favoritePayload);
                syncCursor = Math.max(syncCursor, favoritePayload.updatedAt);
            }
            for (SerieFavoriteEntity serieFavoriteEntity : (List<SerieFavoriteEntity>) playlistBundle2.serieFavorites) {
                FavoritePayload favoritePayload2 = new FavoritePayload();
                favoritePayload2.contentId = String.valueOf(serieFavoriteEntity.serieId);
                favoritePayload2.contentType = "series";
                Date addedDate2 = serieFavoriteEntity.addedDate;
                long time2 = addedDate2 != null ? addedDate2.getTime() : 0;
                favoritePayload2.addedAt = time2;
                long updatedAt2 = serieFavoriteEntity.updatedAt;
                // Same fallback as for movies: a non-positive updatedAt takes the added time.
                if (updatedAt2 <= 0) {
                    updatedAt2 = time2;
                }
                favoritePayload2.updatedAt = updatedAt2;
                favoritePayload2.isDeleted = serieFavoriteEntity.isDeleted;
                // As with movies, sortOrder is null when no added date is known.
                favoritePayload2.sortOrder = time2 > 0 ? Long.valueOf(time2) : null;
                favorites.add(favoritePayload2);
                syncCursor = Math.max(syncCursor, favoritePayload2.updatedAt);
            }
            for (ChaineFavoriteEntity chaineFavoriteEntity : (List<ChaineFavoriteEntity>) playlistBundle2.channelFavorites) {
                FavoritePayload favoritePayload3 = new FavoritePayload();
                favoritePayload3.contentId = String.valueOf(chaineFavoriteEntity.chaineId);
                favoritePayload3.contentType = "tv";
                Date addedDate3 = chaineFavoriteEntity.addedDate;
                long time3 = addedDate3 != null ? addedDate3.getTime() : 0;
                favoritePayload3.addedAt = time3;
                Integer displayOrder = chaineFavoriteEntity.displayOrder;
                favoritePayload3.displayOrder = displayOrder;
                // For channels, a non-null displayOrder takes the place of the added time as
                // sortOrder, so displayOrder 3 gives sortOrder 3. Unlike movies and series,
                // sortOrder is always set here, even when it is 0.
                time3 = displayOrder != null ? displayOrder.longValue() : time3;
                favoritePayload3.sortOrder = time3;
                long updatedAt3 = chaineFavoriteEntity.updatedAt;
                long addedAt3 = favoritePayload3.addedAt;
                // The fallback uses addedAt, which was read before time3 was overwritten, so it is
                // the added time and not the displayOrder.
                if (updatedAt3 <= 0) {
                    updatedAt3 = addedAt3;
                }
                favoritePayload3.updatedAt = updatedAt3;
                favoritePayload3.isDeleted = chaineFavoriteEntity.isDeleted;
                favorites.add(favoritePayload3);
                syncCursor = Math.max(syncCursor, favoritePayload3.updatedAt);
            }
            // Keeps the most recently updated entry per "type:contentId" key.
            HashMap hashMap = new HashMap();
            // Content types are normalized before keying: CHANNEL, LIVE and TV become "tv", MOVIE
            // becomes "movie", and SERIE, SERIES and EPISODE become "series", matched
            // case-insensitively after trimming.
            for (WatchHistoryEntity watchHistoryEntity : (List<WatchHistoryEntity>) playlistBundle2.watchHistory) {
                String rawContentType = AppPreferences.orDefault(watchHistoryEntity.contentType, "");
                String upperCase = rawContentType.trim().toUpperCase(Locale.US);
                String contentType;
                switch (upperCase) {
                    case "CHANNEL":
                    case "LIVE":
                    case "TV":
                        contentType = "tv";
                        break;
                    case "MOVIE":
                        contentType = "movie";
                        break;
                    case "SERIE":
                    case "SERIES":
                    case "EPISODE":
                        contentType = "series";
                        break;
                    default:
                        // Any other type passes through trimmed and lowercased; a null or blank
                        // type ends up empty, and the whole entry is then skipped.
                        contentType = rawContentType.trim().toLowerCase(Locale.US);
                        break;
                }
                if (!contentType.isEmpty()) {
                    String contentId = AppPreferences.orDefault(watchHistoryEntity.contentId, "");
                    String seriesId = null;
                    // Among series-like rows, only a raw type equal to "EPISODE" (ignoring case)
                    // is kept. SERIE and SERIES rows are dropped, and so is an episode that is not
                    // found or has an empty display name, which becomes the seriesId.
                    if ("series".equals(contentType)) {
                        if (!"EPISODE".equalsIgnoreCase(rawContentType)) {
                            continue;
                        } else {
                            EpisodeEntity episode = ((EpisodeDao) appPreferences.episodeDao).findByRemoteId(userId, playlistBundle2.playlist.playlistId, contentId);
                            if (episode == null || episode.getDisplayName().isEmpty()) {
                                continue;
                            } else {
                                seriesId = episode.getDisplayName();
                            }
                        }
                    }
                    // Entries with a null or empty contentId are skipped, after the series lookup
                    // has already run for them.
                    if (!contentId.isEmpty()) {
                        Date watchedAt = watchHistoryEntity.watchedAt;
                        long time4 = watchedAt != null ? watchedAt.getTime() : 0;
                        long updatedAt4 = watchHistoryEntity.updatedAt;
                        if (updatedAt4 <= 0) {
                            updatedAt4 = time4;
                        }
                        String key = StringFormatter.join(contentType, ":", contentId);
                        HistoryPayload historyPayload = (HistoryPayload) hashMap.get(key);
                        // When two rows share a key, the one with the strictly larger updatedAt
                        // wins. On a tie the row seen first stays.
                        if (historyPayload == null || historyPayload.updatedAt < updatedAt4) {
                            HistoryPayload historyPayload2 = new HistoryPayload();
                            historyPayload2.contentId = contentId;
                            historyPayload2.contentType = contentType;
                            historyPayload2.seriesId = seriesId;
                            historyPayload2.watchedAt = time4;
                            historyPayload2.durationWatched = watchHistoryEntity.durationWatched;
                            historyPayload2.totalDuration = watchHistoryEntity.totalDuration;
                            historyPayload2.finished = watchHistoryEntity.isFinished;
                            historyPayload2.updatedAt = updatedAt4;
                            historyPayload2.isDeleted = watchHistoryEntity.isDeleted;
                            hashMap.put(key, historyPayload2);
                        }
                    }
                }
            }
            // Episode progress is merged into the same map as watch history. An episode therefore
            // appears once, taken from whichever source has the newer updatedAt.
            for (EpisodeProgressEntity episodeProgressEntity : (List<EpisodeProgressEntity>) playlistBundle2.episodeProgress) {
                String episodeId = AppPreferences.orDefault(episodeProgressEntity.episodeId, "");
                if (!episodeId.isEmpty()) {
                    EpisodeEntity episode2 = ((EpisodeDao) appPreferences.episodeDao).findByRemoteId(userId, playlistBundle2.playlist.playlistId, episodeId);
                    // Progress rows whose episode is not found, or whose display name is empty,
                    // are dropped. The display name becomes the seriesId.
                    if (episode2 != null && !episode2.getDisplayName().isEmpty()) {
                        String displayName = episode2.getDisplayName();
                        Date lastWatchedDate = episodeProgressEntity.lastWatchedDate;
                        long time5 = lastWatchedDate != null ? lastWatchedDate.getTime() : 0;
                        long updatedAt5 = episodeProgressEntity.updatedAt;
                        if (updatedAt5 <= 0) {
                            updatedAt5 = time5;
                        }
                        // When there is no lastWatchedDate, watchedAt uses updatedAt if that is
                        // positive, else the current clock time. This keeps watchedAt non-zero for
                        // every progress row, unlike watch-history rows, which can send 0.
                        if (time5 == 0) {
                            time5 = updatedAt5 > 0 ? updatedAt5 : System.currentTimeMillis();
                        }
                        // Produces the same "series:<id>" shape that StringFormatter.join is given
                        // for watch-history episodes, so the two sources collide on one key per
                        // episode.
                        String key2 = "series:".concat(episodeId);
                        HistoryPayload historyPayload3 = (HistoryPayload) hashMap.get(key2);
                        if (historyPayload3 == null || historyPayload3.updatedAt < updatedAt5) {
                            HistoryPayload historyPayload4 = new HistoryPayload();
                            historyPayload4.contentId = episodeId;
                            historyPayload4.contentType = "series";
                            historyPayload4.seriesId = displayName;
                            historyPayload4.watchedAt = time5;
                            historyPayload4.durationWatched = episodeProgressEntity.progress;
                            historyPayload4.totalDuration = episodeProgressEntity.duration;
                            historyPayload4.finished = episodeProgressEntity.isWatched;
                            historyPayload4.updatedAt = updatedAt5;
                            historyPayload4.isDeleted = episodeProgressEntity.isDeleted;
                            hashMap.put(key2, historyPayload4);
                        }
                    }
                }
            }
            // History order follows HashMap iteration, so it is not the order of the source rows.
            for (HistoryPayload historyPayload5 : (Collection<HistoryPayload>) hashMap.values()) {
                history.add(historyPayload5);
                syncCursor = Math.max(syncCursor, historyPayload5.updatedAt);
            }
            // A cursor of 0, meaning nothing to emit or only zero timestamps, is sent as null, and
            // the request map then leaves the syncCursor key out.
            playlistPayload.syncCursor = syncCursor > 0 ? Long.valueOf(syncCursor) : null;
            playlistBatch.playlists.add(playlistPayload);
            DebugLogger.appendAndLog(new StringBuilder("build() playlistId=").append(playlistEntity2.playlistId).append(" favorites=").append(favorites.size()).append(" history=").append(history.size()).append(" remoteUuid="), playlistPayload.remoteUuid, "PlaylistSyncPayload");
        }
        // The batch is always returned, even when no payloads were added; it is not null.
        return playlistBatch;
    }
}
