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
import com.albevo.wave_iptv.api.IdAPI;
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

import androidx.media3.common.util.b_2;

import logging.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sqlite.EmptyListFactory;

import sqlitehelper.SqliteHelperCompat;

/**
 * Logique de mise à jour Xtream sans coupler la logique métier à Android Service.
 */
public final class UpdateServiceLogic {

    public interface Callback {
        boolean shouldContinue();

        void onStatus(String statusMessage, int progressPercent);

        void onComplete(boolean success, String message);
    }

    private static final String TAG = "UpdateServiceLogic";

    private final Context context;
    private final AppDatabase db;
    private final IdAPI api;
    private final SessionManager sessionManager;
    private final long activeUserId;
    private final long activePlaylistId;
    private final ExecutorService dbExecutor;
    private static final int MAX_EPG_REDIRECTS = 5;
    /**
     * This is six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
     */
    private static final long EPG_CACHE_MAX_AGE_MS = 6 * 60 * 60 * 1000L;
    private static final String EPG_CACHE_PREFS = "EPGCachePrefs";
    private static final String EPG_CACHE_DIR = "epg_cache";

    public UpdateServiceLogic(
            @NonNull Context context,
            @NonNull AppDatabase db,
            @NonNull IdAPI api,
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
        LogHelper.log(new StringBuilder("✅ UpdateServiceLogic créé - userId=").append(activeUserId)
                        .append(", playlistId=").append(activePlaylistId).append(", dbExecutor="),
                dbExecutor != null ? "injected" : "default",
                TAG);
    }

    /**
     * Failures are swallowed so that a cleanup error never aborts the update.
     */
    private void cleanupOldEPG() {
        // Supprimer les programmes EPG périmés (>7 jours jusqu'à maintenant)
        try {
            long nowMillis = System.currentTimeMillis();
            long sevenDaysAgoMillis = nowMillis - (7L * 24 * 60 * 60 * 1000); // 7 jours
            Calendar cutoff = Calendar.getInstance();
            cutoff.setTimeInMillis(sevenDaysAgoMillis);
            // The cutoff is built as a zero-padded YYYYMMDDHHMMSS string in the device's local
            // time zone. Fixed width is what lets a string "<" comparison order the dates
            // correctly. Calendar months start at 0, hence the +1.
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
     * The value is trimmed, and blank text or the literal text "null" (any case) counts as no
     * category. This keeps placeholder values from the JSON from becoming real category ids.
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
        channel.setUserId(activeUserId);
        channel.setPlaylistId(activePlaylistId);
        String name = obj.optString("name", "");
        channel.setNom(name != null ? name : "");

        try {
            long t0 = android.os.SystemClock.elapsedRealtimeNanos();
            // The stream id is read with getInt on every use, so a missing or non-numeric
            // stream_id throws out of the method before a channel is returned. Inside this try,
            // any failure building the URL only leaves the URL empty, and calls taking 10 ms or
            // more are logged.
            String url = api.getLiveStreamUrl(obj.getInt("stream_id"));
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
            channel.setGroupId(linkedGroupId);
        } else {
            channel.setGroupId(null);
        }

        String categoryName = null;
        if (categoryMap != null && stringId != null && !stringId.isEmpty()) {
            categoryName = categoryMap.get(stringId);
        }
        // "Autres" is the label used when the category id is absent or has no non-blank name in
        // the map. The group id is set on its own, separately from this label.
        channel.groupe = (categoryName != null && !categoryName.trim().isEmpty())
                ? categoryName
                : "Autres";

        // TV Catch-up
        channel.setTvArchive(obj.optInt("tv_archive", 0));
        channel.setTvArchiveDuration(obj.optInt("tv_archive_duration", 0));

        // Channels and films prefer "added" and fall back to "last_modified" when the first gives
        // 0. Series use the reverse order further down.
        int added = DateUtils.parseToEpochSeconds(obj.optString("added", ""));
        if (added == 0)
            added = DateUtils.parseToEpochSeconds(obj.optString("last_modified", ""));

        channel.setDateAjout(added);
        // finalise
        if (channel.getNom() == null) channel.setNom("");
        if (channel.getUrlStream() == null) channel.setUrlStream("");
        if (channel.getLogoUrl() == null) channel.setLogoUrl("");
        if (channel.getTvgId() == null) channel.setTvgId("");
        if (channel.getCategoryId() == null) channel.setCategoryId("");
        return channel;
    }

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
            String url = api.getVodStreamUrl(obj.getInt("stream_id"));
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
        film.setGroupId(resolvedGroupId);
        // finalise
        if (film.getNom() == null) film.setNom("");
        if (film.getUrlStream() == null) film.setUrlStream("");
        if (film.getLogoUrl() == null) film.setLogoUrl("");
        if (film.getTvgId() == null) film.setTvgId("");
        return film;
    }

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

        // Series take last_modified first, unlike channels and films.
        int added = DateUtils.parseToEpochSeconds(obj.optString("last_modified", ""));
        if (added == 0)
            added = DateUtils.parseToEpochSeconds(obj.optString("added", ""));

        serie.setDateAjout(added);
        serie.setGroupId(resolvedGroupId);
        // The empty-string fallbacks below run after normalizeSerieEntity, so no null name, logo
        // or tvgId leaves this method.
        normalizeSerieEntity(serie);
        // finalise
        if (serie.getNom() == null) serie.setNom("");
        if (serie.getNomSerie() == null) serie.setNomSerie("");
        if (serie.getLogoUrl() == null) serie.setLogoUrl("");
        if (serie.getTvgId() == null) serie.setTvgId("");
        return serie;
    }

    /**
     * An empty or null list of kept IDs means nothing survives, so every hash of this type for
     * this user and playlist is removed.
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

        // Suppression par lots de 900 IDs
        for (int start = 0; start < keptIds.size(); start += 900) {
            List<Integer> chunk = keptIds.subList(start, Math.min(start + 900, keptIds.size()));
            int chunkNumber = start / 900 + 1;
            try {
                hashDao.deleteObsoleteHashes(contentType, userId, playlistId, chunk);
                Log.v(TAG, String.format("Hash obsolètes supprimés pour %s - chunk %d/%d (%d IDs)",
                        contentType, chunkNumber, (keptIds.size() + 899) / 900, chunk.size()));
            } catch (Exception e) {
                Log.e(TAG, String.format("Erreur lors de la suppression des hash obsolètes pour %s (chunk %d)",
                        contentType, chunkNumber), e);
            }
        }
    }

    /**
     * This fallback loads the whole get_series array and then feeds it to processSerieBatch in
     * groups of `persisted` items. It returns false on a null response, on cancellation, on a
     * failed batch or on any exception, and true only when every batch succeeds. The total length
     * is passed on to each batch.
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
            JSONArray streams = (JSONArray) api.getSeries().get();
            if (streams == null) {
                Log.e(TAG, "[Séries] Fallback get_series a retourné null");
                return false;
            }

            int length = streams.length();
            // The buffer's starting capacity is kept between 1 and 1000 so that a zero or very
            // large `persisted` value cannot allocate an empty or huge list. With persisted at 0
            // or below, the size check is always true, so every item is processed as its own
            // batch.
            ArrayList<JSONObject> buffer = new ArrayList<>(Math.max(1, Math.min(persisted, 1000)));
            for (int i = 0; i < length; i++) {
                if (!callback.shouldContinue()) {
                    return false;
                }

                buffer.add(streams.getJSONObject(i));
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

            // An empty leftover means the last full batch already went through. Otherwise, the
            // final partial batch is processed here.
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
     * This works the same way as the series fallback, using get_vod_streams and processFilmBatch.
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

    private File getEpgCacheDirectory() {
        File dir = new File(context.getCacheDir(), EPG_CACHE_DIR);
        // A failure to create the directory is only logged, so later file writes in it will throw.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.w(TAG, "⚠️ Impossible de créer le répertoire cache EPG: " + dir.getAbsolutePath());
        }
        return dir;
    }

    private File getEpgCacheFile() {
        // There is one cache file per playlist, stored under the app's cache directory, which the
        // system may clear.
        return new File(getEpgCacheDirectory(), "cached_epg_" + activePlaylistId + ".xml");
    }

    private SharedPreferences getEpgCachePreferences() {
        return context.getSharedPreferences(EPG_CACHE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The cache keys, like the cache file name, embed activePlaylistId. Each playlist therefore
     * keeps its own EPG cache and validity state inside one preferences file.
     */
    private String getEpgCacheValidKey() {
        return "epg_cache_valid_" + activePlaylistId;
    }

    private String getEpgCacheTimestampKey() {
        return "epg_cache_timestamp_" + activePlaylistId;
    }

    /**
     * The preference keys are removed before the file is deleted. If the delete then fails, no
     * valid flag remains, so the leftover file is never treated as usable. deleteOnExit only
     * removes it when the JVM exits.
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
     * Four conditions must all hold before the cached EPG file is reused. The file must exist and
     * be non-empty, the valid flag must be set, the timestamp must be positive, and the age must
     * be at most six hours. The check compares wall-clock times, so a clock moved backwards gives
     * a negative age, which counts as fresh.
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

    private void copyFile(File source, File target) throws IOException {
        try (java.io.FileInputStream in = new java.io.FileInputStream(source);
             java.io.FileOutputStream out = new java.io.FileOutputStream(target)) {
            // Data is copied in 16 KB blocks. The target is truncated first, and both streams are
            // closed even if an error occurs.
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    private void insertEpgBatchWithRetry(List<EPGEntity> programmes) {
        final int MAX_RETRIES = 3;

        for (int attempt = 0; attempt < MAX_RETRIES; attempt++) {
            try {
                String sql = "INSERT OR REPLACE INTO epg (channel, title, desc, start, stop, " +
                        "playlistId, isEmpty, durationMinutes, startPosition) VALUES (?,?,?,?,?,?,?,?,?)";

                // The statement is compiled fresh on each attempt, so a retry after a lock never
                // reuses a statement from a failed attempt. It is closed only after the
                // transaction succeeds; when the locked exception escapes, the close below is
                // skipped for that attempt.
                EmptyListFactory stmt = ((SqliteHelperCompat) db
                        .getOpenHelper()).getConnection().compileStatement(sql);

                // Liaison et insertion des programmes dans une seule transaction
                db.runInTransaction(() -> insertEpgBatch(programmes, stmt));
                try {
                    stmt.close();
                } catch (Exception e) {
                    Log.w(TAG, "Erreur lors de la fermeture du statement", e);
                }
                break; // Succès, sortir de la boucle retry
            } catch (SQLiteDatabaseLockedException e) {
                b_2.q(attempt + 1, "Database locked, retry ", "/" + 3, TAG);
                if (attempt < MAX_RETRIES - 1) {
                    try {
                        // The waits are linear: 100 ms after the first failure and 200 ms after
                        // the second. The third failure is rethrown without a wait, so at most 300
                        // ms is spent sleeping in total.
                        Thread.sleep(100 * (attempt + 1)); // Backoff linéaire
                    } catch (InterruptedException ie) {
                        // The interrupt flag is restored so the caller can still see the
                        // cancellation. The loop then stops without inserting and without
                        // throwing, and the batch is silently skipped.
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

}
