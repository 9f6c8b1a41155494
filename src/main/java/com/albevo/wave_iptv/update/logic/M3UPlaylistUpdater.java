/*
 * Downloads an M3U playlist, parses it into channels, films, series and episodes, and rewrites the
 * stored rows of one user and playlist to match it. Watch progress, custom names, hidden flags and
 * order are carried over from rows already stored. update runs download, parse, then the channel,
 * film and series stages in that order, and finally unused-group cleanup. It checks
 * Callback.shouldContinue between stages and reports progress in rising bands (5, 12, 20–40,
 * 40–60, 60–75). The three syncs share one group cache per update call, so resolveGroup queries
 * once per distinct type and name.
 */
package com.albevo.wave_iptv.update.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.M3UParsingUtils;
import com.albevo.wave_iptv.utils.UrlValidationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

public class M3UPlaylistUpdater {
    private static final String TAG = "M3UPlaylistUpdater";
    /**
     * Number of rows collected before each insertAll call; also the fallback when the constructor
     * is given a batch size of zero or less.
     */
    private static final int DEFAULT_BATCH_SIZE = 1000;
    /**
     * Redirect hops followed per connection: the loop makes up to MAX_REDIRECTS + 1 requests, so
     * five redirects followed by a normal response succeed, while a sixth redirect throws.
     */
    private static final int MAX_REDIRECTS = 5;
    /**
     * Applied as both the connect and the read timeout, set afresh on each redirect hop, so a slow
     * download only fails when a single connect or read waits this long.
     */
    private static final int CONNECTION_TIMEOUT_MS = 5000;
    private final Context context;
    private final AppDatabase db;
    private final GroupDao groupDao;
    private final FilmDao filmDao;
    private final SerieDao serieDao;
    private final EpisodeDao episodeDao;
    private final ChaineTVDao chaineTVDao;
    private final long userId;
    private final long playlistId;
    private final boolean keepFavorites;
    /**
     * Always positive, because the constructor replaces zero or negative values.
     */
    private final int batchSize;

    public M3UPlaylistUpdater(Context context, AppDatabase db, long userId, long playlistId, boolean keepFavorites) {
        this(context, db, userId, playlistId, keepFavorites, DEFAULT_BATCH_SIZE);
    }

    /**
     * The DAOs are fetched from db once here and reused for the whole run; a batchSize of 0 or
     * below becomes 1000.
     */
    public M3UPlaylistUpdater(Context context, AppDatabase db, long userId, long playlistId, boolean keepFavorites, int batchSize) {
        this.context = context;
        this.db = db;
        this.groupDao = db.groupDao();
        this.filmDao = db.filmDao();
        this.serieDao = db.serieDao();
        this.episodeDao = db.episodeDao();
        this.chaineTVDao = db.chaineTVDao();
        this.userId = userId;
        this.playlistId = playlistId;
        this.keepFavorites = keepFavorites;
        this.batchSize = batchSize > 0 ? batchSize : DEFAULT_BATCH_SIZE;
    }

    /**
     * Returns true only after every selected stage and the cleanup step have run. Failures and
     * cancellations detected between stages report through onComplete(false, ...). When a stage
     * itself stops on cancellation, update returns false without a further onComplete call.
     */
    public boolean update(String playlistUrl, UpdateOptions options, Callback callback) {
        // A null or empty URL fails before any network access.
        if (TextUtils.isEmpty(playlistUrl)) {
            callback.onComplete(false, context.getString(R.string.update_error_invalid_playlist));
            return false;
        }
        try {
            callback.onStatus(context.getString(R.string.text_traitement_du_fichier_m3u), 5);
            // Null means the download was cancelled mid-read; network errors are thrown instead
            // and reach the outer catch.
            String content = downloadM3uContent(playlistUrl, callback);
            if (content == null) {
                callback.onComplete(false, context.getString(R.string.error_m3u_processing));
                return false;
            }
            if (!callback.shouldContinue()) {
                callback.onComplete(false, context.getString(R.string.update_cancelled));
                return false;
            }

            callback.onStatus(context.getString(R.string.update_films_preparation), 12);
            M3UParsingUtils.M3UParseResult result = M3UParsingUtils.parseM3UContent(content, userId, playlistId);
            // Shared group cache for all three syncs. Keys combine the group type and the trimmed
            // group name.
            Map<String, GroupEntity> createdGroups = new HashMap<>();

            // A stage is skipped when its option is off or the parse produced nothing of that
            // kind, so an empty list leaves the stored rows untouched rather than deleting them
            // all.
            if (options.updateChannels && !result.channels.items.isEmpty()) {
                if (!syncChannels(result.channels.items, createdGroups, callback)) {
                    return false;
                }
            }
            if (!callback.shouldContinue()) {
                callback.onComplete(false, context.getString(R.string.update_cancelled));
                return false;
            }

            if (options.updateFilms && !result.films.items.isEmpty()) {
                if (!syncFilms(result.films.items, createdGroups, callback)) {
                    return false;
                }
            }
            if (!callback.shouldContinue()) {
                callback.onComplete(false, context.getString(R.string.update_cancelled));
                return false;
            }

            // Series run if either series or episodes were parsed, since episodes are synced
            // inside the same stage.
            if (options.updateSeries && (!result.series.items.isEmpty() || !result.episodes.items.isEmpty())) {
                if (!syncSeries(result.series.items, result.episodes.items, createdGroups, callback)) {
                    return false;
                }
            }
            if (!callback.shouldContinue()) {
                callback.onComplete(false, context.getString(R.string.update_cancelled));
                return false;
            }

            // Remove groups that are no longer used
            try {
                // Runs last, after every stage has reassigned group ids; a failure here is only
                // logged and the update still reports success.
                groupDao.deleteUnusedGroupsForPlaylist(userId, playlistId);
            } catch (Exception e) {
                Log.w(TAG, "deleteUnusedGroupsForPlaylist failed", e);
            }

            callback.onComplete(true, context.getString(R.string.update_completed_success));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "M3U update failed", e);
            // The exception's own message is shown when it has one, such as the "HTTP 404 for ..."
            // text thrown by openConnectionWithTimeout; the generic string covers exceptions
            // without a message.
            callback.onComplete(false, e.getMessage() != null ? e.getMessage() : context.getString(R.string.update_error_critical));
            return false;
        }
    }

    /**
     * Loads existing channels with one query per id, then resolves each incoming channel to a LIVE
     * group and merges it with stored customizations. Channels are upserted in batches, and ids
     * stored before but absent now are deleted at the end. Progress moves from 20 to 40.
     */
    private boolean syncChannels(List<ChaineTVEntity> channels, Map<String, GroupEntity> groups, Callback callback) {
        callback.onStatus(context.getString(R.string.update_channels_preparation), 20);
        List<Integer> existingIds = chaineTVDao.listRangeByPair(userId, playlistId);
        Map<Integer, ChaineTVEntity> existingMap = new HashMap<>();
        for (Integer id : existingIds) {
            ChaineTVEntity existing = chaineTVDao.findByNumberAndIds(id, userId, playlistId);
            if (existing != null) {
                existingMap.put(id, existing);
            }
        }
        List<Integer> incomingIds = new ArrayList<>();
        List<ChaineTVEntity> batch = new ArrayList<>(batchSize);
        int processed = 0;
        for (ChaineTVEntity entity : channels) {
            if (!callback.shouldContinue()) {
                return false;
            }
            GroupEntity group = resolveGroup(entity.groupe, "LIVE", groups);
            if (group != null) {
                entity.groupId = group.getId();
                entity.setCategoryId(group.getCategoryId());
                entity.originalOrder = group.getOrder();
            }
            entity.userId = userId;
            entity.playlistId = playlistId;

            // Matching is by the parsed id, so a channel keeps its customizations only if the
            // parser gives it the same id as before.
            ChaineTVEntity existing = existingMap.get(entity.getId());
            if (existing != null) {
                // Preserve user customizations
                entity.setCustomName(existing.getCustomName());
                entity.setHidden(existing.isHidden());
                entity.displayOrder = existing.displayOrder;
                // Overwrites the group order set above, so a stored channel keeps its earlier
                // position even if its group's order changed.
                entity.originalOrder = existing.originalOrder;
                // The same values under the names the chaines_tv insert binds (customName,
                // isHidden and displayOrder columns).
                entity.setEpgName(existing.getCustomName());
                entity.visible = existing.isHidden();
                entity.sourceOrder = existing.displayOrder;
            }
            // The chaines_tv insert (EntityInsertAdapter) binds the names the onboarding import
            // fills: playlistId is the userId column, position playlistId, dbId groupId, tvgLogo
            // urlStream and streamUrl category_id.
            entity.playlistId = userId;
            entity.position = playlistId;
            entity.dbId = entity.groupId;
            entity.tvgLogo = entity.getStreamUrl();
            entity.setStreamUrl(entity.getCategoryId());
            batch.add(entity);
            incomingIds.add(entity.getId());
            processed++;
            // Full batches are flushed here; the final partial batch is written after the loop.
            if (batch.size() >= batchSize) {
                chaineTVDao.insertAll(batch);
                batch.clear();
                // Integer math: 2500 channels in batches of 1000 report 20 + 8 = 28, then 20 + 16
                // = 36; the min keeps the value inside the 20–40 band.
                callback.onStatus(context.getString(R.string.update_channels_preparation), 20 + Math.min(20, (processed * 20) / channels.size()));
            }
        }
        if (!batch.isEmpty()) {
            chaineTVDao.insertAll(batch);
        }
        // Stored ids minus incoming ids, e.g. stored {1, 2, 3} and incoming [2, 3, 4] delete only
        // 1; duplicate incoming ids do no harm since the difference works on a set.
        Set<Integer> removed = new HashSet<>(existingMap.keySet());
        removed.removeAll(incomingIds);
        if (!removed.isEmpty()) {
            chaineTVDao.deleteInBatches(userId, playlistId, new ArrayList<>(removed));
        }
        callback.onStatus(context.getString(R.string.update_channels_completed), 40);
        return true;
    }

    /**
     * Follows the same merge-and-batch pattern as syncChannels, using VOD groups. Existing films
     * come from a single findByPlaylist query, and only progress, duration and the watched flag
     * are carried over. Progress runs from 40 to 55, then 60 when done.
     */
    private boolean syncFilms(List<FilmEntity> films, Map<String, GroupEntity> groups, Callback callback) {
        callback.onStatus(context.getString(R.string.update_films_preparation), 40);
        Map<Integer, FilmEntity> existingMap = new HashMap<>();
        for (FilmEntity existing : db.filmDao().findByPlaylist(userId, playlistId)) {
            existingMap.put(existing.getId(), existing);
        }
        List<Integer> incomingIds = new ArrayList<>();
        List<FilmEntity> batch = new ArrayList<>(batchSize);
        int processed = 0;
        for (FilmEntity entity : films) {
            if (!callback.shouldContinue()) {
                return false;
            }
            GroupEntity group = resolveGroup(entity.getGroupe(), "VOD", groups);
            if (group != null) {
                entity.groupId = group.getId();
                entity.setCategoryId(group.getCategoryId());
                entity.setGroupOrder(group.getOrder());
            }
            entity.setUserId(userId);
            entity.setPlaylistId(playlistId);
            FilmEntity existing = existingMap.get(entity.getId());
            if (existing != null) {
                entity.setFilmProgress(existing.getFilmProgress());
                entity.setFilmDuration(existing.getFilmDuration());
                entity.setWatched(existing.isWatched());
            }
            batch.add(entity);
            incomingIds.add(entity.getId());
            processed++;
            if (batch.size() >= batchSize) {
                filmDao.insertAll(batch);
                batch.clear();
                // The band here is 15 points: 3000 films in batches of 1000 report 45, 50 and 55.
                callback.onStatus(context.getString(R.string.update_films_preparation), 40 + Math.min(15, (processed * 15) / films.size()));
            }
        }
        if (!batch.isEmpty()) {
            filmDao.insertAll(batch);
        }
        Set<Integer> removed = new HashSet<>(existingMap.keySet());
        removed.removeAll(incomingIds);
        if (!removed.isEmpty()) {
            // Ids are widened from Integer to Long to build the ArrayList<Long> passed to
            // updateInChunks, which receives the stale films in place of a delete call.
            ArrayList<Long> removedIds = new ArrayList<>();
            for (Integer id : removed) {
                removedIds.add(id.longValue());
            }
            filmDao.updateInChunks(userId, playlistId, removedIds);
        }
        callback.onStatus(context.getString(R.string.update_films_completed), 60);
        return true;
    }

    /**
     * Merges and upserts series like films, against SERIE groups, then removes stale series and
     * replaces episodes series by series. Existing series are loaded with one query per id.
     * Progress runs from 60 to 75.
     */
    private boolean syncSeries(List<SerieEntity> series, List<EpisodeEntity> episodes, Map<String, GroupEntity> groups, Callback callback) {
        callback.onStatus(context.getString(R.string.update_series_analysis), 60);
        List<Integer> existingSeriesIds = serieDao.getAllIdsForPlaylist(userId, playlistId);
        Map<Integer, SerieEntity> existingSeriesMap = new HashMap<>();
        for (Integer id : existingSeriesIds) {
            SerieEntity serie = serieDao.getSerieById(userId, playlistId, id);
            if (serie != null) {
                existingSeriesMap.put(id, serie);
            }
        }

        Map<String, List<EpisodeEntity>> episodesBySerie = new HashMap<>();
        for (EpisodeEntity episode : episodes) {
            // Groups parsed episodes by their series key string; HashMap iteration means series
            // are later processed in no fixed order.
            episodesBySerie.computeIfAbsent(episode.getSerie_id(), k -> new ArrayList<>()).add(episode);
        }

        List<Integer> incomingSeriesIds = new ArrayList<>();
        List<SerieEntity> batch = new ArrayList<>(batchSize);
        int processed = 0;
        for (SerieEntity serie : series) {
            if (!callback.shouldContinue()) {
                return false;
            }
            GroupEntity group = resolveGroup(serie.groupe, "SERIE", groups);
            if (group != null) {
                serie.groupId = group.getId();
                serie.setCategoryId(group.getCategoryId());
                serie.setGroupOrder(group.getOrder());
            }
            serie.userId = userId;
            serie.playlistId = playlistId;

            // Only episode progress, duration and the watched flag are copied; every other field
            // takes the parsed value.
            SerieEntity existing = existingSeriesMap.get(serie.getId());
            if (existing != null) {
                serie.setEpisodeProgress(existing.getEpisodeProgress());
                serie.setEpisodeDuration(existing.getEpisodeDuration());
                serie.setWatched(existing.isWatched());
            }
            // The series insert binds dateSortie, acteurs and realisateur without a null check and the
            // search card reads nomSerie: the onboarding's normaliser fills them as the other series
            // writers do, given the first commit's names it reads the rest from.
            serie.name = serie.nom;
            serie.url = serie.urlStream;
            serie.cover = serie.logoUrl;
            serie.category = serie.groupe;
            serie.backdrop = serie.getBackdropUrl();
            app.util.M3uParsingUtils.normalizeSeries(serie);
            batch.add(serie);
            incomingSeriesIds.add(serie.getId());
            processed++;
            if (batch.size() >= batchSize) {
                serieDao.insertAll(batch);
                batch.clear();
                callback.onStatus(context.getString(R.string.update_series_analysis), 60 + Math.min(15, (processed * 15) / series.size()));
            }
        }
        if (!batch.isEmpty()) {
            serieDao.insertAll(batch);
        }

        Set<Integer> removedSeries = new HashSet<>(existingSeriesMap.keySet());
        removedSeries.removeAll(incomingSeriesIds);
        if (!removedSeries.isEmpty()) {
            // Removal happens after all inserts, so a series that is still in the playlist is
            // never deleted and re-added.
            serieDao.removeDeletedSeriesForPlaylist(userId, playlistId, new ArrayList<>(removedSeries));
        }

        // Sync episodes per serie
        if (episodesBySerie.isEmpty()) {
            // With no parsed episodes the early exit reports the same final 75 as the full path.
            callback.onStatus(context.getString(R.string.update_series_completed), 75);
            return true;
        }

        // Only series keys that appear among the parsed episodes reach deleteOne and insertAll
        // below.
        for (Map.Entry<String, List<EpisodeEntity>> entry : episodesBySerie.entrySet()) {
            if (!callback.shouldContinue()) {
                return false;
            }
            String serieId = entry.getKey();
            List<EpisodeEntity> serieEpisodes = entry.getValue();

            Map<String, EpisodeEntity> existingEpisodeMap = new HashMap<>();
            // Read before deleteOne below, so the progress copied into the new episodes comes from
            // the rows as they were before this update.
            List<EpisodeEntity> existingEpisodes = episodeDao.findForPlaylist(userId, playlistId, serieId);
            for (EpisodeEntity episode : existingEpisodes) {
                existingEpisodeMap.put(episode.getId(), episode);
            }

            ArrayList<EpisodeEntity> episodesToInsert = new ArrayList<>(serieEpisodes.size());
            for (EpisodeEntity episode : serieEpisodes) {
                episode.setUserId(userId);
                episode.setPlaylistId(playlistId);
                EpisodeEntity existingEpisode = existingEpisodeMap.get(episode.getId());
                if (existingEpisode != null) {
                    episode.setEpisodeProgress(existingEpisode.getEpisodeProgress());
                    episode.setEpisodeDuration(existingEpisode.getEpisodeDuration());
                    episode.setWatched(existingEpisode.isWatched());
                }
                episodesToInsert.add(episode);
            }

            // Runs before the merged list for this series key is inserted; the carried-over state
            // already lives in episodesToInsert.
            episodeDao.deleteOne(userId, playlistId, serieId);
            if (!episodesToInsert.isEmpty()) {
                episodeDao.insertAll(episodesToInsert);
            }
        }

        callback.onStatus(context.getString(R.string.update_series_completed), 75);
        return true;
    }

    /**
     * Maps a raw group name to a GroupEntity: null or blank names become the default-other group,
     * and results are cached under "type|name", e.g. "VOD|Action". On a cache miss the name is
     * lowercased and its spaces underscored, so "Sci Fi" becomes "sci_fi", before buildCategoryId
     * combines it with the "m3u_" prefix. If the DAO returns null, the default group of that type
     * is used instead.
     */
    private GroupEntity resolveGroup(String groupName, String type, Map<String, GroupEntity> cache) {
        String name = groupName != null && !groupName.trim().isEmpty() ? groupName.trim() : context.getString(R.string.default_other_group);
        String cacheKey = type + "|" + name;
        GroupEntity cached = cache.get(cacheKey);
        if (cached != null) {
            return cached;
        }
        // Locale.US keeps lowercasing independent of the device locale, so a name with "I" gives
        // the same id on a Turkish-locale device; only spaces are replaced, other characters pass
        // through.
        String safeId = name.toLowerCase(Locale.US).replace(' ', '_');
        String categoryId = com.albevo.wave_iptv.onboarding.slides.MessageFormatKt.buildCategoryId("m3u_", safeId);
        GroupEntity entity = groupDao.findOrCreateGroup(playlistId, categoryId, name, type, userId);
        if (entity == null) {
            entity = findOrCreateDefaultGroup(type);
        }
        // Only non-null results are cached, so a failed lookup is retried for the next item with
        // that name.
        if (entity != null) {
            cache.put(cacheKey, entity);
        }
        return entity;
    }

    /**
     * Looks up the default-other group by its original name and type. If it is absent, one is
     * inserted with order 9999 and a category id such as "default_vod" for type VOD. The entity is
     * returned even when insertGroup reports no positive id, in which case its id is not set from
     * the insert.
     */
    private GroupEntity findOrCreateDefaultGroup(String type) {
        String defaultGroupName = context.getString(R.string.default_other_group);
        GroupEntity existing = groupDao.findByOriginalName(playlistId, defaultGroupName, type);
        if (existing != null) {
            return existing;
        }
        GroupEntity entity = new GroupEntity();
        entity.setPlaylistId(playlistId);
        entity.setOriginalName(defaultGroupName);
        entity.setCustomName(defaultGroupName);
        entity.setCategoryId("default_" + type.toLowerCase(Locale.US));
        entity.setOrder(9999);
        entity.setVisible(true);
        entity.setAddedOn(new Date());
        entity.setType(type);
        entity.userId = userId;
        long groupId = groupDao.insertGroup(entity);
        if (groupId > 0) {
            entity.setId(groupId);
        }
        return entity;
    }

    private String downloadM3uContent(String originalUrl, Callback callback) throws IOException {
        String url = originalUrl;
        boolean httpsRetried = false;
        IOException lastException = null;
        for (int attempt = 0; attempt <= 1; attempt++) {
            try {
                URL connectUrl = new URL(url);
                StringBuilder builder = new StringBuilder();
                // InputStreamReader without a charset decodes with the platform default, UTF-8 on
                // Android; try-with-resources closes the stream, including any gzip wrapper, on
                // every exit.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(openConnectionWithTimeout(connectUrl)))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Cancellation is polled per line, so a large playlist stops promptly;
                        // returning null here also skips the retry.
                        if (!callback.shouldContinue()) {
                            return null;
                        }
                        builder.append(line).append('\n');
                    }
                }
                return builder.toString();
            } catch (IOException e) {
                lastException = e;
                Log.w(TAG, "M3U download failed (attempt=" + attempt + ")", e);
                // httpsRetried makes the fallback a one-time step; any other failure ends the loop
                // at the break.
                if (!httpsRetried && url.startsWith("https://")) {
                    String fallback = UrlValidationUtils.applyHttpsFallback(url);
                    if (!TextUtils.equals(fallback, url)) {
                        httpsRetried = true;
                        url = fallback;
                        continue;
                    }
                }
                break;
            }
        }
        if (lastException != null) {
            throw lastException;
        }
        return null;
    }

    /**
     * Opens a stream with manual redirect handling, so every hop gets the same timeouts and
     * headers. Redirects between http and https are followed, which HttpURLConnection does not do
     * on its own. A 3xx with a Location hops again, 4xx and 5xx throw, and any other status
     * returns the body.
     */
    private InputStream openConnectionWithTimeout(URL url) throws IOException {
        URL currentUrl = url;
        for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
            URLConnection connection = currentUrl.openConnection();
            connection.setConnectTimeout(CONNECTION_TIMEOUT_MS);
            connection.setReadTimeout(CONNECTION_TIMEOUT_MS);
            connection.setRequestProperty("User-Agent", "WaveIPTV/AutoUpdate");
            // Gzip is requested, so a gzip-encoded HTTP response is decoded before it is handed
            // over.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setInstanceFollowRedirects(false);
                int status = httpConnection.getResponseCode();
                if (status >= 300 && status < 400) {
                    String location = httpConnection.getHeaderField("Location");
                    httpConnection.disconnect();
                    if (TextUtils.isEmpty(location)) {
                        throw new IOException("Redirect without location for " + currentUrl);
                    }
                    // A relative Location such as "/list.m3u" is resolved against the current
                    // URL's scheme and host.
                    currentUrl = new URL(currentUrl, location);
                    continue;
                }
                if (status >= 400) {
                    httpConnection.disconnect();
                    throw new IOException("HTTP " + status + " for " + currentUrl);
                }
                // Only a response whose Content-Encoding is gzip is unwrapped; any other encoding
                // is returned raw.
                if ("gzip".equalsIgnoreCase(httpConnection.getContentEncoding())) {
                    return new GZIPInputStream(httpConnection.getInputStream());
                }
                return httpConnection.getInputStream();
            }
            // Non-HTTP connections, such as file URLs, skip the status and redirect checks.
            return connection.getInputStream();
        }
        // Reached only after MAX_REDIRECTS + 1 consecutive redirect responses.
        throw new IOException("Too many redirects for " + url);
    }

    /**
     * Selects which stages update runs; with all three false, update only downloads, parses and
     * cleans up groups.
     */
    public static class UpdateOptions {
        public final boolean updateFilms;
        public final boolean updateSeries;
        public final boolean updateChannels;

        public UpdateOptions(boolean updateFilms, boolean updateSeries, boolean updateChannels) {
            this.updateFilms = updateFilms;
            this.updateSeries = updateSeries;
            this.updateChannels = updateChannels;
        }

    }

    /**
     * shouldContinue is polled on every downloaded line, every parsed item and between stages;
     * onStatus progress values lie within 0–100 and never decrease during a run.
     */
    public interface Callback {
        void onStatus(String message, int progress);
        void onComplete(boolean success, String message);

        boolean shouldContinue();
    }
}
