/*
 * Imports live channels, films, series and a programme guide from the provider API into the app
 * database for one user and playlist, and reports progress and honours cancellation through
 * Callback. Each content pass maps category ids to names and loads the stored content hashes, as a
 * full map or, above 20000 rows, a read-through LRU wrapper. It then walks server items in
 * batches: it finds or creates a group per category, compares each item's hash with the stored
 * one, queues inserts, updates and new hashes, and writes them in transactions. After a full pass,
 * rows whose ids the server no longer lists are deleted and their hashes purged. The guide pass
 * downloads XML to a per-playlist cache file, parses it inside a window of seven days either side
 * of now, and hands 2000-programme chunks to the database executor with at most three pending, so
 * an interrupted run can resume from a programme count.
 */
package com.albevo.wave_iptv.update.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import app.api.IptvApi;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.managers.SessionManager;
import com.albevo.wave_iptv.utils.DateUtils;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;



import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.utils.ContentHashCalculator;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import com.albevo.wave_iptv.utils.NameNormalizationUtils;
import java.util.HashSet;
import java.util.TimeZone;
import text.GroupKeyBuilder;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.update.model.EPGProcessingResult;
import com.albevo.wave_iptv.update.model.EPGProgressCallback;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.GZIPInputStream;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import android.util.LruCache;
import java.util.Collection;

/**
 * Logique de mise à jour Xtream sans coupler la logique métier à Android Service.
 */
public final class UpdateServiceLogic {

    /**
     * Hooks that the update methods call back into. shouldContinue is polled before and inside
     * every loop; once it returns false the content passes return false and the guide pass returns
     * an interrupted or early result. onStatus receives a message and a percentage. Films send 0
     * to 25 from the pass itself and 15 to 65 from batch progress, series 30 to 60 and 35 to 65,
     * channels 50 to 80, and the guide 80 up to 100.
     */
    public interface Callback {
        boolean shouldContinue();

        void onStatus(String statusMessage, int progressPercent);

        void onComplete(boolean success, String message);
    }

    private static final String TAG = "UpdateServiceLogic";

    private final Context context;
    private final AppDatabase db;
    private final IptvApi api;
    private final SessionManager sessionManager;
    /**
     * Owner written into every entity, group and hash built here; the stored-data queries filter
     * on it together with activePlaylistId.
     */
    private final long activeUserId;
    /**
     * Playlist being updated. Besides scoping the queries, it names the guide cache file and both
     * of its preference keys, so two playlists never share a cached download.
     */
    private final long activePlaylistId;
    /** The saved guide source being read, or null for the playlist's own guide. */
    private String epgSourceUrl;
    /**
     * Runs the asynchronous guide-chunk inserts. When none is injected, the constructor creates a
     * fixed pool of two threads, so two chunks may insert at once; insertEpgBatchWithRetry absorbs
     * the resulting lock contention by retrying.
     */
    private final ExecutorService dbExecutor;
    private static final int MAX_EPG_REDIRECTS = 5;
    /**
     * Six hours in milliseconds, 6 × 60 × 60 × 1000 = 21,600,000. A cached guide download older
     * than this is not reused when a run resumes.
     */
    private static final long EPG_CACHE_MAX_AGE_MS = 6 * 60 * 60 * 1000L;
    /**
     * SharedPreferences file that holds, for each playlist, the valid flag and the download
     * timestamp of the cached guide file.
     */
    private static final String EPG_CACHE_PREFS = "EPGCachePrefs";
    /**
     * Subdirectory of the app cache directory that holds both the temporary download and the
     * per-playlist cached guide file.
     */
    private static final String EPG_CACHE_DIR = "epg_cache";

    /**
     * The api may be null only for the guide pass, which checks it before falling back to
     * api.fetchEpg. The channel, film and series passes call it directly to fetch categories and
     * items, so they need a non-null api.
     */
    public UpdateServiceLogic(
            @NonNull Context context,
            @NonNull AppDatabase db,
            @Nullable IptvApi api,
            @NonNull SessionManager sessionManager,
            long activeUserId,
            long activePlaylistId,
            @Nullable ExecutorService dbExecutor
    ) {
        this.context = context;
        this.db = db;
        this.api = api;
        this.sessionManager = sessionManager;
        this.activeUserId = activeUserId;
        this.activePlaylistId = activePlaylistId;
        // Utiliser l'executor injecté, sinon un pool par défaut
        this.dbExecutor = dbExecutor != null ? dbExecutor : Executors.newFixedThreadPool(2);
        Log.d(TAG, new StringBuilder("✅ UpdateServiceLogic créé - userId=").append(activeUserId)
                        .append(", playlistId=").append(activePlaylistId).append(", dbExecutor=")
                        .append(dbExecutor != null ? "injected" : "default").toString());
    }

    /**
     * Deletes this playlist's stored guide rows that are older than seven days, before the update
     * adds new ones. The cutoff is taken in the device's default time zone. Any exception is
     * logged and swallowed, so a failed cleanup never stops the guide update.
     */
    private void cleanupOldEPG() {
        // Supprimer les programmes EPG périmés (>7 jours jusqu'à maintenant)
        try {
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms is subtracted from the current time.
            long nowMillis = System.currentTimeMillis();
            long sevenDaysAgoMillis = nowMillis - (7L * 24 * 60 * 60 * 1000); // 7 jours
            Calendar cutoff = Calendar.getInstance();
            cutoff.setTimeInMillis(sevenDaysAgoMillis);
            // Calendar months start at 0, hence the +1. Every field is zero-padded, so for a
            // four-digit year the text is 14 digits, the same shape as the start of an XMLTV
            // timestamp, and two such strings compare in time order character by character.
            String cutoffDate = String.format("%04d%02d%02d%02d%02d%02d",
                cutoff.get(Calendar.YEAR),
                cutoff.get(Calendar.MONTH) + 1,
                cutoff.get(Calendar.DAY_OF_MONTH),
                cutoff.get(Calendar.HOUR_OF_DAY),
                cutoff.get(Calendar.MINUTE),
                cutoff.get(Calendar.SECOND)
            );
            // Format: YYYYMMDDHHMMSS - supprimer les programmes < (aujourd'hui - 7 jours)
            db.epgDao().deleteOldPrograms(activePlaylistId, cutoffDate);
            Log.d(TAG, "✅ EPG cleanup: programmes < " + cutoffDate + " supprimés (>7j)");
        } catch (Exception e) {
            Log.w(TAG, "⚠️ Erreur cleanup EPG ancien - continuons sans", e);
        }
    }

    /**
     * Reads category_id as text, so a numeric 12 becomes "12". A missing key gives null through
     * optString's fallback. A JSON null comes back as the text null and is caught by the second
     * test, and blank values are rejected as well. Every caller treats a null result as no
     * category: the batch methods skip that item's group and save steps, and the entity builders
     * store an empty string.
     */
    @Nullable
    private static String extractCategoryId(@Nullable JSONObject item) {
        if (item == null) {
            return null;
        }

        String value = item.optString("category_id", null);
        if (value == null) {
            return null;
        }

        String sanitized = value.trim();
        if (sanitized.isEmpty() || "null".equalsIgnoreCase(sanitized)) {
            return null;
        }

        return sanitized;
    }

    /**
     * Builds a channel row from one live-stream object. stream_id is read with getInt, which
     * throws JSONException when the key is missing or not a number; processChannelBatch catches
     * that for each item. categoryMap supplies only the human label stored in groupe, and each
     * text column is forced to a non-null value before the row is returned.
     */
    private ChaineTVEntity createChannelFromJson(
            JSONObject obj,
            Map<String, String> categoryMap,
            long activeUserId,
            long activePlaylistId,
            @Nullable Long linkedGroupId,
            int fallbackIndex
    ) throws JSONException {
        ChaineTVEntity channel = new ChaineTVEntity();

        // Données de base
        channel.setId(obj.getInt("stream_id"));
        channel.userId = activeUserId;
        channel.playlistId = activePlaylistId;
        String name = obj.optString("name", "");
        channel.setNom(name != null ? name : "");

        // The URL build is timed, and calls taking 10 ms or more are logged as a warning. Any
        // failure, including a null api, leaves an empty stream URL instead of dropping the
        // channel.
        try {
            long t0 = android.os.SystemClock.elapsedRealtimeNanos();
            String url = api.buildLiveStreamUrl(obj.getInt("stream_id"));
            long t1 = android.os.SystemClock.elapsedRealtimeNanos();
            long costMs = (t1 - t0) / 1_000_000L;
            if (costMs >= 10) {
                Log.w(TAG, "⚠️ getLiveStreamUrl cost: " + costMs + "ms (id=" + obj.getInt("stream_id") + ")");
            }
            channel.setUrlStream(url != null ? url : "");
        } catch (Exception e) {
            channel.setUrlStream("");
        }

        // Logo
        String logoUrl = obj.optString("stream_icon", "");
        channel.setLogoUrl(logoUrl != null ? logoUrl : "");
        String tvgId = obj.optString("epg_channel_id", "");
        channel.setTvgId(tvgId != null ? tvgId : "");
        String stringId = extractCategoryId(obj);
        channel.setCategoryId(stringId != null ? stringId : "");

        // - Attach channel to resolved group ID
        // - Resolve a human category label
        if (linkedGroupId != null) {
            channel.groupId = linkedGroupId;
        } else {
            channel.groupId = null;
        }

        // Label lookup: with category_id "7" and a map holding "7" → "Sports" the label is Sports.
        // An id missing from the map, a blank name, or no category at all gives "Autres".
        String categoryName = null;
        if (categoryMap != null && stringId != null && !stringId.isEmpty()) {
            categoryName = categoryMap.get(stringId);
        }
        channel.groupe = (categoryName != null && !categoryName.trim().isEmpty())
                ? categoryName
                : "Autres";

        // TV Catch-up
        channel.setTvArchive(obj.optInt("tv_archive", 0));
        channel.setTvArchiveDuration(obj.optInt("tv_archive_duration", 0));

        // The date comes from added, and from last_modified only when added parses to 0.
        // createFilmFromJson uses the same order, while createSerieFromJson tries last_modified
        // first.
        int added = DateUtils.parseToEpochSeconds(obj.optString("added", ""));
        if (added == 0)
            added = DateUtils.parseToEpochSeconds(obj.optString("last_modified", ""));

        channel.setDateAjout(added);
        // finalise
        if (channel.getNom() == null) channel.setNom("");
        // Final pass ensuring none of these text columns is null, whatever the setters above were
        // given.
        if (channel.streamUrl == null) channel.setUrlStream("");
        if (channel.getLogoUrl() == null) channel.setLogoUrl("");
        if (channel.getTvgId() == null) channel.setTvgId("");
        if (channel.getCategoryId() == null) channel.setCategoryId("");
        return channel;
    }

    /**
     * Builds a film row from one VOD stream object, keyed by stream_id (getInt throws when it is
     * absent). Unlike channels, it reads the resolved group from the database to copy its order,
     * so each changed film costs one group query. With no group id, or a group that is not found,
     * the order is 9999.
     */
    private FilmEntity createFilmFromJson(
            JSONObject obj,
            Map<String, String> categoryMap,
            long activeUserId,
            long activePlaylistId,
            @Nullable Long resolvedGroupId
    ) throws JSONException {
        FilmEntity film = new FilmEntity();

        film.setId(obj.getInt("stream_id"));
        film.setUserId(activeUserId);
        film.setPlaylistId(activePlaylistId);
        String name = obj.optString("name", "");
        film.setNom(name != null ? name : "");
        film.setDescription(obj.optString("description", ""));

        try {
            long t0 = android.os.SystemClock.elapsedRealtimeNanos();
            // The VOD URL takes the container extension, which is also stored on the row further
            // down. A failed build, including one caused by a null api, gives an empty URL.
            String url = api.buildVodStreamUrl(obj.getInt("stream_id"), obj.optString("container_extension", ""));
            long t1 = android.os.SystemClock.elapsedRealtimeNanos();
            long costMs = (t1 - t0) / 1_000_000L;
            if (costMs >= 10) {
                Log.w(TAG, "⚠️ getVodStreamUrl cost: " + costMs + "ms (id=" + obj.getInt("stream_id") + ")");
            }
            film.setUrlStream(url != null ? url : "");
        } catch (Exception e) {
            film.setUrlStream("");
        }

        String logoUrl = obj.optString("stream_icon", "");
        film.setLogoUrl(logoUrl != null ? logoUrl : "");
        // rating is kept as text, "0" when the key is missing.
        film.setNote(obj.optString("rating", "0"));

        String category = extractCategoryId(obj);
        film.setCategoryId(category != null ? category : "");

        // Ordre du groupe lu en base, 9999 par défaut
        if (resolvedGroupId != null) {
            GroupEntity group = db.groupDao().getGroupById(resolvedGroupId);
            film.setGroupOrder(group != null ? group.getOrder() : 9999);
        } else {
            film.setGroupOrder(9999);
        }

        int added = DateUtils.parseToEpochSeconds(obj.optString("added", ""));
        if (added == 0)
            added = DateUtils.parseToEpochSeconds(obj.optString("last_modified", ""));

        film.setDateAjout(added);
        film.setExtension(obj.optString("container_extension", ""));
        film.groupId = resolvedGroupId;
        // finalise
        if (film.getNom() == null) film.setNom("");
        if (film.getUrlStream() == null) film.setUrlStream("");
        if (film.getLogoUrl() == null) film.setLogoUrl("");
        if (film.tvgId == null) film.setTvgId("");
        return film;
    }

    /**
     * Builds a series row from one series object, keyed by series_id (getInt throws when it is
     * absent). The name fills both nom and nomSerie, plot becomes the description and cover the
     * logo. The group order is read from the database as for films, with 9999 by default, and
     * normalizeSerieEntity then replaces each remaining null text field with an empty string.
     */
    private SerieEntity createSerieFromJson(
            JSONObject obj,
            Map<String, String> categoryMap,
            long activeUserId,
            long activePlaylistId,
            @Nullable Long resolvedGroupId
    ) throws JSONException {
        SerieEntity serie = new SerieEntity();

        serie.setId(obj.getInt("series_id"));
        serie.setUserId(activeUserId);
        serie.setPlaylistId(activePlaylistId);
        String serieName = obj.optString("name", "");
        serie.setNom(serieName != null ? serieName : "");
        serie.setNomSerie(serieName != null ? serieName : "");
        serie.setDescription(obj.optString("plot", ""));
        String logoUrl = obj.optString("cover", "");
        serie.setLogoUrl(logoUrl != null ? logoUrl : "");
        String category = extractCategoryId(obj);
        serie.setCategoryId(category != null ? category : "");

        // Ordre du groupe lu en base, 9999 par défaut
        if (resolvedGroupId != null) {
            GroupEntity group = db.groupDao().getGroupById(resolvedGroupId);
            serie.setGroupOrder(group != null ? group.getOrder() : 9999);
        } else {
            serie.setGroupOrder(9999);
        }

        // Series prefer last_modified and fall back to added when it parses to 0, the reverse of
        // films and channels.
        int added = DateUtils.parseToEpochSeconds(obj.optString("last_modified", ""));
        if (added == 0)
            added = DateUtils.parseToEpochSeconds(obj.optString("added", ""));

        serie.setDateAjout(added);
        serie.groupId = resolvedGroupId;
        normalizeSerieEntity(serie);
        // finalise
        if (serie.nom == null) serie.setNom("");
        if (serie.getNomSerie() == null) serie.setNomSerie("");
        if (serie.getLogoUrl() == null) serie.setLogoUrl("");
        if (serie.getTvgId() == null) serie.setTvgId("");
        return serie;
    }

    /**
     * Removes the stored hashes of one content type whose ids were not seen in this run. A null or
     * empty keptIds deletes every hash of the type for the user and playlist, so the callers pass
     * it only a non-empty set. Otherwise it subtracts the kept ids from the stored ones and
     * deletes the rest in chunks of 900, well under SQLite's classic limit of 999 bound
     * parameters. Example: 2000 obsolete ids go as chunks of 900, 900 and 200, logged as 1/3, 2/3
     * and 3/3 because (2000 + 899) / 900 = 3.
     */
    private void deleteHashesNotIn(
            ContentHashDao hashDao,
            String contentType,
            long userId,
            long playlistId,
            List<Integer> keptIds
    ) {
        if (keptIds == null || keptIds.isEmpty()) {
            hashDao.deleteAllHashesForType(contentType, userId, playlistId);
            return;
        }

        // Suppression par lots de 900 IDs, parmi les hash dont l'ID n'est pas conservé
        Set<Integer> obsolete = new HashSet<>();
        // Loads every stored hash of the type for this user and playlist into memory, only to
        // collect their content ids.
        for (ContentHashEntity stored : hashDao.getAllHashesForType(contentType, userId, playlistId)) obsolete.add(stored.contentId);
        obsolete.removeAll(new HashSet<>(keptIds));
        List<Integer> obsoleteIds = new ArrayList<>(obsolete);
        for (int start = 0; start < obsoleteIds.size(); start += 900) {
            List<Integer> chunk = obsoleteIds.subList(start, Math.min(start + 900, obsoleteIds.size()));
            int chunkNumber = start / 900 + 1;
            try {
                hashDao.deleteHashesIn(contentType, userId, playlistId, chunk);
                Log.v(TAG, String.format("Hash obsolètes supprimés pour %s - chunk %d/%d (%d IDs)",
                        contentType, chunkNumber, (obsoleteIds.size() + 899) / 900, chunk.size()));
            } catch (Exception e) {
                // A failing chunk is logged, and the next chunk still runs.
                Log.e(TAG, String.format("Erreur lors de la suppression des hash obsolètes pour %s (chunk %d)",
                        contentType, chunkNumber), e);
            }
        }
    }

    /**
     * Fallback for series when streaming fails. It fetches the whole get_series array in one
     * blocking call and feeds it to processSerieBatch in slices of persisted items, the batch
     * size. Arguments reach processSerieBatch by position, not by name: the second map is the
     * stored hash map, the third the group cache, the two sets the seen group keys and seen series
     * ids, and the four int arrays the added, updated, unchanged and processed counters. The two
     * trailing ids arrive there as playlistId, then userId.
     */
    private boolean fetchSeriesViaLegacyApi(
            Map<String, String> categoryMap,
            Map<Integer, String> categorieIdMap,
            Map<String, GroupEntity> categorieMapB,
            Set<String> existingSeriesNameSet,
            Set<Integer> existingSeriesIdSet,
            List<SerieEntity> seriesToInsert,
            List<SerieEntity> seriesToUpdate,
            List<ContentHashEntity> hashesToSave,
            int[] insertedCount,
            int[] updatedCount,
            int[] skippedCount,
            int[] errorCount,
            int persisted,
            AppDatabase roomDb,
            ContentHashDao hashDao,
            Callback callback,
            long activeUserId,
            long activePlaylistId
    ) {
        try {
            // Blocks until the whole array is fetched. A null array, a cancellation, a failed
            // slice or any exception makes this method return false, and the caller reports the
            // series pass as failed.
            JSONArray streams = (JSONArray) api.getSeries().get();
            if (streams == null) {
                Log.e(TAG, "[Séries] Fallback get_series a retourné null");
                return false;
            }

            int length = streams.length();
            // Initial capacity is the batch size capped at 1000 and at least 1, for example 250
            // for a batch size of 250 and 1000 for 5000.
            ArrayList<JSONObject> buffer = new ArrayList<>(Math.max(1, Math.min(persisted, 1000)));
            for (int i = 0; i < length; i++) {
                if (!callback.shouldContinue()) {
                    return false;
                }

                buffer.add(streams.getJSONObject(i));
                // A full slice is processed with length, the array size, as its total, so batch
                // progress is measured against the real item count. The buffer is then emptied for
                // the next slice.
                if (buffer.size() >= persisted) {
                    if (!processSerieBatch(
                            buffer,
                            categoryMap,
                            categorieIdMap,
                            categorieMapB,
                            existingSeriesNameSet,
                            existingSeriesIdSet,
                            seriesToInsert,
                            seriesToUpdate,
                            hashesToSave,
                            insertedCount,
                            updatedCount,
                            skippedCount,
                            errorCount,
                            length,
                            persisted,
                            roomDb,
                            hashDao,
                            callback,
                            activeUserId,
                            activePlaylistId
                    )) {
                        return false;
                    }
                    buffer.clear();
                }
            }

            // Handles the items left after the last full slice, for example 130 when 2630 items
            // come in slices of 500. An empty buffer counts as success.
            return buffer.isEmpty() || processSerieBatch(
                    buffer,
                    categoryMap,
                    categorieIdMap,
                    categorieMapB,
                    existingSeriesNameSet,
                    existingSeriesIdSet,
                    seriesToInsert,
                    seriesToUpdate,
                    hashesToSave,
                    insertedCount,
                    updatedCount,
                    skippedCount,
                    errorCount,
                    length,
                    persisted,
                    roomDb,
                    hashDao,
                    callback,
                    activeUserId,
                    activePlaylistId
            );
        } catch (Exception e) {
            Log.e(TAG, "[Séries] Fallback get_series a échoué", e);
            return false;
        }
    }

    /**
     * Same flow as fetchSeriesViaLegacyApi, over the get_vod_streams array, with the arguments
     * reaching processFilmBatch in the same positions.
     */
    private boolean fetchFilmsViaLegacyApi(
            Map<String, String> categoryMap,
            Map<Integer, String> categorieIdMap,
            Map<String, GroupEntity> categorieMapB,
            Set<String> existingFilmNameSet,
            Set<Integer> existingFilmIdSet,
            List<FilmEntity> filmsToInsert,
            List<FilmEntity> filmsToUpdate,
            List<ContentHashEntity> hashesToSave,
            int[] insertedCount,
            int[] updatedCount,
            int[] skippedCount,
            int[] errorCount,
            int persisted,
            AppDatabase roomDb,
            ContentHashDao hashDao,
            Callback callback,
            long activeUserId,
            long activePlaylistId
    ) {
        try {
            JSONArray streams = (JSONArray) api.getVodStreams().get();
            if (streams == null) {
                Log.e(TAG, "[Films] Fallback get_vod_streams a retourné null");
                return false;
            }

            int length = streams.length();
            ArrayList<JSONObject> buffer = new ArrayList<>(Math.max(1, Math.min(persisted, 1000)));
            for (int i = 0; i < length; i++) {
                if (!callback.shouldContinue()) {
                    return false;
                }

                buffer.add(streams.getJSONObject(i));
                if (buffer.size() >= persisted) {
                    if (!processFilmBatch(
                            buffer,
                            categoryMap,
                            categorieIdMap,
                            categorieMapB,
                            existingFilmNameSet,
                            existingFilmIdSet,
                            filmsToInsert,
                            filmsToUpdate,
                            hashesToSave,
                            insertedCount,
                            updatedCount,
                            skippedCount,
                            errorCount,
                            length,
                            persisted,
                            roomDb,
                            hashDao,
                            callback,
                            activeUserId,
                            activePlaylistId
                    )) {
                        return false;
                    }
                    buffer.clear();
                }
            }

            return buffer.isEmpty() || processFilmBatch(
                    buffer,
                    categoryMap,
                    categorieIdMap,
                    categorieMapB,
                    existingFilmNameSet,
                    existingFilmIdSet,
                    filmsToInsert,
                    filmsToUpdate,
                    hashesToSave,
                    insertedCount,
                    updatedCount,
                    skippedCount,
                    errorCount,
                    length,
                    persisted,
                    roomDb,
                    hashDao,
                    callback,
                    activeUserId,
                    activePlaylistId
            );
        } catch (Exception e) {
            Log.e(TAG, "[Films] Fallback get_vod_streams a échoué", e);
            return false;
        }
    }

    /**
     * Returns cache-dir/epg_cache and creates it on first use. A failed mkdirs is only logged, so
     * the returned directory may not exist; the later createTempFile or file opens then throw, and
     * the guide pass reports a failure.
     */
    private File getEpgCacheDirectory() {
        File dir = new File(context.getCacheDir(), EPG_CACHE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "⚠️ Impossible de créer le répertoire cache EPG: " + dir.getAbsolutePath());
        }
        return dir;
    }

    /**
     * One file per playlist, for example cached_epg_12.xml for playlist 12, so downloads for
     * different playlists never overwrite each other.
     */
    private File getEpgCacheFile() {
        return new File(getEpgCacheDirectory(), "cached_epg_" + activePlaylistId + ".xml");
    }

    private SharedPreferences getEpgCachePreferences() {
        return context.getSharedPreferences(EPG_CACHE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Per-playlist key, for example epg_cache_valid_12. Together with the timestamp key, it marks
     * a file whose download finished.
     */
    private String getEpgCacheValidKey() {
        return "epg_cache_valid_" + activePlaylistId;
    }

    private String getEpgCacheTimestampKey() {
        return "epg_cache_timestamp_" + activePlaylistId;
    }

    /**
     * Invalidates the cached guide. Both preference keys are removed (apply writes them
     * asynchronously), then the file is deleted, or marked for deletion on VM exit if delete
     * fails. Once the valid flag is gone, a leftover file is no longer accepted by
     * isCachedEpgDownloadUsable.
     */
    private void clearCachedEpgDownload() {
        getEpgCachePreferences().edit()
                .remove(getEpgCacheValidKey())
                .remove(getEpgCacheTimestampKey())
                .apply();

        File cacheFile = getEpgCacheFile();
        if (cacheFile.exists() && !cacheFile.delete()) {
            cacheFile.deleteOnExit();
        }
    }

    /**
     * A cached download is reused only when the file exists and is non-empty, its valid flag is
     * set, its timestamp is positive, and its age is at most six hours. Example: a download 5
     * hours old is 18,000,000 ms, within 21,600,000, so it is used; one 7 hours old logs 420 min
     * and returns false.
     */
    private boolean isCachedEpgDownloadUsable(@Nullable File cacheFile) {
        if (cacheFile == null || !cacheFile.exists() || cacheFile.length() == 0L) {
            return false;
        }

        SharedPreferences prefs = getEpgCachePreferences();
        if (!prefs.getBoolean(getEpgCacheValidKey(), false)) {
            return false;
        }

        long lastDownloadTime = prefs.getLong(getEpgCacheTimestampKey(), 0L);
        if (lastDownloadTime <= 0L) {
            return false;
        }

        long cacheAge = System.currentTimeMillis() - lastDownloadTime;
        boolean usable = cacheAge <= EPG_CACHE_MAX_AGE_MS;
        if (!usable) {
            Log.d(TAG, "♻️ Cache EPG expiré (" + (cacheAge / 60000L) + " min) - re-téléchargement requis");
        }
        return usable;
    }

    /**
     * Byte copy in 16 KB blocks that overwrites target, used when renaming the temporary download
     * onto the cache file fails. try-with-resources closes both streams even when a read or write
     * throws.
     */
    private void copyFile(File source, File target) throws IOException {
        try (java.io.FileInputStream in = new java.io.FileInputStream(source);
             java.io.FileOutputStream out = new java.io.FileOutputStream(target)) {
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Writes one chunk of programmes through a compiled INSERT OR REPLACE inside a single
     * transaction, so a chunk is stored entirely or not at all, and a row that clashes on a unique
     * constraint replaces the stored one. Only SQLiteDatabaseLockedException is retried: up to
     * three attempts, waiting 100 ms and then 200 ms, and the third failure is rethrown. Any other
     * exception propagates at once. An interrupt during a wait restores the thread's interrupt
     * flag and returns without inserting.
     */
    private void insertEpgBatchWithRetry(List<EPGEntity> programmes) {
        final int MAX_RETRIES = 3;

        for (int attempt = 0; attempt < MAX_RETRIES; attempt++) {
            try {
                String sql = "INSERT OR REPLACE INTO epg (channel, title, desc, start, stop, " +
                        "playlistId, isEmpty, durationMinutes, startPosition) VALUES (?,?,?,?,?,?,?,?,?)";

                // The statement is compiled fresh on each attempt, so a retry after a lock never
                // reuses a statement from a failed attempt. It is closed at the end of every
                // attempt, whether the transaction succeeds or the locked exception escapes.
                SupportSQLiteStatement stmt = db
                        .getOpenHelper().getWritableDatabase().compileStatement(sql);

                // Liaison et insertion des programmes dans une seule transaction
                try {
                    // runInTransaction commits only if fillEpgStatement returns normally. An
                    // exception while binding or inserting rolls back every row of the chunk.
                    db.runInTransaction(() -> fillEpgStatement(programmes, stmt));
                } finally {
                    try {
                        stmt.close();
                    } catch (Exception e) {
                        Log.w(TAG, "Erreur lors de la fermeture du statement", e);
                    }
                }
                break; // Succès, sortir de la boucle retry
            } catch (SQLiteDatabaseLockedException e) {
                Log.w(TAG, "Database locked, retry " + (attempt + 1) + "/" + 3);
                // Timings: the first lock waits 100 × 1 = 100 ms and the second 100 × 2 = 200 ms.
                // The third has no wait and rethrows, so a chunk waits at most 300 ms in total.
                if (attempt < MAX_RETRIES - 1) {
                    try {
                        Thread.sleep(100 * (attempt + 1)); // Backoff linéaire
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else {
                    Log.e(TAG, "Failed to insert EPG batch after " + MAX_RETRIES + " retries", e);
                    throw e;
                }
            }
        }
    }







    /**
     * One batch save run inside a database transaction. kind selects the content: 0 films,
     * 1 channels, 2 series.
     */
    @SuppressWarnings("unchecked")
    private static final class BatchSaveTransaction implements Runnable {
        /**
         * run casts these lists without checks, so callers must pass lists whose element type
         * matches kind. saveBatchChannels, saveBatchFilms and saveBatchSeries pass 1, 0 and 2 with
         * matching lists.
         */
        private final List<?> toInsert;
        private final AppDatabase database;
        private final List<?> toUpdate;
        private final List<ContentHashEntity> hashes;
        private final ContentHashDao hashDao;
        private final int kind;

        BatchSaveTransaction(List<?> toInsert, AppDatabase database, List<?> toUpdate,
                             List<ContentHashEntity> hashes, ContentHashDao hashDao, int kind) {
            this.toInsert = toInsert;
            this.database = database;
            this.toUpdate = toUpdate;
            this.hashes = hashes;
            this.hashDao = hashDao;
            this.kind = kind;
        }

        @Override
        public void run() {
            // Any kind other than 0 or 1 goes to the series save.
            switch (kind) {
                case 0:
                    saveFilmBatch((List<FilmEntity>) toInsert, database, (List<FilmEntity>) toUpdate, hashes, hashDao);
                    break;
                case 1:
                    saveChannelBatch((List<ChaineTVEntity>) toInsert, database, (List<ChaineTVEntity>) toUpdate, hashes, hashDao);
                    break;
                default:
                    saveSerieBatch((List<SerieEntity>) toInsert, database, (List<SerieEntity>) toUpdate, hashes, hashDao);
                    break;
            }
        }
    }

    /**
     * The chaines_tv insert (EntityInsertAdapter) binds the names the onboarding import fills:
     * channelId is the id column, playlistId userId, position playlistId, dbId groupId, tvgLogo
     * urlStream, state tv_archive, sortOrder tvArchiveDuration, streamUrl category_id,
     * sourceOrder displayOrder and groupTitle groupe. This puts a channel's stored values under those names.
     */
    public static void bindInsertNames(ChaineTVEntity c) {
        // Order matters here. position takes playlistId before playlistId is overwritten with
        // userId, and tvgLogo takes the stream URL before the stream URL is replaced with the
        // category id; swapping those lines would copy values that were already replaced.
        // saveChannelBatch calls this on each new channel just before insertAll.
        c.channelId = c.getId();
        c.position = c.playlistId;
        c.playlistId = c.userId;
        c.dbId = c.groupId;
        c.tvgLogo = c.getStreamUrl();
        c.state = c.getTvArchive();
        c.sortOrder = c.getTvArchiveDuration();
        c.setStreamUrl(c.getCategoryId());
        c.sourceOrder = c.displayOrder;
        c.groupTitle = c.groupe;
    }

    /**
     * Runs inside the transaction opened by saveBatchChannels. New channels are rebound with
     * bindInsertNames and inserted in one call. Each update looks up the stored row by id, user
     * and playlist and copies only the server-driven fields onto it, so the stored display order,
     * original order, custom name and hidden flag survive; an update whose row is gone is skipped.
     * Hashes are then upserted one at a time, in the same transaction as the rows they describe.
     */
    private static void saveChannelBatch(List<ChaineTVEntity> channelsToInsert, AppDatabase database,
                                         List<ChaineTVEntity> channelsToUpdate,
                                         List<ContentHashEntity> hashesToUpdate,
                                         ContentHashDao contentHashDao) {
        for (ChaineTVEntity c : channelsToInsert) {
            bindInsertNames(c);
        }
        if (!channelsToInsert.isEmpty()) {
            database.chaineTVDao().insertAll(channelsToInsert);
            Log.v(TAG, "[Chaînes] Lot sauvegardé: " + channelsToInsert.size() + " nouvelles chaînes");
        }

        for (ChaineTVEntity updatedChannel : channelsToUpdate) {
            ChaineTVEntity existingChannel = database.chaineTVDao()
                    .findByNumberAndIds(updatedChannel.getId(), updatedChannel.userId, updatedChannel.playlistId);

            if (existingChannel != null) {
                existingChannel.setNom(updatedChannel.getNom());
                existingChannel.setUrlStream(updatedChannel.getStreamUrl());
                existingChannel.setLogoUrl(updatedChannel.getLogoUrl());
                existingChannel.setTvgId(updatedChannel.getTvgId());
                existingChannel.setCategoryId(updatedChannel.getCategoryId());
                existingChannel.groupId = updatedChannel.groupId;
                existingChannel.setTvArchive(updatedChannel.getTvArchive());
                existingChannel.setTvArchiveDuration(updatedChannel.getTvArchiveDuration());
                existingChannel.setDateAjout(updatedChannel.getDateAjout());

                database.chaineTVDao().updateOne(existingChannel);
            }
        }

        if (!hashesToUpdate.isEmpty()) {
            for (ContentHashEntity hash : hashesToUpdate) {
                contentHashDao.insertOrUpdate(hash);
            }
            Log.v(TAG, "[Chaînes] " + hashesToUpdate.size() + " hashes mis à jour");
        }
    }

    /**
     * Same pattern for films, inside the transaction from saveBatchFilms. An update copies name,
     * description, logo, rating, category, group, date and extension onto the stored row; the
     * stored stream URL and group order stay as they were.
     */
    private static void saveFilmBatch(List<FilmEntity> filmsToInsert, AppDatabase database,
                                                          List<FilmEntity> filmsToUpdate,
                                                          List<ContentHashEntity> hashesToUpdate,
                                                          ContentHashDao contentHashDao) {
        if (!filmsToInsert.isEmpty()) {
            database.filmDao().insertAll(filmsToInsert);
            Log.v(TAG, "[Films] Lot sauvegardé: " + filmsToInsert.size() + " nouveaux films");
        }

        for (FilmEntity updatedFilm : filmsToUpdate) {
            FilmEntity existingFilm = database.filmDao().findFilm(updatedFilm.getId(), updatedFilm.userId, updatedFilm.playlistId);
            if (existingFilm != null) {
                existingFilm.setNom(updatedFilm.getNom());
                existingFilm.setDescription(updatedFilm.getDescription());
                existingFilm.setLogoUrl(updatedFilm.getLogoUrl());
                existingFilm.setNote(updatedFilm.getNote());
                existingFilm.categoryId = updatedFilm.categoryId;
                existingFilm.groupId = updatedFilm.groupId;
                existingFilm.setDateAjout(updatedFilm.getDateAjout());
                existingFilm.setExtension(updatedFilm.extension);
                database.filmDao().update(existingFilm);
            }
        }

        if (!hashesToUpdate.isEmpty()) {
            for (ContentHashEntity hash : hashesToUpdate) {
                contentHashDao.insertOrUpdate(hash);
            }
            Log.v(TAG, "[Films] " + hashesToUpdate.size() + " hashes mis à jour");
        }
    }

    /**
     * Same pattern for series. The stored row is found with getSerieById, whose arguments are
     * user, then playlist, then series id.
     */
    private static void saveSerieBatch(List<SerieEntity> seriesToInsert, AppDatabase database,
                                                          List<SerieEntity> seriesToUpdate,
                                                          List<ContentHashEntity> hashesToUpdate,
                                                          ContentHashDao contentHashDao) {
        if (!seriesToInsert.isEmpty()) {
            database.serieDao().insertAll(seriesToInsert);
            Log.v(TAG, "[Séries] Lot sauvegardé: " + seriesToInsert.size() + " nouvelles séries");
        }

        for (SerieEntity updatedSerie : seriesToUpdate) {
            SerieEntity existingSerie = database.serieDao().getSerieById(updatedSerie.userId, updatedSerie.playlistId, updatedSerie.getId());
            if (existingSerie != null) {
                existingSerie.setNom(updatedSerie.nom);
                existingSerie.setNomSerie(updatedSerie.getNomSerie());
                existingSerie.setDescription(updatedSerie.getDescription());
                existingSerie.setLogoUrl(updatedSerie.getLogoUrl());
                existingSerie.setCategoryId(updatedSerie.getCategoryId());
                existingSerie.groupId = updatedSerie.groupId;
                existingSerie.setDateAjout(updatedSerie.getDateAjout());
                database.serieDao().update(existingSerie);
            }
        }

        if (!hashesToUpdate.isEmpty()) {
            for (ContentHashEntity hash : hashesToUpdate) {
                contentHashDao.insertOrUpdate(hash);
            }
            Log.v(TAG, "[Séries] " + hashesToUpdate.size() + " hashes mis à jour");
        }
    }

    /**
     * Binds the nine placeholders of the guide insert for each programme. Null text becomes an
     * empty string, isEmpty becomes 1 or 0, and columns 8 and 9 are bound to 0. clearBindings
     * after each executeInsert resets every placeholder, so no value from one programme carries
     * into the next.
     */
    private static void fillEpgStatement(List<EPGEntity> batch, SupportSQLiteStatement stmt) {
        for (EPGEntity entity : batch) {
            stmt.bindString(1, entity.getChannel() != null ? entity.getChannel() : "");
            stmt.bindString(2, entity.getTitle() != null ? entity.getTitle() : "");
            stmt.bindString(3, entity.getDesc() != null ? entity.getDesc() : "");
            stmt.bindString(4, entity.getStart() != null ? entity.getStart() : "");
            stmt.bindString(5, entity.getStop() != null ? entity.getStop() : "");
            stmt.bindLong(6, entity.playlistId);
            stmt.bindLong(7, entity.isEmpty ? 1L : 0L);
            stmt.bindLong(8, 0L);
            stmt.bindLong(9, 0L);
            stmt.executeInsert();
            stmt.clearBindings();
        }
    }

    /**
     * Highest displayOrder among this user's and playlist's stored channels in one group, ignoring
     * nulls. It returns 0 when the group has none, so the group's first new channel gets 1. It
     * loads every channel of the group, so processChannelBatch calls it at most once per group per
     * slice through computeIfAbsent.
     */
    private Integer maxDisplayOrderForGroup(Long groupId) {
        int max = 0;
        for (ChaineTVEntity c : db.chaineTVDao().getChannelsByGroupId(activeUserId, activePlaylistId, groupId)) {
            if (c.displayOrder != null && c.displayOrder > max) {
                max = c.displayOrder;
            }
        }
        return max;
    }

    /**
     * Handles one slice of live streams in two passes. The first pass resolves a group for each
     * category not yet seen in this run: by category, name and type, then by original name, and
     * otherwise by creating one with the next order number. The second pass marks each stream id
     * as seen and hashes the item. A changed item with a resolved group is queued as an insert
     * when no stored channel exists, or as an update that keeps the stored ordering and user
     * settings, together with its new hash. The collections and counters passed in live across all
     * slices of one run.
     */
    void processChannelBatch(
            Callback callback,
            Map<String, String> categoryMap,
            Set<String> processedCategories,
            Map<String, GroupEntity> groupMap,
            Set<Integer> processedStreamIds,
            int[] processed,
            Map<Integer, String> serverHashes,
            List<ChaineTVEntity> toInsert,
            int[] newCnt,
            List<ChaineTVEntity> toUpdate,
            int[] updCnt,
            List<ContentHashEntity> hashesToUpdate,
            int[] noChg,
            int batchSize,
            ContentHashDao contentHashDao,
            List<JSONObject> batch,
            int batchIndex, int total) {

        if (!callback.shouldContinue()) {
            return;
        }
        // Count before this slice, compared afterwards so progress fires once per slice that
        // passes a multiple of 500. For example, going from 480 to 1020 passes both 500 and 1000
        // but reports once.
        int processedBefore = processed[0];

        Log.d(TAG, "[Chaînes] Traitement batch " + batchIndex + " avec " + batch.size() + " chaînes (total: " + total + ")");

        for (JSONObject obj : batch) {
            if (!callback.shouldContinue()) {
                return;
            }

            String catId = extractCategoryId(obj);
            if (catId == null) continue;

            String catName = categoryMap.getOrDefault(catId, "Autres");
            // Key for one live group: playlist 3, category "12" and name "News" give
            // 3_12_News_LIVE. The second pass rebuilds the same key to fetch the group from
            // groupMap.
            String groupKey = activePlaylistId + "_" + catId + "_" + catName + "_" + "LIVE";

            // processedCategories outlives this call, so each key is resolved against the database
            // only once per run, however many slices contain it.
            if (!processedCategories.add(groupKey)) continue;

            try {
                GroupEntity existingGroup = db.groupDao().findByCategoryTypeAndName(activePlaylistId, catId, catName, "LIVE");

                // A matching group keeps its custom name, visibility and order. Only categoryId
                // and type are corrected, and the group is written only when one of them changed.
                if (existingGroup != null) {
                    boolean technicalUpdateNeeded = false;
                    Log.d(TAG, "[Chaînes] Groupe existant trouvé: " + existingGroup.getCustomName() +
                            " (visible=" + existingGroup.isVisible + ", order=" + existingGroup.getOrder() + ")");
                    if (!catId.equals(existingGroup.categoryId)) {
                        existingGroup.categoryId = catId;
                        technicalUpdateNeeded = true;
                    }
                    if (!"LIVE".equals(existingGroup.type)) {
                        existingGroup.type = "LIVE";
                        technicalUpdateNeeded = true;
                    }
                    if (technicalUpdateNeeded) {
                        db.groupDao().updateGroup(existingGroup);
                        Log.d(TAG, "[Chaînes] Groupe mis à jour techniquement (préservation des personnalisations)");
                    }
                    groupMap.put(groupKey, existingGroup);
                } else {
                    // Fallback lookup by server name alone. It finds a group whose stored category
                    // id differs from the one now sent, rebinds it to the new category id and the
                    // active user, and reuses it, so its custom name and order are kept.
                    GroupEntity existingByOriginalName = db.groupDao().findByOriginalName(
                            activePlaylistId, catName, "LIVE");
                    if (existingByOriginalName != null) {
                        boolean technicalUpdateNeeded = false;
                        if (existingByOriginalName.categoryId == null || !existingByOriginalName.categoryId.equals(catId)) {
                            existingByOriginalName.categoryId = catId;
                            technicalUpdateNeeded = true;
                        }
                        // userId is nullable on the group; a null or different owner is replaced
                        // with the active user.
                        if (existingByOriginalName.userId == null || existingByOriginalName.userId != activeUserId) {
                            existingByOriginalName.userId = activeUserId;
                            technicalUpdateNeeded = true;
                        }
                        if (!"LIVE".equals(existingByOriginalName.type)) {
                            existingByOriginalName.type = "LIVE";
                            technicalUpdateNeeded = true;
                        }
                        if (technicalUpdateNeeded) {
                            db.groupDao().updateGroup(existingByOriginalName);
                            Log.d(TAG, "[Chaînes] Groupe réutilisé via originalName: " + catName + " (mise à jour technique)");
                        } else {
                            Log.d(TAG, "[Chaînes] Groupe réutilisé via originalName: " + catName);
                        }
                        groupMap.put(groupKey, existingByOriginalName);
                    } else {
                        GroupEntity ng = new GroupEntity();
                        ng.playlistId = activePlaylistId;
                        ng.categoryId = catId;
                        ng.originalName = catName;
                        ng.customName = catName;
                        ng.type = "LIVE";
                        ng.addedOn = new Date();
                        ng.isVisible = true;
                        ng.userId = activeUserId;
                        // New groups go after every existing group of the playlist, whatever their
                        // type. Stored orders 1, 2 and 5 give 6, and a playlist with no groups
                        // gives 1.
                        List<GroupEntity> allGroups = db.groupDao().listAllForPlaylist(activePlaylistId);
                        int maxOrder = 0;
                        for (GroupEntity g : allGroups) {
                            if (g.getOrder() > maxOrder) {
                                maxOrder = g.getOrder();
                            }
                        }
                        ng.order = maxOrder + 1;
                        long groupId = db.groupDao().insertGroup(ng);
                        // An id of 0 or less counts as a failed insert, and the group is fetched
                        // again by original name. If that also fails, channels of this category
                        // find no group and are skipped in the second pass.
                        if (groupId > 0) {
                            ng.id = groupId;
                            groupMap.put(groupKey, ng);
                            Log.d(TAG, "[Chaînes] Nouveau groupe créé: " + catName + " (ID=" + groupId + ", order=" + ng.order + ")");
                        } else {
                            Log.w(TAG, "[Chaînes] Échec d'insertion du groupe: " + catName + ", tentative de récupération via originalName...");
                            GroupEntity fallbackGroup = db.groupDao().findByOriginalName(
                                    activePlaylistId, catName, "LIVE");
                            if (fallbackGroup != null) {
                                groupMap.put(groupKey, fallbackGroup);
                                Log.d(TAG, "[Chaînes] Groupe LIVE existant trouvé après conflit: " + catName);
                            } else {
                                Log.e(TAG, "[Chaînes] Impossible de créer ou récupérer le groupe LIVE: " + catName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A database error for one group is logged and the loop moves on. That category's
                // channels then have no entry in groupMap and are not saved in this run.
                Log.e(TAG, "[Chaînes] Erreur lors de la gestion du groupe: " + groupKey, e);
            }
        }

        // Next display order per group id, for this slice only, seeded from the database the first
        // time a group is used.
        Map<Long, Integer> groupDisplayOrderCounters = new HashMap<>(200);

        for (JSONObject obj : batch) {
            if (!callback.shouldContinue()) {
                return;
            }

            try {
                // Streams without stream_id are skipped entirely and are not counted as processed
                // or seen.
                int streamId = obj.optInt("stream_id", -1);
                if (streamId == -1) continue;

                // The id is marked seen before the category and hash checks. A stream that is kept
                // but not rewritten is therefore still protected from the obsolete-row cleanup in
                // updateChannelsOptimized.
                processedStreamIds.add(streamId);
                processed[0]++;

                String newHash = ContentHashCalculator.calculateChannelHash(obj);
                String existingHash = serverHashes.get(streamId);

                // A stream without a category is counted as processed and seen, but it gets no
                // group, no row write and no new hash.
                String contentId = extractCategoryId(obj);
                if (contentId == null) continue;

                // Unchanged content only increments noChg. Unlike films and series, whether a
                // changed channel is inserted or updated depends on whether a stored row exists,
                // not on whether a stored hash exists, so a row whose hash was lost is updated in
                // place.
                if (ContentHashCalculator.hasContentChanged(existingHash, newHash)) {
                    String catId = contentId;
                    String catName = categoryMap.getOrDefault(catId, "Autres");
                    String groupKey = activePlaylistId + "_" + catId + "_" + catName + "_" + "LIVE";
                    GroupEntity group = groupMap.get(groupKey);

                    // Without a resolved group with a positive id, the item is neither saved nor
                    // hashed, so the next run sees it as changed again.
                    if (group != null && group.getId() > 0) {
                        ChaineTVEntity channel = createChannelFromJson(obj, categoryMap, activeUserId, activePlaylistId, group.getId(), processed[0]);
                        ChaineTVEntity existingChannel = db.chaineTVDao().findByNumberAndIds(streamId, activeUserId, activePlaylistId);

                        if (existingChannel == null) {
                            Long groupId = group.getId();
                            // Example: the group's stored maximum is 4, so the first new channel
                            // gets 5 and the counter becomes 5; the next new channel in the same
                            // group and slice gets 6.
                            int maxOrderInGroup = groupDisplayOrderCounters.computeIfAbsent(groupId, k -> maxDisplayOrderForGroup(k));
                            int newDisplayOrder = maxOrderInGroup + 1;
                            channel.displayOrder = newDisplayOrder;
                            // originalOrder is the running count across the run, that is, the
                            // channel's position in server order among processed streams.
                            channel.originalOrder = processed[0];
                            channel.setHidden(false);
                            groupDisplayOrderCounters.put(groupId, newDisplayOrder);
                            toInsert.add(channel);
                            newCnt[0]++;
                            Log.v(TAG, "[Chaînes] Nouvelle chaîne: " + channel.getNom() + " (groupe=" + group.getCustomName() + ", displayOrder=" + newDisplayOrder + ")");
                        } else {
                            // The update keeps the stored display order, original order, custom
                            // name and hidden flag, so the user's arrangement of existing channels
                            // survives a change on the server.
                            channel.displayOrder = existingChannel.displayOrder;
                            channel.originalOrder = existingChannel.originalOrder;
                            channel.setCustomName(existingChannel.getCustomName());
                            channel.setHidden(existingChannel.isHidden());
                            toUpdate.add(channel);
                            updCnt[0]++;
                            if (existingHash == null) {
                                Log.v(TAG, "[Chaînes] Chaîne réimportée: " + channel.getNom() + " (préférences préservées, hash absent)");
                            } else {
                                Log.v(TAG, "[Chaînes] Chaîne modifiée: " + channel.getNom() + " (displayOrder préservé=" + channel.displayOrder + ")");
                            }
                        }

                        // The new hash is queued with the row and saved in the same transaction,
                        // so the next run compares against this content.
                        ContentHashEntity newHashEntity = new ContentHashEntity();
                        newHashEntity.contentType = "channel";
                        newHashEntity.contentId = streamId;
                        newHashEntity.userId = activeUserId;
                        newHashEntity.playlistId = activePlaylistId;
                        newHashEntity.hash = newHash;
                        newHashEntity.lastChecked = new Date();
                        hashesToUpdate.add(newHashEntity);
                    }
                } else {
                    noChg[0]++;
                }
            } catch (Exception e) {
                Log.e(TAG, "[Chaînes] Erreur lors du traitement d'une chaîne", e);
            }
        }

        // The save check runs once per slice, so the queues can exceed batchSize by up to one
        // slice before they are written. They are emptied after the save call, so the next slice
        // starts with empty queues.
        if (toInsert.size() + toUpdate.size() >= batchSize) {
            saveBatchChannels(db, toInsert, toUpdate, hashesToUpdate, contentHashDao);
            toInsert.clear();
            toUpdate.clear();
            hashesToUpdate.clear();
            Log.d(TAG, "[Chaînes] Batch " + batchIndex + " sauvegardé - " +
                    newCnt[0] + " ajouts, " + updCnt[0] + " mises à jour, " + noChg[0] + " inchangées");
        }

        // Progress is reported when the running count reaches or passes a multiple of 500 in this
        // batch. The value maps the channel share into 50–80%.
        // Example: 1500 of 3000 gives 50 + 15 = 65. The Math.max guard avoids division by zero
        // when total is 0.
        if (processed[0] / 500 != processedBefore / 500) {
            int progress = 50 + Math.min(30, processed[0] * 30 / Math.max(1, total));
            callback.onStatus("Traitement Chaînes: " + processed[0], progress);
        }
    }

    /**
     * Inserts one guide chunk while the run is still active and adds its size to processed. The
     * finally block decrements pending in every case, so a loop waiting for pending to reach zero
     * cannot wait forever on a failed chunk. With 2000-programme chunks, the progress log fires at
     * 10000, 20000 and so on; with other sizes it fires only when the total lands exactly on a
     * multiple of 10000.
     */
    private void insertEpgChunk(Callback callback,
                                int batchSize,
                                List<EPGEntity> batch,
                                int[] processed,
                                AtomicInteger pending) {
        try {
            if (callback.shouldContinue()) {
                Log.v(TAG, "💾 Insertion batch EPG: " + batchSize + " programmes");
                insertEpgBatchWithRetry(batch);
                processed[0] += batchSize;
                if (processed[0] % 10000 == 0) {
                    Log.i(TAG, "📊 EPG Progress: " + processed[0] + " programs inserted");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Error inserting EPG batch", e);
        } finally {
            pending.decrementAndGet();
        }
    }

    /**
     * Forwards one slice to processFilmBatch, which takes the hash map third and the group map
     * fourth, so the arguments are reordered to match. The total passed is never below the
     * unchanged count: a total of 0 with 300 unchanged films gives 300.
     */
    private void processFilmChunk(
            Callback callback,
            Map<String, String> categoryMap,
            Map<String, GroupEntity> groupMap,
            Map<Integer, String> serverHashes,
            Set<String> processedCategories,
            Set<Integer> processedStreamIds,
            List<FilmEntity> toInsert,
            List<FilmEntity> toUpdate,
            List<ContentHashEntity> hashesToUpdate,
            int[] processed,
            int[] newCnt,
            int[] updCnt,
            int[] noChg,
            int batchSize,
            ContentHashDao contentHashDao,
            List<JSONObject> batch,
            int batchIndex,
            int total) {
        if (!callback.shouldContinue()) {
        }

        try {
            boolean success = processFilmBatch(
                    batch,
                    categoryMap,
                    serverHashes,
                    groupMap,
                    processedCategories,
                    processedStreamIds,
                    toInsert,
                    toUpdate,
                    hashesToUpdate,
                    newCnt,
                    updCnt,
                    noChg,
                    processed,
                    Math.max(total, noChg[0]),
                    batchSize,
                    db,
                    contentHashDao,
                    callback,
                    activePlaylistId,
                    activeUserId
            );

            if (!success) {
                throw new RuntimeException("Processing interrupted");
            }
        } catch (RuntimeException e) {
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Series counterpart of processFilmChunk. It forwards to processSerieBatch with the same
     * reordering and the same lower bound on the total.
     */
    private void processSerieChunk(
            Callback callback,
            Map<String, String> categoryMap,
            Map<String, GroupEntity> groupMap,
            Map<Integer, String> serverHashes,
            Set<String> processedCategories,
            Set<Integer> processedStreamIds,
            List<SerieEntity> toInsert,
            List<SerieEntity> toUpdate,
            List<ContentHashEntity> hashesToUpdate,
            int[] processed,
            int[] newCnt,
            int[] updCnt,
            int[] noChg,
            int batchSize,
            ContentHashDao contentHashDao,
            List<JSONObject> batch,
            int batchIndex,
            int total) {
        if (!callback.shouldContinue()) {
        }

        try {
            boolean success = processSerieBatch(
                    batch,
                    categoryMap,
                    serverHashes,
                    groupMap,
                    processedCategories,
                    processedStreamIds,
                    toInsert,
                    toUpdate,
                    hashesToUpdate,
                    newCnt,
                    updCnt,
                    noChg,
                    processed,
                    Math.max(total, noChg[0]),
                    batchSize,
                    db,
                    contentHashDao,
                    callback,
                    activePlaylistId,
                    activeUserId
            );

            if (!success) {
                throw new RuntimeException("Processing interrupted");
            }
        } catch (RuntimeException e) {
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Marks the cached guide file as complete, with the current time. It is called only after the
     * download has been moved into place, so an interrupted download is never marked usable.
     */
    private void markCachedEpgDownloadReady() {
        SharedPreferences preferences = getEpgCachePreferences();
        preferences.edit()
                .putBoolean(getEpgCacheValidKey(), true)
                .putLong(getEpgCacheTimestampKey(), System.currentTimeMillis())
                .apply();
    }

    /**
     * Replaces each null text field of a series with an empty string before it is stored; nomSerie
     * falls back to nom.
     */
    private void normalizeSerieEntity(SerieEntity entity) {
        if (entity.nom == null) {
            entity.setNom("");
        }
        if (entity.getNomSerie() == null) {
            // nom was made non-null just above, so nomSerie also ends non-null.
            entity.setNomSerie(entity.nom);
        }
        if (entity.getDescription() == null) {
            entity.setDescription("");
        }
        if (entity.getLogoUrl() == null) {
            entity.setLogoUrl("");
        }
        if (entity.urlStream == null) {
            entity.setUrlStream("");
        }
        if (entity.getNote() == null) {
            entity.setNote("");
        }
        if (entity.getTvgId() == null) {
            entity.setTvgId("");
        }
        if (entity.getQualite() == null) {
            entity.setQualite("");
        }
        if (entity.getBackdropUrl() == null) {
            entity.setBackdropUrl("");
        }
        if (entity.getTrailerUrl() == null) {
            entity.setTrailerUrl("");
        }
        if (entity.getExtension() == null) {
            entity.setExtension("");
        }
        if (entity.getCategoryId() == null) {
            entity.setCategoryId("");
        }
        if (entity.getGenres() == null) {
            entity.setGenres("");
        }
        if (entity.getDateSortie() == null) {
            entity.setDateSortie("");
        }
        if (entity.getActeurs() == null) {
            entity.setActeurs("");
        }
        if (entity.getRealisateur() == null) {
            entity.setRealisateur("");
        }
        if (entity.getTitreEpisode() == null) {
            entity.setTitreEpisode("");
        }
        entity.setGroupe(entity.groupe);
    }

    /**
     * Opens a guide URL and follows HTTP redirects by hand, with automatic following turned off.
     * Each 3xx reads Location, resolves it against the current URL and tries again; a 4xx or 5xx
     * throws IOException carrying the status; any other status returns the body. A non-HTTP
     * connection, such as a file URL, is returned as is. Timeouts are 15 s to connect and 30 s per
     * read. gzip is requested, and the caller checks the magic bytes itself, so a compressed body
     * is handled whether or not the connection already decoded it.
     */
    private InputStream openEpgInputStreamWithRedirects(String startUrl) throws IOException {
        URL currentUrl = new URL(startUrl);
        int redirectCount = 0;

        // The counter starts at 0 and is checked before each request, so at most five redirects
        // are followed. A sixth 3xx raises it to 6, ends the loop and throws Too many redirects.
        while (redirectCount <= 5) {
            URLConnection connection = currentUrl.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", "WaveIPTV/AndroidTV");

            if (!(connection instanceof HttpURLConnection)) {
                return connection.getInputStream();
            }

            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setInstanceFollowRedirects(false);
            httpConnection.setRequestMethod("GET");
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");

            int status = httpConnection.getResponseCode();
            if (status >= 300 && status < 400) {
                String location = httpConnection.getHeaderField("Location");
                httpConnection.disconnect();

                if (location == null || location.trim().isEmpty()) {
                    throw new IOException("Redirect without Location header while fetching " + currentUrl);
                }

                // The two-argument URL constructor resolves relative locations, for example
                // /guide.xml against the current scheme and host.
                currentUrl = new URL(currentUrl, location);
                redirectCount++;
                continue;
            }

            if (status >= 400) {
                httpConnection.disconnect();
                throw new IOException("HTTP " + status + " while fetching " + currentUrl);
            }

            return httpConnection.getInputStream();
        }

        throw new IOException("Too many redirects while fetching " + startUrl);
    }

    /**
     * Converts an XMLTV time, 14 digits YYYYMMDDhhmmss with an optional offset, into epoch
     * milliseconds. The digits are set as UTC wall time, and the offset, if present, is then
     * subtracted. Any failure, including null or short input, is logged and returns 0. Because 0
     * is older than the guide window, a programme whose stop time fails to parse is counted as old
     * and skipped.
     */
    private long parseEPGDate(String dateStr) {
        if (dateStr == null || dateStr.length() < 14) {
        }
        
        try {
            int year = Integer.parseInt(dateStr.substring(0, 4));
            int month = Integer.parseInt(dateStr.substring(4, 6)) - 1; // Calendar months are 0-indexed
            int day = Integer.parseInt(dateStr.substring(6, 8));
            int hour = Integer.parseInt(dateStr.substring(8, 10));
            int minute = Integer.parseInt(dateStr.substring(10, 12));
            int second = Integer.parseInt(dateStr.substring(12, 14));
            
            // A UTC calendar takes the digits as they are before the offset adjustment, so the
            // device's time zone never enters the result.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(year, month, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, 0);
            
            // Position du décalage horaire éventuel (ex: +0100), -1 si absent
            int offsetIndex;
            // The offset may follow the seconds directly, at index 14, or after one space, at
            // index 15. The minimum lengths ensure five characters such as +0100 are present. A
            // trailing Z means UTC with no adjustment, and a time with no offset at all is also
            // treated as UTC.
            if (dateStr.length() >= 19 && (dateStr.charAt(14) == '+' || dateStr.charAt(14) == '-')) {
                offsetIndex = 14;
            } else if (dateStr.length() >= 20 && (dateStr.charAt(15) == '+' || dateStr.charAt(15) == '-')) {
                offsetIndex = 15;
            } else if (dateStr.length() >= 15 && (dateStr.charAt(14) == 'Z' || dateStr.endsWith("Z"))) {
                return cal.getTimeInMillis();
            } else {
                offsetIndex = -1;
            }

            if (offsetIndex != -1) {
                // Removing the colon lets +01:00 be read the same way as +0100.
                String offset = dateStr.substring(offsetIndex).trim().replace(":", "");
                if (offset.length() >= 5 && (offset.charAt(0) == '+' || offset.charAt(0) == '-')) {
                    // Hours × 60 plus minutes: +0130 gives 90, so 21:00 local becomes 19:30 UTC;
                    // -0500 gives 300 added, so 10:00 local becomes 15:00 UTC.
                    int offsetMinutes = Integer.parseInt(offset.substring(1, 3)) * 60 + Integer.parseInt(offset.substring(3, 5));
                    // L'heure lue est locale : on retire le décalage pour obtenir l'UTC
                    cal.add(Calendar.MINUTE, -(offset.charAt(0) == '-' ? -offsetMinutes : offsetMinutes));
                }
            }
            
            return cal.getTimeInMillis();
        } catch (Exception e) {
            Log.w("UpdateServiceLogic", "Error parsing EPG date: " + dateStr, e);
        }
        return 0L;
    }

    /**
     * 📺 Mise à jour optimisée des chaînes TV avec streaming JSON
     */
    public boolean updateChannelsOptimized(long playlistId, Callback callback) {
        // Channel pass. It fetches live categories, picks the hash store, streams all live items
        // through LiveStreamUpdateHandler, and saves what is still queued. It then deletes
        // channels the server no longer lists, purges their hashes, and re-normalises every stored
        // tvgId. It returns true only when all of these steps run; cancellation and errors return
        // false.
        try {
            callback.onStatus("Préparation Chaînes...", 50);
            // Blocks until the category request completes.
            JSONArray channelCategories = api.getLiveCategories().get();
            if (channelCategories == null) {
                callback.onStatus("Erreur catégories Chaînes", 50);
            }

            Map<String, String> channelCategoryMap = new HashMap<>();
            // Builds a map from category id to name. A category without category_name is named
            // Autres, and entries with no usable id are left out.
            for (int i = 0; i < channelCategories.length(); i++) {
                JSONObject category = channelCategories.optJSONObject(i);
                String id = extractCategoryId(category);
                if (id != null) {
                    channelCategoryMap.put(id, category.optString("category_name", "Autres"));
                }
            }

            ContentHashDao hashDao = db.contentHashDao();
            // 🚀 OPTIMISATION MÉMOIRE: au-delà de 20K hashes, utiliser un cache LRU de 15K entrées
            // au lieu du HashMap complet pour éviter OOM avec gros catalogues
            int totalHashes = hashDao.getHashCountForType("channel", activeUserId, activePlaylistId);
            Log.d("UpdateServiceLogic", "[Chaînes] Hash count total: " + totalHashes);
            Map<Integer, String> existingHashes;
            if (totalHashes > 20000) {
                Log.d("UpdateServiceLogic", "[Chaînes] Utilisation cache LRU pour " + totalHashes + " hashes (éviter OOM)");
                existingHashes = new SafeHashCacheWrapper(hashDao, "channel", activeUserId, activePlaylistId, 15000); // Cache de 15K entrées
            } else {
                Log.d("UpdateServiceLogic", "[Chaînes] Chargement normal des " + totalHashes + " hashes");
                existingHashes = hashDao.getHashMap("channel", activeUserId, activePlaylistId);
            }
            // One-element arrays let the handler and processChannelBatch increment counters that
            // this method reads afterwards: new, updated, unchanged, deleted and processed.
            int[] newCount = {0}, updateCount = {0}, unchanged = {0}, deleted = {0}, processedCount = {0};
            Map<String, GroupEntity> groupCache = new HashMap<>();
            Set<String> groupKeys = new HashSet<>();
            List<ChaineTVEntity> newChannels = new ArrayList<>();
            List<ChaineTVEntity> updatedChannels = new ArrayList<>();
            List<ContentHashEntity> newHashes = new ArrayList<>();
            Set<Integer> importedIds = new HashSet<>();

            // Size at which queued channel writes are flushed, as computed by IptvApi.
            int batchSize = IptvApi.computeBatchSize();

            Log.d("UpdateServiceLogic", "[Chaînes] Utilisation batch adaptatif: " + batchSize);

            // 🚀 PRÉSERVATION DES GROUPES PERSONNALISÉS
            Log.d("UpdateServiceLogic", "[Chaînes] STREAMING des chaînes avec préservation des groupes personnalisés...");

            try {
                // The handler receives this instance and every shared collection and counter;
                // whatever it collects into them is what the save and cleanup steps below act on.
                // A failure while streaming ends the pass with false, before any deletion.
                api.streamLiveStreams(new LiveStreamUpdateHandler(this, callback, channelCategoryMap, groupKeys,
                        groupCache, importedIds, processedCount, existingHashes, newChannels, newCount, updatedChannels,
                        updateCount, newHashes, unchanged, batchSize, hashDao));
            } catch (Exception e) {
                Log.e("UpdateServiceLogic", "[Chaînes] Erreur lors du streaming Live", e);
                callback.onStatus("Erreur Chaînes", 60);
                return false;
            }
            
            // Writes whatever is still queued below the batch threshold.
            if (!newChannels.isEmpty() || !updatedChannels.isEmpty()) {
                saveBatchChannels(db, newChannels, updatedChannels, newHashes, hashDao);
            }

            // Checked before deletion: after a cancelled stream the seen-id set is partial, and
            // the cleanup below would otherwise remove channels that still exist on the server.
            if (!callback.shouldContinue()) {
                return false;
            }
            Log.d("UpdateServiceLogic", "[Chaînes] Nettoyage des chaînes obsolètes...");
            // Stored ids minus the ids seen this run are the channels the server dropped. Stored
            // 1, 2 and 3 with seen 2, 3 and 4 delete channel 1.
            List<Integer> dbChannelIds = db.chaineTVDao().listRangeByPair(activeUserId, activePlaylistId);
            Set<Integer> dbIdsSet = new HashSet<>(dbChannelIds);
            dbIdsSet.removeAll(importedIds);
            if (!dbIdsSet.isEmpty()) {
                deleted[0] = dbIdsSet.size();
                ArrayList<Integer> deletedIds = new ArrayList<>(dbIdsSet);
                db.chaineTVDao().deleteInBatches(activeUserId, activePlaylistId, deletedIds);
                // Hashes are purged only when something was seen, because deleteHashesNotIn with
                // an empty set deletes every channel hash of the playlist.
                if (!importedIds.isEmpty() && processedCount[0] > 0) {
                    deleteHashesNotIn(hashDao, "channel", activeUserId, activePlaylistId, new ArrayList<>(importedIds));
                    Log.d("UpdateServiceLogic", "[Chaînes] Purge hash obsolètes - " + importedIds.size() + " IDs conservés");
                }
                Log.d("UpdateServiceLogic", "[Chaînes] " + deleted[0] + " chaînes obsolètes supprimées");
            }
            
            Log.d("UpdateServiceLogic", "[Chaînes] STREAMING TERMINÉ - " +
                  "Total traités: " + processedCount[0] + " | " +
                  "Ajouts: " + newCount[0] + " | " +
                  "Mises à jour: " + updateCount[0] + " | " +
                  "Inchangées: " + unchanged[0] + " | " +
                  "Supprimées: " + deleted[0]);

            // 🆕 Post-update normalization de sécurité
            try {
                // Re-normalises the tvgId of every stored channel of this user and playlist with
                // NameNormalizationUtils, writing only the rows whose value changes. A failure
                // here is logged, and the pass still succeeds.
                List<ChaineTVEntity> allChannels = db.chaineTVDao().listByPair(activeUserId, activePlaylistId);
                int adjusted = 0;
                for (ChaineTVEntity c : allChannels) {
                    String current = c.getTvgId();
                    String recalculated = NameNormalizationUtils.normalizeTvgOrChannel(current);
                    // The second test also catches a null tvgId that normalises to a non-null
                    // value.
                    if ((current != null && !current.equals(recalculated)) || (current == null && recalculated != null)) {
                        c.setTvgId(recalculated);
                        db.chaineTVDao().updateOne(c);
                        adjusted++;
                    }
                }
                if (adjusted > 0) {
                    Log.d("UpdateServiceLogic", "[Chaînes][Logic] Normalisation post-update appliquée: " + adjusted + " tvgId ajustés");
                }
            } catch (Exception e) {
                Log.w("UpdateServiceLogic", "[Chaînes][Logic] Échec normalisation post-update (non critique)", e);
            }

            callback.onStatus("Chaînes terminées", 80);
            return true;
        } catch (Exception e) {
            Log.e("UpdateServiceLogic", "[Chaînes] Erreur majeure lors de la mise à jour streaming optimisée", e);
            callback.onStatus("Erreur Chaînes: " + e.getMessage(), 60);
        }
        return false;
    }

    /**
     * Saves the channel queues in one transaction through BatchSaveTransaction with kind 1. Errors
     * are logged and not rethrown, so the caller carries on and clears its queues.
     */
    private void saveBatchChannels(AppDatabase db, List<ChaineTVEntity> newChannels, List<ChaineTVEntity> updatedChannels, List<ContentHashEntity> newHashes, ContentHashDao hashDao) {
        try {
            db.runInTransaction(new BatchSaveTransaction(newChannels, db, updatedChannels, newHashes, hashDao, 1));
        } catch (Exception e) {
            Log.e("UpdateServiceLogic", "[Chaînes] Erreur lors de la sauvegarde du lot", e);
        }
    }


    /**
     * Film counterpart of saveBatchChannels, using kind 0.
     */
    private void saveBatchFilms(AppDatabase db, List<FilmEntity> newFilms, List<FilmEntity> updatedFilms, List<ContentHashEntity> newHashes, ContentHashDao hashDao) {
        try {
            db.runInTransaction(new BatchSaveTransaction(newFilms, db, updatedFilms, newHashes, hashDao,0));
        } catch (Exception e) {
            Log.e("UpdateServiceLogic", "[Films] Erreur lors de la sauvegarde du lot", e);
        }
    }


    /**
     * Handles one slice of VOD items in two passes, like processChannelBatch. Groups are looked up
     * by playlist, category id and type VOD only, so a renamed category keeps its group, and a new
     * group takes the server name as both its names. The second pass marks and counts each item
     * that has a stream_id. A changed item with a group becomes an insert when no hash was stored,
     * or an update otherwise, each queued with its new hash. Unlike channels, queues are flushed
     * inside the loop as soon as they reach batchSize, and the method returns false as soon as a
     * cancel is seen mid-slice.
     */
    private boolean processFilmBatch(List<JSONObject> batch, Map<String, String> filmCategoryMap, Map<Integer, String> existingHashes, Map<String, GroupEntity> groupCache, Set<String> groupKeys, Set<Integer> importedIds, List<FilmEntity> newFilms, List<FilmEntity> updatedFilms, List<ContentHashEntity> newHashes, int[] movieNewMoviesCount, int[] modifiedMoviesCount, int[] unchangedMoviesCount, int[] processedCount, int totalMovies, int batchSize, AppDatabase db, ContentHashDao hashDao, Callback callback, long playlistId, long userId) throws Exception {
        if (batch == null || batch.isEmpty()) return callback.shouldContinue();

        for (JSONObject item : batch) {
            if (!callback.shouldContinue()) return false;
            String categoryId = extractCategoryId(item);
            if (categoryId == null) continue;
            String categoryName = filmCategoryMap.getOrDefault(categoryId, "Autres");
            
            // The lookup further down rebuilds the key by plain concatenation as
            // playlistId_categoryId_name_VOD, so both forms must yield the same text for a changed
            // film to find its group.
            String groupKey = GroupKeyBuilder.buildKey(new StringBuilder().append(playlistId).append("_").append(categoryId).append("_"), categoryName, "_VOD");
            
            if (groupKeys.add(groupKey)) {
                try {
                    // An existing group is used exactly as stored; nothing on it is updated here.
                    GroupEntity group = db.groupDao().findByCategoryAndType(playlistId, categoryId, "VOD");
                    if (group == null) {
                        group = new GroupEntity();
                        group.playlistId = playlistId;
                        group.categoryId = categoryId;
                        group.originalName = categoryName;
                        group.customName = categoryName;
                        group.type = "VOD";
                        group.addedOn = new Date();
                        group.isVisible = true;
                        group.userId = userId;
                        
                        long newId = db.groupDao().insertGroup(group);
                        // If the insert yields no positive id, the group is not cached, and films
                        // of this category are counted but not saved in this run.
                        if (newId > 0) {
                            group.id = newId;
                        }
                    } 
                    
                    if (group != null && group.getId() > 0) {
                        groupCache.put(groupKey, group);
                    }
                } catch (Exception e) {
                    Log.e("UpdateServiceLogic", "[Films] Exception lors de la gestion du groupe: " + groupKey, e);
                }
            }
        }

        for (JSONObject item : batch) {
            if (!callback.shouldContinue()) return false;
            try {
                int streamId = item.optInt("stream_id", -1);
                if (streamId == -1) continue;
                
                // Marked seen before the category and hash checks, so the cleanup in
                // updateFilmsOptimized keeps films that were not rewritten.
                importedIds.add(streamId);
                processedCount[0]++;
                
                String newHash = ContentHashCalculator.calculateFilmHash(item);
                String oldHash = existingHashes.get(streamId);
                
                String categoryId = extractCategoryId(item);
                if (categoryId == null) continue;
                
                if (!ContentHashCalculator.hasContentChanged(oldHash, newHash)) {
                    unchangedMoviesCount[0]++;
                } else {
                    String categoryName = filmCategoryMap.getOrDefault(categoryId, "Autres");
                    String groupKey = playlistId + "_" + categoryId + "_" + categoryName + "_VOD";
                    GroupEntity group = groupCache.get(groupKey);
                    
                    Long groupId = group != null ? group.getId() : null;
                    if (groupId != null) {
                        FilmEntity film = createFilmFromJson(item, filmCategoryMap, userId, playlistId, groupId);
                        // A film with no stored hash is treated as new and inserted; one whose
                        // hash differs is updated. Example: with stored hashes for ids 5 and 6, a
                        // changed id 6 and a new id 7 give one update and one insert.
                        if (oldHash == null) {
                            newFilms.add(film);
                            movieNewMoviesCount[0]++;
                        } else {
                            updatedFilms.add(film);
                            modifiedMoviesCount[0]++;
                        }
                        
                        ContentHashEntity hash = new ContentHashEntity();
                        hash.contentType = "film";
                        hash.contentId = streamId;
                        hash.userId = userId;
                        hash.playlistId = playlistId;
                        hash.hash = newHash;
                        hash.lastChecked = new Date();
                        newHashes.add(hash);
                    }
                }
                
                // Checked after each item, so a write happens as soon as inserts plus updates
                // reach batchSize, for example after the 500th queued film when the batch size is
                // 500.
                if (newFilms.size() + updatedFilms.size() >= batchSize) {
                    saveBatchFilms(db, newFilms, updatedFilms, newHashes, hashDao);
                    newFilms.clear();
                    updatedFilms.clear();
                    newHashes.clear();
                    Log.d("UpdateServiceLogic", "[Films] Lot intermédiaire sauvegardé (total=" + processedCount[0] +
                          ") - ajouts=" + movieNewMoviesCount[0] + ", mises à jour=" + modifiedMoviesCount[0] + ", inchangés=" + unchangedMoviesCount[0]);
                }
                
                // Every 500 processed items, progress is 15 plus up to 50. The streaming path
                // passes a total of 0, so the count itself is used and the value is 65. In the
                // fallback, 1000 of 4000 gives 15 + 12 = 27.
                if (processedCount[0] % 500 == 0) {
                    int total = totalMovies > 0 ? totalMovies : processedCount[0];
                    int progress = 15 + Math.min(50, (processedCount[0] * 50) / Math.max(1, total));
                    callback.onStatus("Traitement Films: " + processedCount[0], progress);
                }
                
            } catch (Exception e) {
                Log.e("UpdateServiceLogic", "[Films] Erreur lors du traitement d'un film", e);
            }
        }
        return callback.shouldContinue();
    }

    /**
     * Series counterpart of processFilmBatch. Groups have type SERIE and keys of the form
     * playlistId_categoryId_name_SERIE, items are keyed by series_id, and progress is 35 plus up
     * to 30 every 500 items. Group resolution is refused when the playlist or user id is 0 or
     * negative.
     */
    private boolean processSerieBatch(List<JSONObject> items, Map<String, String> seriesCategoryMap, Map<Integer, String> existingHashes,
                                    Map<String, GroupEntity> groupCache, Set<String> groupKeys, Set<Integer> importedIds,
                                    List<SerieEntity> newSeries, List<SerieEntity> updatedSeries, List<ContentHashEntity> newContentHashes,
                                    int[] newSeriesCount, int[] seriesToUpdate, int[] unchangedSeries, int[] processedSeriesCount,
                                    int totalSeries, int internalBatchSize, AppDatabase db, ContentHashDao hashDao,
                                    Callback callback, long playlistId, long userId) throws Exception {
        if (items == null || items.isEmpty()) return callback.shouldContinue();

        // 🔧 Préserver les groupes personnalisés existants
        for (JSONObject item : items) {
            if (!callback.shouldContinue()) return false;

            String categoryId = extractCategoryId(item);
            if (categoryId == null) continue;
            String categoryName = seriesCategoryMap.getOrDefault(categoryId, "Autres");

            String groupKey = GroupKeyBuilder.buildKey(new StringBuilder().append(playlistId).append("_").append(categoryId).append("_"), categoryName, "_SERIE");
            if (groupKeys.add(groupKey)) {
                try {
                    // Vérification IDs valides avant requête DB
                    if (playlistId <= 0 || userId <= 0) {
                        // The key is already in groupKeys at this point, so with invalid ids this
                        // category is not retried in later slices, and its series are counted but
                        // not saved.
                        Log.e("UpdateServiceLogic", "[Séries] IDs invalides: playlistId="+playlistId+", userId="+userId);
                        continue;
                    }
                    GroupEntity group = db.groupDao().findByCategoryAndType(playlistId, categoryId, "SERIE");
                    if (group == null) {
                        group = new GroupEntity();
                        group.playlistId = playlistId;
                        group.categoryId = categoryId;
                        group.originalName = categoryName;
                        group.customName = categoryName;
                        group.type = "SERIE";
                        group.addedOn = new Date();
                        group.isVisible = true;
                        group.userId = userId;
                        long newId = db.groupDao().insertGroup(group);
                        if (newId > 0) group.id = newId; 
                    } 
                    
                    if (group != null && group.getId() > 0) {
                        groupCache.put(groupKey, group);
                    }
                } catch (Exception e) {
                     Log.e("UpdateServiceLogic", "[Séries] Exception lors de la gestion du groupe: " + groupKey, e);
                }
            }
        }

        for (JSONObject item : items) {
            if (!callback.shouldContinue()) return false;
            try {
                // Items without series_id are skipped and are not counted.
                int seriesId = item.optInt("series_id", -1);
                if (seriesId == -1) continue;
                
                importedIds.add(seriesId);
                processedSeriesCount[0]++;
                
                String newHash = ContentHashCalculator.calculateSerieHash(item);
                String oldHash = existingHashes.get(seriesId);
                
                String categoryId = extractCategoryId(item);
                if (categoryId == null) continue;
                
                // Unchanged series only increment the unchanged counter; their stored row and hash
                // stay as they are.
                if (!ContentHashCalculator.hasContentChanged(oldHash, newHash)) {
                    unchangedSeries[0]++;
                } else {
                    String categoryName = seriesCategoryMap.getOrDefault(categoryId, "Autres");
                    String groupKey = playlistId + "_" + categoryId + "_" + categoryName + "_SERIE";
                    GroupEntity group = groupCache.get(groupKey);
                    
                    Long groupId = group != null ? group.getId() : null;
                    if (groupId != null) {
                        SerieEntity serie = createSerieFromJson(item, seriesCategoryMap, userId, playlistId, groupId);
                        
                        // No stored hash means an insert, otherwise an update, as for films.
                        if (oldHash == null) {
                            newSeries.add(serie);
                            newSeriesCount[0]++;
                        } else {
                            updatedSeries.add(serie);
                            seriesToUpdate[0]++;
                        }
                        
                        ContentHashEntity hash = new ContentHashEntity();
                        hash.contentType = "serie";
                        hash.contentId = seriesId;
                        hash.userId = userId;
                        hash.playlistId = playlistId;
                        hash.hash = newHash;
                        hash.lastChecked = new Date();
                        newContentHashes.add(hash);
                    }
                }
                
                if (newSeries.size() + updatedSeries.size() >= internalBatchSize) {
                    saveBatchSeries(db, newSeries, updatedSeries, newContentHashes, hashDao);
                    newSeries.clear();
                    updatedSeries.clear();
                    newContentHashes.clear();
                    Log.d("UpdateServiceLogic", "[Séries] Lot intermédiaire sauvegardé (total="+processedSeriesCount[0]+") - ajouts="+newSeriesCount[0]+", mises à jour="+seriesToUpdate[0]+", inchangées="+unchangedSeries[0]);
                }
                
                // Example: 1500 of 3000 series gives 35 + 15 = 50. With a total of 0, the count
                // serves as its own total and the value is 65.
                if (processedSeriesCount[0] % 500 == 0) {
                    int total = totalSeries > 0 ? totalSeries : processedSeriesCount[0];
                    int progress = 35 + Math.min(30, (processedSeriesCount[0] * 30) / Math.max(1, total));
                    callback.onStatus("Traitement Séries: " + processedSeriesCount[0], progress);
                }
                
            } catch (Exception e) {
                Log.e("UpdateServiceLogic", "[Séries] Erreur lors du traitement d'une série", e);
            }
        }
        return callback.shouldContinue();
    }

    /**
     * Series counterpart of saveBatchChannels, using kind 2.
     */
    private void saveBatchSeries(AppDatabase db, List<SerieEntity> newSeries, List<SerieEntity> updatedSeries, List<ContentHashEntity> newContentHashes, ContentHashDao hashDao) {
        try {
            db.runInTransaction(new BatchSaveTransaction(newSeries, db, updatedSeries, newContentHashes, hashDao, 2));
        } catch (Exception e) {
            Log.e("UpdateServiceLogic", "[Séries] Erreur lors de la sauvegarde du lot", e);
        }
    }






    /**
     * Downloads and stores the programme guide. When no source is set, it first runs itself once
     * for each enabled saved source. Otherwise it downloads from that source, the playlist's guide
     * URL or the API into the cache file, unless a resume can reuse a valid cache. The file is
     * then parsed in document order: programmes overlapping the window of seven days around now
     * are counted, the first startPosition of them are skipped, and the rest are batched by 2000
     * and inserted on dbExecutor. The result carries the processed and inserted counts and is a
     * success, an interruption (the cache file is kept for a resume from the processed count) or a
     * failure.
     */
    public EPGProcessingResult updateEPGOptimizedWithChunking(
            int startPosition, 
            long totalExpected, 
            EPGProgressCallback progressCallback, 
            Callback callback) {

        // The guide sources saved for the playlist (EpgSourcesAdvancedActivity, the phone QR) are
        // read in turn, each as the playlist's own URL would be.
        if (epgSourceUrl == null) {
            List<com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity> sources = db.playlistEpgSourceDao().listForUser(activeUserId, activePlaylistId);
            EPGProcessingResult sourcesResult = null;
            // Each enabled source runs the whole pipeline, cleanup and cache handling included. In
            // that nested call epgSourceUrl is set, so this block is skipped and the recursion
            // stops at one level. Only the last source's result is returned, and the field is
            // reset in finally even if a run throws.
            for (com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity source : sources) {
                if (!source.enabled || source.url == null || source.url.trim().isEmpty()) continue;
                epgSourceUrl = source.url.trim();
                try {
                    sourcesResult = updateEPGOptimizedWithChunking(startPosition, totalExpected, progressCallback, callback);
                } finally {
                    epgSourceUrl = null;
                }
            }
            // With no enabled source holding a URL, the result stays null and the steps below use
            // the playlist's own guide URL or the API.
            if (sourcesResult != null) return sourcesResult;
        }

        long startTime = System.currentTimeMillis();
        int[] insertedCount = {0};

        try {
            callback.onStatus("Préparation EPG...", 80);
            Log.d("UpdateServiceLogic", "⏳ [Logic] Début EPG avec chunking - reprise depuis: " + startPosition + " programmes");

            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms on each side of now, fixed once for the
            // whole parse.
            long timeWindow = 7L * 24 * 60 * 60 * 1000; // ±7 jours
            long beforeTime = System.currentTimeMillis() - timeWindow;
            long afterTime = System.currentTimeMillis() + timeWindow;

            callback.onStatus("Nettoyage EPG...", 80);
            // Stored programmes older than seven days are removed before new ones arrive; a
            // failure there does not stop the pass.
            cleanupOldEPG();

            callback.onStatus("Téléchargement EPG...", 81);
            Log.d("UpdateServiceLogic", "📥 Début du téléchargement EPG depuis l'API...");
            File epgCacheFile = getEpgCacheFile();
            
            // Nouveau départ: le cache précédent n'est plus valable
            if (startPosition <= 0) {
                // A startPosition of 0 or less is a fresh run, so any earlier cached download is
                // discarded and the guide is downloaded again.
                clearCachedEpgDownload();
            }

            // A resume reuses the cached file only when isCachedEpgDownloadUsable accepts it, so
            // the parser's skip count refers to the same document. Otherwise a fresh download is
            // parsed with the same startPosition.
            if (startPosition > 0 && isCachedEpgDownloadUsable(epgCacheFile)) {
                Log.d("UpdateServiceLogic", "♻️ Réutilisation du cache EPG existant (" + (epgCacheFile.length() / 1024 / 1024) + "MB)");
            } else {
                // Préférer l'URL EPG custom de la playlist active, sinon l'API.
                Log.d("UpdateServiceLogic", "📥 Détermination de la source EPG (Logic)...");
                InputStream epgStream;
                try {
                    PlaylistEntity activePlaylist = db.playlistDao().getPlaylistById(activePlaylistId);
                    // Source order: the saved source being processed, then the playlist's own
                    // guide URL, then the API. With none of these, the cache is cleared and a
                    // failure is returned.
                    if (epgSourceUrl != null || activePlaylist != null && activePlaylist.getEpgUrl() != null && !activePlaylist.getEpgUrl().trim().isEmpty()) {
                        String epgUrlToUse = epgSourceUrl != null ? epgSourceUrl : activePlaylist.getEpgUrl().trim();
                        Log.d("UpdateServiceLogic", "📥 EPG custom détectée (Logic): " + epgUrlToUse);
                        epgStream = openEpgInputStreamWithRedirects(epgUrlToUse);
                    } else if (api != null) {
                        Log.d("UpdateServiceLogic", "📥 Pas d'EPG custom - utilisation API optimisée (Logic)");
                        // Blocks until the API future completes; its result is cast to
                        // InputStream.
                        epgStream = (InputStream) api.fetchEpg().get();
                    } else {
                        Log.e("UpdateServiceLogic", "❌ Aucune source EPG disponible (Logic)");
                        clearCachedEpgDownload();
                        return EPGProcessingResult.failure("Aucune source EPG disponible");
                    }
                } catch (Exception ex) {
                    Log.e("UpdateServiceLogic", "❌ Erreur lors de l'ouverture du flux EPG (Logic)", ex);
                    clearCachedEpgDownload();
                    return EPGProcessingResult.failure("Erreur flux EPG: " + ex.getMessage());
                }
                
                Log.d("UpdateServiceLogic", "📥 Source EPG (Logic): " + (epgStream != null ? "OK" : "NULL"));
                
                if (epgStream == null) {
                    Log.e("UpdateServiceLogic", "❌ Flux EPG null (Logic)");
                    clearCachedEpgDownload();
                    return EPGProcessingResult.failure("Flux EPG null");
                }

                // Téléchargement streamé vers un fichier temporaire, puis déplacé vers le cache
                File tempFile = File.createTempFile("epg_download_", ".xml", getEpgCacheDirectory());
                // The temporary file sits in the cache directory, so the rename onto the cache
                // file stays within one directory.
                try {
                    try (FileOutputStream outputStream = new FileOutputStream(tempFile)) {
                        long lastProgressPing = System.currentTimeMillis();
                        InputStream workingStream;
                        try {
                            // Détection GZIP via le magic number 1F 8B
                            PushbackInputStream pushback = new PushbackInputStream(epgStream, 2);
                            // Reading two bytes and pushing them back lets the magic number be
                            // checked without losing the start of the stream.
                            workingStream = pushback;
                            byte[] magic = new byte[2];
                            // read may return fewer than two bytes, or -1. Only the bytes actually
                            // read are pushed back, and gzip is assumed only when both arrived.
                            int magicRead = workingStream.read(magic);
                            if (magicRead > 0) {
                                pushback.unread(magic, 0, magicRead);
                            }
                            // The bytes are combined low byte first: 0x1F and 0x8B give 0x1F |
                            // 0x8B00 = 0x8B1F, the gzip signature.
                            boolean isGzip = magicRead == 2
                                && ((magic[0] & 0xff) | ((magic[1] & 0xff) << 8)) == 0x8B1F;
                            if (isGzip) {
                                workingStream = new GZIPInputStream(workingStream);
                            }
                            if (isGzip) {
                                Log.d("UpdateServiceLogic", "📦 (Logic) EPG GZIP détecté - décompression");
                            }
                        } catch (Exception gzipError) {
                            Log.w("UpdateServiceLogic", "⚠️ (Logic) Échec détection GZIP - lecture brute", gzipError);
                            // If sniffing throws, the original stream is read as it is.
                            workingStream = epgStream;
                        }

                        byte[] buffer = new byte[8192];
                        long totalBytesRead = 0;
                        int bytesRead;
                        while ((bytesRead = workingStream.read(buffer)) != -1) {
                            // On cancellation during the download, an interrupted result with 0
                            // processed is returned. The cache was never marked ready, and the
                            // outer finally deletes the temporary file.
                            if (!callback.shouldContinue() || !progressCallback.shouldContinue(startTime)) {
                                Log.d("UpdateServiceLogic", "📊 EPG download interrupted - will resume");
                                try { workingStream.close(); } catch (Exception ignored) {}
                                return EPGProcessingResult.interrupted(0, insertedCount[0], "Download interrupted");
                            }
                            outputStream.write(buffer, 0, bytesRead);
                            totalBytesRead += bytesRead;
                            
                            // Mise à jour de progression (toutes les 500ms)
                            long now = System.currentTimeMillis();
                            // Status is sent at most every 500 ms at a fixed 82 %, with the size
                            // received so far in KB.
                            if (now - lastProgressPing > 500) {
                                callback.onStatus("Téléchargement EPG: " + (totalBytesRead / 1024) + "KB", 82);
                                lastProgressPing = now;
                            }
                        }
                        try { workingStream.close(); } catch (Exception ignored) {}
                    }
                    try { epgStream.close(); } catch (Exception ignored) {}

                    // Rename is tried first. If it fails, the file is copied and the temporary
                    // file removed; a copy that throws reaches the outer catch and ends in a
                    // failure result.
                    boolean persisted = tempFile.renameTo(epgCacheFile);
                    if (!persisted) {
                        try {
                            copyFile(tempFile, epgCacheFile);
                        } finally {
                            if (tempFile.exists() && !tempFile.delete()) {
                                tempFile.deleteOnExit();
                            }
                        }
                        persisted = true;
                    }
                    if (!persisted) {
                        Log.e("UpdateServiceLogic", "❌ Impossible de persister le téléchargement EPG sur disque");
                        clearCachedEpgDownload();
                        return EPGProcessingResult.failure("Erreur de persistance EPG");
                    }
                } finally {
                    // Closes the source stream again, ignoring any error, and removes the
                    // temporary file when the rename did not consume it.
                    try { epgStream.close(); } catch (Exception ignored) {}
                    if (tempFile.exists() && !tempFile.delete()) {
                        tempFile.deleteOnExit();
                    }
                }

                // Only at this point is the cache marked complete, with the current time used for
                // the six-hour age check.
                markCachedEpgDownloadReady();
                Log.d("UpdateServiceLogic", "✅ EPG download completed: " + epgCacheFile.length() / 1048576L + "MB");
            }

            // Le cache est supprimé en sortie sauf s'il doit servir à une reprise
            boolean keepCachedFile = true;
            // keepCachedFile starts true and is set to false on success and on each failure. Only
            // the interrupted returns leave it true, so the finally block keeps the file for a
            // resume.
            try {
                // A missing or empty file at this point, whether freshly downloaded or reused,
                // ends the pass with a failure.
                if (epgCacheFile == null || !epgCacheFile.exists() || epgCacheFile.length() == 0L) {
                    Log.e("UpdateServiceLogic", "❌ Fichier EPG introuvable après téléchargement");
                    keepCachedFile = false;
                    clearCachedEpgDownload();
                    return EPGProcessingResult.failure("Fichier EPG introuvable");
                }

                callback.onStatus("Traitement EPG...", 85);
                int processedCount = 0;
                try (FileInputStream fileInput = new FileInputStream(epgCacheFile);
                     BufferedInputStream input = new BufferedInputStream(fileInput)) {
                    // Ignorer le BOM UTF-8 éventuel
                    input.mark(3);
                    // The stream is marked, three bytes are read and compared with the UTF-8 byte
                    // order mark EF BB BF, and anything else resets to the start, so the parser
                    // never sees a BOM.
                    byte[] bom = new byte[3];
                    int bomRead = input.read(bom, 0, 3);
                    if (bomRead != 3 || bom[0] != (byte) 0xEF || bom[1] != (byte) 0xBB || bom[2] != (byte) 0xBF) {
                        input.reset();
                    }

                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    factory.setValidating(false);
                    XmlPullParser parser = factory.newPullParser();
                    try {
                        // Disables DOCTYPE processing. A parser without this feature throws, which
                        // is logged and ignored.
                        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
                    } catch (Exception featureError) {
                        Log.w("UpdateServiceLogic", "Could not disable DOCTYPE processing (not critical): " + featureError.getMessage());
                    }
                    // The text is decoded as UTF-8, whatever the XML declaration says.
                    parser.setInput(new InputStreamReader(input, "UTF-8"));

                    ArrayList<EPGEntity> batch = new ArrayList<>(2000);
                    int eventType = parser.getEventType();
                    long lastMemoryCheck = System.currentTimeMillis();
                    long lastStatusUpdate = System.currentTimeMillis();
                    long lastProgressUpdate = System.currentTimeMillis();
                    // Count of chunks handed to the executor and not yet finished. Tasks decrement
                    // it in finally, and the parser throttles and waits on it.
                    AtomicInteger pendingBatches = new AtomicInteger(0);
                    Log.i("UpdateServiceLogic", "📊 EPG processing started - resume from: " + startPosition + " programs");

                    // Programme being built. It stays null outside a kept programme, so title and
                    // desc are read only for programmes inside the window.
                    EPGEntity currentProgram = null;
                    int batchCount = 0;
                    int skippedFuture = 0;
                    int skippedOld = 0;
                    int skippedResume = 0;
                    // programme elements are handled only after the tv root has been opened.
                    boolean inTv = false;

                    while (eventType != XmlPullParser.END_DOCUMENT
                            && callback.shouldContinue() && progressCallback.shouldContinue(startTime)) {
                        try {
                            String name = parser.getName();
                            if (eventType == XmlPullParser.START_TAG) {
                                if ("tv".equals(name)) {
                                    inTv = true;
                                } else if (inTv && "programme".equals(name)) {
                                    String startAttr = parser.getAttributeValue(null, "start");
                                    String stopAttr = parser.getAttributeValue(null, "stop");
                                    long programStart = parseEPGDate(startAttr);
                                    long programStop = parseEPGDate(stopAttr);
                                    // A programme is kept when it overlaps the window: stop at or
                                    // after now minus seven days and start at or before now plus
                                    // seven days. One that started eight days ago and ends six
                                    // days ago is kept.
                                    if (programStop >= beforeTime && programStart <= afterTime) {
                                        // processedCount counts in-window programmes in document
                                        // order, so on the same cached file a resume skips exactly
                                        // the programmes an earlier run had counted.
                                        if (processedCount < startPosition) {
                                            // Reprise: sauter les programmes déjà traités
                                            skippedResume++;
                                            processedCount++;
                                            // Skips the rest of this programme element. depth
                                            // starts at 1 for its start tag, rises with each
                                            // nested start tag and falls with each end tag,
                                            // stopping on the programme's own end tag. The
                                            // continue leaves that end tag as the current event;
                                            // since currentProgram is null it is not queued, and
                                            // the loop then moves past it.
                                            int depth = 1;
                                            while (depth > 0) {
                                                eventType = parser.next();
                                                if (eventType == XmlPullParser.START_TAG) {
                                                    depth++;
                                                    continue;
                                                }
                                                if (eventType == XmlPullParser.END_TAG) {
                                                    depth--;
                                                }
                                            }
                                            continue;
                                        }
                                        currentProgram = new EPGEntity();
                                        currentProgram.setChannel(parser.getAttributeValue(null, "channel"));
                                        currentProgram.start = startAttr;
                                        currentProgram.stop = stopAttr;
                                        currentProgram.playlistId = activePlaylistId;
                                        currentProgram.isEmpty = false;
                                        // Duration in whole minutes: a stop 1,800,000 ms after the
                                        // start gives 30.
                                        currentProgram.durationMinutes = (int) ((programStop - programStart) / 60000L);
                                    } else {
                                        // Hors fenêtre: compter puis sauter le programme
                                        if (programStop < beforeTime) {
                                            skippedOld++;
                                        } else {
                                            skippedFuture++;
                                        }
                                        // Same subtree skip for programmes outside the window,
                                        // after counting each one as old or future.
                                        int depth = 1;
                                        while (depth > 0) {
                                            eventType = parser.next();
                                            if (eventType == XmlPullParser.START_TAG) {
                                                depth++;
                                                continue;
                                            }
                                            if (eventType == XmlPullParser.END_TAG) {
                                                depth--;
                                            }
                                        }
                                        continue;
                                    }
                                } else if (currentProgram != null) {
                                    // nextText reads the element's text and leaves the parser on
                                    // its end tag; other child elements are ignored.
                                    if ("title".equals(name)) {
                                        currentProgram.setTitle(parser.nextText());
                                    } else if ("desc".equals(name)) {
                                        currentProgram.setDesc(parser.nextText());
                                    }
                                }
                            } else if (eventType == XmlPullParser.END_TAG
                                    && "programme".equals(name) && currentProgram != null) {
                                // When the programme closes, it is queued and counted in both
                                // processedCount and batchCount.
                                batch.add(currentProgram);
                                currentProgram = null;
                                batchCount++;
                                processedCount++;
                                long now = System.currentTimeMillis();

                                // Every 5000 programmes or 30 s, heap use is logged. Above 80 % of
                                // the maximum, the parser pauses for 50 ms before going on.
                                if (processedCount % 5000 == 0 || now - lastMemoryCheck > 30000L) {
                                    lastMemoryCheck = now;
                                    Runtime runtime = Runtime.getRuntime();
                                    double usedMemory = runtime.totalMemory() - runtime.freeMemory();
                                    double maxMemory = runtime.maxMemory();
                                    Log.d("UpdateServiceLogic", String.format("Mémoire utilisée: %.2f MB / %.2f MB (%.1f%%)",
                                            usedMemory / 1048576.0, maxMemory / 1048576.0, 100.0 * usedMemory / maxMemory));
                                    if (usedMemory > maxMemory * 0.8) {
                                        Log.d("UpdateServiceLogic", "🧹 Nettoyage mémoire préventif EPG...");
                                        try {
                                            Thread.sleep(50L);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                        }
                                    }
                                }

                                if (now - lastStatusUpdate > 1000L) {
                                    lastStatusUpdate = now;
                                    // 85 plus one point per 16000 programmes, capped at 240000:
                                    // 80000 gives 85 + 5 = 90, and 240000 or more gives 100.
                                    callback.onStatus("Traitement EPG: " + processedCount + " programmes",
                                            Math.min(processedCount, 240000) / 16000 + 85);
                                }

                                // Every 5 s, the progress callback receives the processed and
                                // inserted counts.
                                if (now - lastProgressUpdate > 5000L) {
                                    lastProgressUpdate = now;
                                    progressCallback.onProgressUpdate(processedCount, insertedCount[0]);
                                }

                                if (batchCount >= 2000) {
                                    // The chunk is copied, so the insert task owns its own list
                                    // while batch is cleared and refilled.
                                    List<EPGEntity> chunk = new ArrayList<>(batch);
                                    batch.clear();
                                    batchCount = 0;

                                    // Limiter le nombre de lots en attente d'insertion
                                    while (pendingBatches.get() >= 3
                                            && callback.shouldContinue() && progressCallback.shouldContinue(startTime)) {
                                        // Back-pressure: while three chunks are queued or running,
                                        // parsing pauses in 20 ms steps, which bounds memory to a
                                        // few chunks. An interrupt here discards the cache and
                                        // returns a failure.
                                        try {
                                            Thread.sleep(20L);
                                        } catch (InterruptedException e) {
                                            Thread.currentThread().interrupt();
                                            keepCachedFile = false;
                                            clearCachedEpgDownload();
                                            return EPGProcessingResult.failure("Interrupted");
                                        }
                                    }

                                    // If the run was stopped while waiting, the current counts are
                                    // reported and an interrupted result returned, keeping the
                                    // cache file.
                                    if (!callback.shouldContinue() || !progressCallback.shouldContinue(startTime)) {
                                        Log.i("UpdateServiceLogic", "⏰ EPG interrompu de manière contrôlée - sauvegarde finale");
                                        progressCallback.onProgressUpdate(processedCount, insertedCount[0]);
                                        return EPGProcessingResult.interrupted(processedCount, insertedCount[0],
                                                "Controlled interruption at " + processedCount + " programs");
                                    }

                                    // Incremented before submission, so the throttle counts the
                                    // task from the moment it is queued.
                                    pendingBatches.incrementAndGet();
                                    int chunkSize = chunk.size();
                                    // Insertion asynchrone du lot sur l'executor DB
                                    Runnable insertTask = () -> {
                                        // The task inserts the chunk with lock retries and adds
                                        // its size to insertedCount under a lock on the array,
                                        // because pool threads and the parsing thread all update
                                        // it. It decrements pendingBatches in finally, so the wait
                                        // loops move on even when an insert fails.
                                        try {
                                            if (!callback.shouldContinue()) {
                                            }
                                            insertEpgBatchWithRetry(chunk);
                                            synchronized (insertedCount) {
                                                insertedCount[0] += chunkSize;
                                            }
                                        } catch (Exception insertError) {
                                            Log.e("UpdateServiceLogic", "❌ Erreur insertion batch EPG (" + chunkSize + " programmes)", insertError);
                                        } finally {
                                            pendingBatches.decrementAndGet();
                                        }
                                    };
                                    try {
                                        dbExecutor.submit(insertTask);
                                    } catch (RejectedExecutionException rejected) {
                                        Log.w("UpdateServiceLogic", "⚠️ DB executor indisponible, insertion de secours sur le thread courant", rejected);
                                        // When the executor refuses the task, it runs here on the
                                        // parsing thread, so the chunk is still inserted and
                                        // pendingBatches still decremented.
                                        insertTask.run();
                                    }
                                }
                            }
                            eventType = parser.next();
                        } catch (Exception elementError) {
                            // A failing element is logged and the parser advances to the next
                            // event.
                            Log.e("UpdateServiceLogic", "❌ Error processing EPG element", elementError);
                            eventType = parser.next();
                        }
                    }

                    // A stop during parsing returns an interrupted result with the counts, keeping
                    // the cache file.
                    if (!callback.shouldContinue() || !progressCallback.shouldContinue(startTime)) {
                        progressCallback.onProgressUpdate(processedCount, insertedCount[0]);
                        return EPGProcessingResult.interrupted(processedCount, insertedCount[0],
                                "Interrupted during parsing at " + processedCount + " programs");
                    }

                    // Traiter le dernier lot
                    if (!batch.isEmpty()) {
                        // The last partial chunk is inserted on this thread; a failure is logged
                        // and the pass goes on.
                        ArrayList<EPGEntity> finalBatch = new ArrayList<>(batch);
                        try {
                            Log.v("UpdateServiceLogic", "💾 Insertion batch final EPG: " + finalBatch.size() + " programmes");
                            insertEpgBatchWithRetry(finalBatch);
                            synchronized (insertedCount) {
                                insertedCount[0] += finalBatch.size();
                            }
                            Log.d("UpdateServiceLogic", "[EPG] Final batch inserted successfully: " + finalBatch.size() + " programs");
                        } catch (Exception finalBatchError) {
                            Log.e("UpdateServiceLogic", "[EPG] ❌ CRITICAL ERROR inserting final batch (" + finalBatch.size() + " programs)", finalBatchError);
                        }
                    }

                    // Attendre la fin des insertions en cours
                    while (pendingBatches.get() > 0 && callback.shouldContinue()) {
                        // Waits in 100 ms steps for queued chunks to finish; a cancel ends the
                        // wait early.
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }

                    // Even after the wait, a stop still yields an interrupted result instead of
                    // success.
                    if (!callback.shouldContinue() || !progressCallback.shouldContinue(startTime)) {
                        progressCallback.onProgressUpdate(processedCount, insertedCount[0]);
                        return EPGProcessingResult.interrupted(processedCount, insertedCount[0],
                                "Interrupted during finalization");
                    }

                    Log.i("UpdateServiceLogic", String.format("📊 EPG updated: %d programs inserted, %d skipped (old), %d skipped (future), %d skipped (resume)",
                            insertedCount[0], skippedOld, skippedFuture, skippedResume));
                } catch (Exception parseError) {
                    // A parse error discards the cache file and its keys, so the next run
                    // downloads again.
                    Log.e("UpdateServiceLogic", "❌ Error parsing EPG XML", parseError);
                    keepCachedFile = false;
                    clearCachedEpgDownload();
                    return EPGProcessingResult.failure("XML parsing error: " + parseError.getMessage());
                }

                Log.d("UpdateServiceLogic", "✅ [Logic] updateEPGOptimizedWithChunking() terminé avec succès");
                // Success also discards the cache, so the next fresh run downloads a new guide.
                keepCachedFile = false;
                clearCachedEpgDownload();
                return EPGProcessingResult.success(processedCount, insertedCount[0], "EPG updated successfully");
            } finally {
                // Deletes the cache file unless an interrupted return kept it; if delete fails,
                // the file is marked for deletion on VM exit.
                if (!keepCachedFile && epgCacheFile != null && epgCacheFile.exists() && !epgCacheFile.delete()) {
                    epgCacheFile.deleteOnExit();
                }
            }

        } catch (Exception e) {
            // Any other error, such as a download I/O error or a failed temporary-file creation,
            // clears the cache and its keys and returns a failure.
            Log.e("UpdateServiceLogic", "❌ [Logic] updateEPGOptimizedWithChunking() ÉCHEC", e);
            callback.onStatus("Erreur EPG: " + e.getMessage(), 80);
            clearCachedEpgDownload();
            return EPGProcessingResult.failure("Exception: " + e.getMessage());
        }
    }




    /**
     * LRU Cache wrapper for hash optimization to avoid OutOfMemoryError
     * Read-only cache for hash lookups.
     */
    public static class SafeHashCacheWrapper implements Map<Integer, String> {
        /**
         * Map facade that answers get and containsKey from an LruCache filled by per-id database
         * lookups, so a large hash table never has to be loaded whole. Writes and the bulk views
         * throw UnsupportedOperationException, and clear empties only the cache.
         */
        private final LruCache<Integer, String> cache;
        private final ContentHashDao hashDao;
        private final String contentType;
        private final long userId;
        private final long playlistId;
        private final String tag;

        /**
         * maxSize is measured in the units that sizeOf returns, not in entries.
         */
        public SafeHashCacheWrapper(ContentHashDao hashDao, String contentType, long userId, long playlistId, int maxSize) {
            this.hashDao = hashDao;
            this.contentType = contentType;
            this.userId = userId;
            this.playlistId = playlistId;
            this.tag = "[" + contentType.toUpperCase() + " HashCache]";

            // Create LRU cache with specified max size
            this.cache = new LruCache<Integer, String>(maxSize) {
                // Cost of one entry is 16 plus the hash length, so the cache holds about maxSize /
                // (16 + length) entries; for example, 15000 / (16 + 44) = 250 for 44-character
                // hashes.
                @Override
                public int sizeOf(Integer key, String value) {
                    // Each entry: Integer (16 bytes) + String (variable)
                    return 16 + (value != null ? value.length() : 0);
                }
            };

            Log.d(TAG, tag + " Cache LRU initialisé - max size: " + maxSize);
        }

        @Override
        public String get(Object key) {
            // A key that is not an Integer, including null, reads as absent.
            if (!(key instanceof Integer)) return null;
            int contentId = (Integer) key;

            // Try cache first
            String hash = cache.get(contentId);
            if (hash != null) {
                return hash;
            }

            // Cache miss - load from database
            hash = hashDao.getHash(contentType, contentId, userId, playlistId);
            // Only hashes that are found get cached, so an id with no stored hash queries the
            // database on every lookup.
            if (hash != null) {
                cache.put(contentId, hash);
            }

            return hash;
        }

        @Override
        public String put(Integer key, String value) {
            throw new UnsupportedOperationException("Read-only cache");
        }

        @Override
        public String remove(Object key) {
            throw new UnsupportedOperationException("Read-only cache");
        }

        @Override
        public void putAll(Map<? extends Integer, ? extends String> m) {
            throw new UnsupportedOperationException("Read-only cache");
        }

        @Override
        public void clear() {
            // Empties only the cache; stored hashes are untouched.
            cache.evictAll();
        }

        @Override
        public int size() {
            // Counts hash rows in the database, not cached entries, so each call costs a query.
            return hashDao.getHashCountForType(contentType, userId, playlistId);
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public boolean containsKey(Object key) {
            // Goes through get, so a miss queries the database and may add the entry to the cache.
            return get(key) != null;
        }

        @Override
        public boolean containsValue(Object value) {
            throw new UnsupportedOperationException("Use for hash lookup only");
        }

        @Override
        public Set<Integer> keySet() {
            throw new UnsupportedOperationException("Use for hash lookup only");
        }

        @Override
        public Collection<String> values() {
            throw new UnsupportedOperationException("Use for hash lookup only");
        }

        @Override
        public Set<Entry<Integer, String>> entrySet() {
            throw new UnsupportedOperationException("Use for hash lookup only");
        }

        /**
         * Get cache statistics for debugging
         */
        public String getCacheStats() {
            return String.format("%s Cache stats - hits: %d, misses: %d, size: %d", 
                tag, cache.hitCount(), cache.missCount(), cache.size());
        }
    }


    /**
     * Update Films with optimized streaming and fallback mechanism
     */
    public boolean updateFilmsOptimized(long userId, Callback callback) {
        // Films pass. It fetches VOD categories, picks the hash store, and streams VOD items
        // through processFilmBatch. If streaming throws, it resets every shared structure and
        // reruns over get_vod_streams. It then saves what is still queued, deletes films not seen
        // in this run, purges their hashes and reports 25 %. Cancellation or a failed fallback
        // returns false.
        try {
            callback.onStatus("Préparation Films...", 0);
            
            // 1. Categories
            callback.onStatus("Téléchargement catégories...", 5);
            // Blocks until the category request completes; a category without a name becomes
            // Autres.
            JSONArray categories = api.getVodCategories().get();
            if (categories == null) { 
                callback.onStatus("Erreur catégories VOD", 10); 
            }
            
            Map<String, String> categoryMap = new HashMap<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.optJSONObject(i);
                String id = extractCategoryId(category);
                if (id != null) {
                    categoryMap.put(id, category.optString("category_name", "Autres"));
                }
            }

            // 2. Preparation with hash optimization
            callback.onStatus("Téléchargement Films...", 10);
            ContentHashDao hashDao = db.contentHashDao();
            
            // FIX OOM: Utiliser un cache LRU limité au lieu de charger tous les hashes
            // PERF: Si trop de hashes, utiliser le cache LRU limité pour éviter OOM
            Map<Integer, String> existingHashes;
            int hashCount = hashDao.getHashCountForType("film", activeUserId, activePlaylistId);
            Log.d(TAG, "[Films] Hash count total: " + hashCount);
            
            // Above 20000 stored hashes the LRU wrapper is used. The choice is kept so the
            // fallback reloads the same kind of store.
            boolean useLruCache = hashCount > 20000;
            
            if (useLruCache) {
                Log.d(TAG, "[Films] Utilisation cache LRU pour " + hashCount + " hashes (éviter OOM)");
                existingHashes = new SafeHashCacheWrapper(hashDao, "film", activeUserId, activePlaylistId, 15000);
            } else {
                Log.d(TAG, "[Films] Chargement normal des " + hashCount + " hashes");
                existingHashes = hashDao.getHashMap("film", activeUserId, activePlaylistId);
            }
            
            // Counters shared with the streaming handler and processFilmBatch: added, updated,
            // kept, deleted and processed.
            final int[] added = {0}, updated = {0}, kept = {0}, deleted = {0}, totalProcessed = {0};
            Map<String, GroupEntity> groupCache = new HashMap<>();
            Set<String> currentGroups = new HashSet<>();
            List<FilmEntity> batchAdd = new ArrayList<>();
            List<FilmEntity> batchUpdate = new ArrayList<>();
            List<ContentHashEntity> hashToSave = new ArrayList<>();
            
            Set<Integer> alivePlaylistItemIds = new HashSet<>();
            final int BATCH = IptvApi.computeBatchSize();
            Log.d(TAG, "[Films] Utilisation batch adaptatif: " + BATCH);

            try {
                // 3. Streaming approach
                api.streamVodContentForUpdates(new IptvApi.VodUpdateStreamHandler() {
                    // Categories already come from the request above, so streamed category events
                    // are ignored.
                    @Override
                    public void onVodCategory(JSONObject category) { /* handled above */ }

                    @Override
                    public boolean shouldContinue() { return callback.shouldContinue(); }

                    @Override
                    public void onVodStreamsChunk(JSONArray vodBatch) {
                        if (!callback.shouldContinue()) return;

                        // Each chunk takes the group, hash and batch path of the get_vod_streams fallback.
                        List<JSONObject> items = new ArrayList<>();
                        // Entries of the chunk that are not objects are dropped before processing.
                        for (int i = 0; i < vodBatch.length(); i++) {
                            JSONObject item = vodBatch.optJSONObject(i);
                            if (item != null) items.add(item);
                        }
                        // Checked exceptions are wrapped so they leave the handler and reach the
                        // catch below, which starts the fallback.
                        try {
                            // A total of 0 makes batch progress use the running count, so it
                            // reports 65 %.
                            processFilmBatch(items, categoryMap, existingHashes, groupCache, currentGroups, alivePlaylistItemIds,
                                batchAdd, batchUpdate, hashToSave, added, updated, kept, totalProcessed, 0, BATCH,
                                db, hashDao, callback, activePlaylistId, activeUserId);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onStatus(String message, int progress) {
                        callback.onStatus(message, progress);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "[Films] Erreur lors du streaming VOD", e);
                callback.onStatus("Streaming Films échoué - fallback complet", 20);

                // Réinitialiser les structures avant fallback
                batchAdd.clear();
                // Queues, counters, seen ids and groups are reset, so the fallback counts from
                // zero and the cleanup relies only on the fallback's ids. Batches written before
                // the failure stay in the database with their hashes, so after the hashes are
                // reloaded below those films compare as unchanged.
                batchUpdate.clear();
                hashToSave.clear();
                alivePlaylistItemIds.clear();
                kept[0] = 0;
                updated[0] = 0;
                added[0] = 0;
                deleted[0] = 0;
                totalProcessed[0] = 0;
                currentGroups.clear();
                groupCache.clear();

                // CORRECTION OOM: Recharger les hashes selon le type de cache
                Map<Integer, String> reloadedHashes;
                try {
                    if (useLruCache) {
                        reloadedHashes = new SafeHashCacheWrapper(hashDao, "film", activeUserId, activePlaylistId, 15000);
                    } else {
                        reloadedHashes = hashDao.getHashMap("film", activeUserId, activePlaylistId);
                    }
                } catch (Exception hashException) {
                    Log.w(TAG, "[Films] Impossible de recharger les hashes, fallback avec map vide", hashException);
                    // With an empty map, no film has a stored hash, so every film is queued as an
                    // insert.
                    reloadedHashes = new HashMap<>();
                }

                // The trailing ids go playlist first, which by position reaches processFilmBatch
                // as playlistId, then userId.
                boolean fallbackSuccess = fetchFilmsViaLegacyApi(categoryMap, reloadedHashes, groupCache, currentGroups, alivePlaylistItemIds,
                        batchAdd, batchUpdate, hashToSave, added, updated, kept, totalProcessed, BATCH,
                        db, hashDao, callback, activePlaylistId, activeUserId);
                if (!fallbackSuccess) {
                    callback.onStatus("Erreur Films", 20);
                    return false;
                }
                Log.d(TAG, "[Films] Fallback get_vod_streams exécuté avec succès");
            }

            // 6. Save remaining batch
            if (!batchAdd.isEmpty() || !batchUpdate.isEmpty()) {
                // Writes the remaining queued films, which are below the batch threshold.
                saveBatchFilms(db, batchAdd, batchUpdate, hashToSave, hashDao);
            }

            // 7. Cleanup obsolete entries
            if (!callback.shouldContinue()) {
                // Checked before deletion, because after a cancellation the seen-id set is
                // partial.
                return false;
            }
            Log.d(TAG, "[Films] Nettoyage des films obsolètes...");
            List<Integer> existingIds = new ArrayList<>();
            for (FilmEntity stored : db.filmDao().findByPlaylist(activeUserId, activePlaylistId)) {
                existingIds.add(stored.id);
            }
            // Stored ids minus the ids seen this run are the films the server no longer lists.
            Set<Integer> existingSet = new HashSet<>(existingIds);
            existingSet.removeAll(alivePlaylistItemIds);
            
            if (!existingSet.isEmpty()) {
                deleted[0] = existingSet.size();
                ArrayList<Long> toDelete = new ArrayList<>();
                for (Integer id : existingSet) {
                    toDelete.add(id.longValue());
                }
                // The obsolete ids, widened to long, are passed to filmDao().updateInChunks.
                db.filmDao().updateInChunks(activeUserId, activePlaylistId, toDelete);
                
                // Clean obsolete hashes
                if (!alivePlaylistItemIds.isEmpty() && totalProcessed[0] > 0) {
                    // Hashes are purged only when something was seen, because an empty set would
                    // delete every film hash.
                    List<Integer> aliveIds = new ArrayList<>(alivePlaylistItemIds);
                    deleteHashesNotIn(hashDao, "film", activeUserId, activePlaylistId, aliveIds);
                    Log.d(TAG, "[Films] Purge hash obsolètes - " + alivePlaylistItemIds.size() + " IDs conservés");
                }
            }
            
            Log.d(TAG, "[Films] STREAMING TERMINÉ - Total traités: " + totalProcessed[0] +
                " | Ajouts: " + added[0] + " | Mises à jour: " + updated[0] + 
                " | Inchangés: " + kept[0] + " | Supprimés: " + deleted[0]);
            
            // End of the films pass at 25 %.
            callback.onStatus("Films terminés", 25);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "[Films] Exception générale", e);
            callback.onStatus("Erreur Films: " + e.getMessage(), 10);
        }
        return false;
    }

    /**
     * Update Series with optimized streaming and fallback mechanism
     */
    public boolean updateSeriesOptimized(long userId, Callback callback) {
        // Series pass with the same flow as updateFilmsOptimized, over series categories,
        // streamSeriesContentForUpdates and, if streaming fails, the get_series fallback. Pass
        // statuses run from 30 to 60 %, and batch progress from 35 to 65 %.
        try {
            callback.onStatus("Préparation Séries...", 30);

            // Fetch categories for series
            JSONArray seriesCats = api.getSeriesCategories().get();
            if (seriesCats == null) {
                callback.onStatus("Erreur catégories Séries", 30);
            }

            // Create series category mapping
            Map<String, String> seriesCatMap = new HashMap<>();
            for (int i = 0; i < seriesCats.length(); i++) {
                JSONObject category = seriesCats.optJSONObject(i);
                String id = extractCategoryId(category);
                if (id != null) {
                    seriesCatMap.put(id, category.optString("category_name", "Autres"));
                }
            }

            // 2. Preparation with hash optimization
            ContentHashDao hashDao = db.contentHashDao();
            
            // FIX OOM: Utiliser un cache LRU limité au lieu de charger tous les hashes
            // PERF: Si trop de hashes, utiliser le cache LRU limité pour éviter OOM
            Map<Integer, String> existingHashes;
            int hashCount = hashDao.getHashCountForType("serie", activeUserId, activePlaylistId);
            Log.d(TAG, "[Séries] Hash count total: " + hashCount);
            
            // Same 20000 threshold as films; the choice is kept so the fallback reloads the same
            // kind of store.
            boolean useLruCache = hashCount > 20000;
            
            if (useLruCache) {
                Log.d(TAG, "[Séries] Utilisation cache LRU pour " + hashCount + " hashes (éviter OOM)");
                existingHashes = new SafeHashCacheWrapper(hashDao, "serie", activeUserId, activePlaylistId, 15000);
            } else {
                Log.d(TAG, "[Séries] Chargement normal des " + hashCount + " hashes");
                existingHashes = hashDao.getHashMap("serie", activeUserId, activePlaylistId);
            }
            
            final int[] added = {0}, updated = {0}, kept = {0}, deleted = {0}, totalProcessed = {0};
            Map<String, GroupEntity> groupCache = new HashMap<>();
            Set<String> currentGroups = new HashSet<>();
            List<SerieEntity> batchAdd = new ArrayList<>();
            List<SerieEntity> batchUpdate = new ArrayList<>();
            List<ContentHashEntity> hashToSave = new ArrayList<>();
            
            Set<Integer> alivePlaylistItemIds = new HashSet<>();
            final int BATCH = IptvApi.computeBatchSize();
            Log.d(TAG, "[Séries] Utilisation batch adaptatif: " + BATCH);

            try {
                // 3. Streaming approach
                api.streamSeriesContentForUpdates(new IptvApi.SeriesUpdateStreamHandler() {
                    // Categories already come from the request above, so streamed category events
                    // are ignored.
                    @Override
                    public void onSeriesCategory(JSONObject category) { /* handled above */ }

                    @Override
                    public boolean shouldContinue() { return callback.shouldContinue(); }

                    @Override
                    public void onSeriesChunk(JSONArray seriesBatch) {
                        if (!callback.shouldContinue()) return;

                        // Each chunk takes the group, hash and batch path of the get_series fallback.
                        List<JSONObject> items = new ArrayList<>();
                        for (int i = 0; i < seriesBatch.length(); i++) {
                            JSONObject item = seriesBatch.optJSONObject(i);
                            if (item != null) items.add(item);
                        }
                        // Checked exceptions are wrapped so they reach the catch below and start
                        // the get_series fallback.
                        try {
                            processSerieBatch(items, seriesCatMap, existingHashes, groupCache, currentGroups, alivePlaylistItemIds,
                                batchAdd, batchUpdate, hashToSave, added, updated, kept, totalProcessed, 0, BATCH,
                                db, hashDao, callback, activePlaylistId, activeUserId);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onStatus(String message, int progress) {
                        callback.onStatus(message, progress);
                    }
                });
                
            } catch (Exception e) {
                Log.e(TAG, "[Séries] Erreur lors du streaming Séries", e);
                // State is reset before the fallback for the same reasons as in the films pass;
                // series already written keep their hashes and compare as unchanged.
                callback.onStatus("Streaming Séries échoué - fallback complet", 40);

                // Réinitialiser les structures avant fallback
                batchAdd.clear();
                batchUpdate.clear();
                hashToSave.clear();
                alivePlaylistItemIds.clear();
                kept[0] = 0;
                updated[0] = 0;
                added[0] = 0;
                deleted[0] = 0;
                totalProcessed[0] = 0;
                currentGroups.clear();
                groupCache.clear();

                // CORRECTION OOM: Recharger les hashes selon le type de cache
                Map<Integer, String> reloadedHashes;
                try {
                    if (useLruCache) {
                        reloadedHashes = new SafeHashCacheWrapper(hashDao, "serie", activeUserId, activePlaylistId, 15000);
                    } else {
                        reloadedHashes = hashDao.getHashMap("serie", activeUserId, activePlaylistId);
                    }
                } catch (Exception hashException) {
                    Log.w(TAG, "[Séries] Impossible de recharger les hashes, fallback avec map vide", hashException);
                    reloadedHashes = new HashMap<>();
                }

                // The trailing ids go playlist first, which by position reaches processSerieBatch
                // as playlistId, then userId.
                boolean fallbackSuccess = fetchSeriesViaLegacyApi(seriesCatMap, reloadedHashes, groupCache, currentGroups, alivePlaylistItemIds,
                        batchAdd, batchUpdate, hashToSave, added, updated, kept, totalProcessed, BATCH,
                        db, hashDao, callback, activePlaylistId, activeUserId);
                if (!fallbackSuccess) {
                    callback.onStatus("Erreur Séries", 40);
                    return false;
                }
                Log.d(TAG, "[Séries] Fallback get_series exécuté avec succès");
            }

            // 6. Save remaining batch
            if (!batchAdd.isEmpty() || !batchUpdate.isEmpty()) {
                // Writes the remaining queued series, which are below the batch threshold.
                saveBatchSeries(db, batchAdd, batchUpdate, hashToSave, hashDao);
            }

            // 7. Cleanup obsolete entries
            if (!callback.shouldContinue()) {
                return false;
            }
            Log.d(TAG, "[Séries] Nettoyage des séries obsolètes...");
            // Ids of every stored series of this user and playlist; those not seen in this run are
            // passed to removeDeletedSeriesForPlaylist.
            List<Integer> existingIds = db.serieDao().getAllIdsForPlaylist(activeUserId, activePlaylistId);
            Set<Integer> existingSet = new HashSet<>(existingIds);
            existingSet.removeAll(alivePlaylistItemIds);
            
            if (!existingSet.isEmpty()) {
                deleted[0] = existingSet.size();
                List<Integer> toDelete = new ArrayList<>(existingSet);
                db.serieDao().removeDeletedSeriesForPlaylist(activeUserId, activePlaylistId, toDelete);
                
                // Clean obsolete hashes
                if (!alivePlaylistItemIds.isEmpty() && totalProcessed[0] > 0) {
                    // Hashes are purged only when something was seen, because an empty set would
                    // delete every series hash.
                    List<Integer> aliveIds = new ArrayList<>(alivePlaylistItemIds);
                    deleteHashesNotIn(hashDao, "serie", activeUserId, activePlaylistId, aliveIds);
                    Log.d(TAG, "[Séries] Purge hash obsolètes - " + alivePlaylistItemIds.size() + " IDs conservés");
                }
            }
            
            Log.d(TAG, "[Séries] STREAMING TERMINÉ - Total traitées: " + totalProcessed[0] +
                " | Ajouts: " + added[0] + " | Mises à jour: " + updated[0] + 
                " | Inchangées: " + kept[0] + " | Supprimées: " + deleted[0]);
            
            // End of the series pass at 60 %.
            callback.onStatus("Séries terminées", 60);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "[Séries] Exception générale", e);
            callback.onStatus("Erreur Séries: " + e.getMessage(), 40);
        }
        return false;
    }

    // ---- app-live: the EPG batch insert that the update's insert tasks run (PlaybackTracker's
    // batch mode)

    /** Inserts one parsed batch of programmes, with the lock retries; returns how many it held. */
    @SuppressWarnings("unchecked")
    public int insertPrograms(List<?> batch) {
        // The list is cast without checks, so every element must be an EPGEntity. A lock that
        // persists through all three attempts propagates as the exception, and the size is
        // returned once insertEpgBatchWithRetry returns.
        insertEpgBatchWithRetry((List<EPGEntity>) batch);
        return batch.size();
    }

    /** The context the update runs in (EpgUpdateReporter reads its strings from it). */
    public Context getContext() {
        return context;
    }
}
