package com.albevo.wave_iptv.update.logic;
import android.util.Log;
import android.util.LruCache;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.api.IdAPI;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Business logic for UpdateService - Complete update management with streaming
 * This class handles:
 * - VOD/Films updates (optimized streaming with fallback)
 * - Series updates (streaming with fallback)
 * - Memory optimization and batch processing
 * - Hash-based change detection
 */
public final class UpdateServiceLogic {

    private static final String TAG = "UpdateServiceLogic";

    private final AppDatabase db;
    private final IdAPI api;
    private final long activeUserId;
    private final long activePlaylistId;

    /**
     * LRU Cache wrapper for hash optimization to avoid OutOfMemoryError
     * Read-only cache for hash lookups.
     */
    public static class SafeHashCacheWrapper implements Map<Integer, String> {
        /**
         * Its capacity is counted in sizeOf units rather than entries, so the maxSize passed in is
         * a budget, not an entry count.
         */
        private final LruCache<Integer, String> cache;
        private final ContentHashDao hashDao;
        private final String contentType;
        private final long userId;
        private final long playlistId;
        private final String tag;

        public SafeHashCacheWrapper(ContentHashDao hashDao, String contentType, long userId, long playlistId, int maxSize) {
            this.hashDao = hashDao;
            this.contentType = contentType;
            this.userId = userId;
            this.playlistId = playlistId;
            this.tag = "[" + contentType.toUpperCase() + " HashCache]";

            // Create LRU cache with specified max size
            this.cache = new LruCache<Integer, String>(maxSize) {
                @Override
                public int sizeOf(Integer key, String value) {
                    // Each entry: Integer (16 bytes) + String (variable)
                    return 16 + (value != null ? value.length() : 0);
                }
            };

            Log.d(TAG, tag + " Cache LRU initialisé - max size: " + maxSize);
        }

        /**
         * Lookups go to the cache first and then to the database. A key that is not an Integer
         * returns null without any query.
         */
        @Override
        public String get(Object key) {
            if (!(key instanceof Integer)) return null;
            int contentId = (Integer) key;

            // Try cache first
            String hash = cache.get(contentId);
            if (hash != null) {
                return hash;
            }

            // Cache miss - load from database
            hash = hashDao.getHash(contentType, contentId, userId, playlistId);
            // A missing hash is not cached, so every lookup for an unknown id queries the database
            // again.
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

        /**
         * Only the in-memory entries are evicted. The stored hashes in the database are left
         * untouched.
         */
        @Override
        public void clear() {
            cache.evictAll();
        }

        /**
         * This returns the row count in the database for this type, user and playlist, not the
         * number of cached entries. Every call runs a query.
         */
        @Override
        public int size() {
            return hashDao.getHashCountForType(contentType, userId, playlistId);
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        /**
         * This calls get, so for an id with no stored hash it runs another database query.
         */
        @Override
        public boolean containsKey(Object key) {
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
     * Progress values are percentages. shouldContinue is polled at the start of each chunk, so a
     * stop request takes effect only between chunks.
     */
    public interface Callback {
        void onStatus(String msg, int progress);
        void onComplete(boolean success, String message);
        boolean shouldContinue();
    }

    /**
     * Update Films with optimized streaming and fallback mechanism
     */
    public boolean updateFilmsOptimized(long userId, Callback callback) {
        try {
            callback.onStatus("Préparation Films...", 0);
            
            // 1. Categories
            callback.onStatus("Téléchargement catégories...", 5);
            JSONArray categories = api.getVodCategories().get();
            // Without a category map no item could be named or grouped, so the update stops here.
            if (categories == null) { 
                callback.onStatus("Erreur catégories VOD", 10); 
                return false; 
            }
            
            Map<String, String> categoryMap = new HashMap<>();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                String id = extractCategoryId(category);
                // Categories with no usable id are skipped. Their items then fall back to the name
                // "Autres".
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
            
            // Above 20000 stored hashes, the full map is replaced by the database-backed LRU
            // wrapper. This trades memory for one query per cache miss.
            boolean useLruCache = hashCount > 20000;
            
            if (useLruCache) {
                Log.d(TAG, "[Films] Utilisation cache LRU pour " + hashCount + " hashes (éviter OOM)");
                existingHashes = new SafeHashCacheWrapper(hashDao, "film", activeUserId, activePlaylistId, 15000);
            } else {
                Log.d(TAG, "[Films] Chargement normal des " + hashCount + " hashes");
                existingHashes = hashDao.getHashMap("film", activeUserId, activePlaylistId);
            }
            
            // These are one-element arrays so the anonymous stream handler can increment them.
            int[] added = {0}, updated = {0}, kept = {0}, deleted = {0}, totalProcessed = {0};
            Map<String, GroupEntity> groupCache = new HashMap<>();
            Set<String> currentGroups = new HashSet<>();
            List<FilmEntity> batchAdd = new ArrayList<>();
            List<FilmEntity> batchUpdate = new ArrayList<>();
            List<ContentHashEntity> hashToSave = new ArrayList<>();
            
            // This collects every valid id seen in this run. It drives the deletion step later, so
            // it must hold the complete catalogue before cleanup.
            Set<Integer> alivePlaylistItemIds = new HashSet<>();
            final int BATCH = api.calculateAdaptiveBatchSizeForUpdates();
            Log.d(TAG, "[Films] Utilisation batch adaptatif: " + BATCH);

            try {
                // 3. Streaming approach
                api.streamVodContentForUpdates(new IdAPI.VodUpdateStreamHandler() {
                    @Override
                    public void onVodCategory(JSONObject category) { /* handled above */ }

                    @Override
                    public boolean shouldContinue() { return callback.shouldContinue(); }

                    @Override
                    public void onVodStreamsChunk(JSONArray vodBatch) {
                        if (!callback.shouldContinue()) return;

                        for (int i = 0; i < vodBatch.length(); i++) {
                            JSONObject item = vodBatch.optJSONObject(i);
                            if (item == null) continue;
                            
                            int contentId = item.optInt("stream_id", -1);
                            // A missing or non-numeric stream_id becomes -1, and such items are
                            // skipped entirely. They are also not marked alive.
                            if (contentId <= 0) continue;

                            alivePlaylistItemIds.add(contentId);
                            String catId = item.optString("category_id");
                            String catName = categoryMap.getOrDefault(catId, "Autres");
                            String key = catId + "_" + catName;
                            
                            // Process group if new
                            if (!currentGroups.contains(key)) {
                                currentGroups.add(key);
                                if (!VodGroupProcessor.processVodGroupIfNeeded(
                                    db, item, activePlaylistId, activeUserId, 
                                    categoryMap, groupCache, null)) {
                                    continue;
                                }
                            }

                            // Build film entity
                            String extension = item.optString("container_extension", "mkv");
                            // An empty extension or the literal text "null" would produce an
                            // unplayable URL, so both fall back to "mkv".
                            if (extension.isEmpty() || "null".equalsIgnoreCase(extension)) {
                                extension = "mkv";
                            }
                            
                            FilmEntity film = new FilmEntity(
                                item.optInt("stream_id"),
                                db.groupDao().findGroupByIdOnly(
                                    "film", catId, activePlaylistId, activeUserId
                                ),
                                item.optString("name", "Film"),
                                "http://" + username + ":" + password + "@" + host + ":" + port +
                                    "/movie/" + username + "/" + password + "/" + contentId + "." + extension,
                                item.optString("stream_icon"),
                                item.optString("rating"),
                                null, true
                            );
                            film.category_id = catId;
                            // photoBytes is cleared, so the hash is computed without image data.
                            film.photoBytes = null;
                            film.playlistId = activePlaylistId;
                            film.userId = activeUserId;

                            // Hash comparison and processing
                            String hash = film.computeContentHash();
                            // equals is called on the fresh hash, so a null stored value simply
                            // counts as changed. A matching hash means nothing is written.
                            if (hash.equals(existingHashes.get(contentId))) {
                                kept[0]++;
                            } else {
                                // A stored hash means the row already exists, so it is updated.
                                // Otherwise the film is inserted. With the LRU wrapper, a new id
                                // costs two queries here: one from get and one from containsKey.
                                if (existingHashes.containsKey(contentId)) {
                                    updated[0]++;
                                    batchUpdate.add(film);
                                } else {
                                    added[0]++;
                                    batchAdd.add(film);
                                }
                                // Hashes are queued only for added or updated films. They are
                                // saved in the same batch call as the entities they describe.
                                hashToSave.add(new ContentHashEntity(
                                    "film", contentId, hash,
                                    activeUserId, activePlaylistId,
                                    System.currentTimeMillis()
                                ));
                            }
                            totalProcessed[0]++;
                            
                            // Only pending writes count toward the batch size. Unchanged films
                            // never trigger a flush.
                            if (batchAdd.size() + batchUpdate.size() >= BATCH) {
                                saveBatchFilms(db, batchAdd, batchUpdate, hashToSave, hashDao);
                                batchAdd.clear(); 
                                batchUpdate.clear(); 
                                hashToSave.clear();
                                
                                // Progress grows logarithmically from 10. For example, 1000 items
                                // gives log(1001)/log(10001) ≈ 0.75, so 10+67 = 77. At 10000 items
                                // it would reach 100, which is why it is capped at 99.
                                int percent = (int) (10 + 90 * (Math.log(1 + totalProcessed[0]) / Math.log(1 + 10000)));
                                callback.onStatus("Films: " + totalProcessed[0] + " traités", Math.min(99, percent));
                            }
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
                batchUpdate.clear();
                hashToSave.clear();
                // The alive set is rebuilt from scratch so that deletion reflects only what the
                // fallback returns.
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
                    // Hashes are reloaded because batches saved before the failure changed the
                    // stored hashes. The previous map or cache may no longer match.
                    if (useLruCache) {
                        reloadedHashes = new SafeHashCacheWrapper(hashDao, "film", activeUserId, activePlaylistId, 15000);
                    } else {
                        reloadedHashes = hashDao.getHashMap("film", activeUserId, activePlaylistId);
                    }
                } catch (Exception hashException) {
                    Log.w(TAG, "[Films] Impossible de recharger les hashes, fallback avec map vide", hashException);
                    // With an empty map, every film from the fallback is counted and saved as
                    // added.
                    reloadedHashes = new HashMap<>();
                }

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
                saveBatchFilms(db, batchAdd, batchUpdate, hashToSave, hashDao);
            }

            // 7. Cleanup obsolete entries
            Log.d(TAG, "[Films] Nettoyage des films obsolètes...");
            List<Integer> existingIds = db.filmDao().getAllIdsForPlaylist(activeUserId, activePlaylistId);
            Set<Integer> existingSet = new HashSet<>(existingIds);
            // What remains are stored films that this run never saw. If no items were seen at all,
            // every film of the playlist is removed.
            existingSet.removeAll(alivePlaylistItemIds);
            
            if (!existingSet.isEmpty()) {
                deleted[0] = existingSet.size();
                List<Integer> toDelete = new ArrayList<>(existingSet);
                db.filmDao().removeDeletedFilmsForPlaylist(activeUserId, activePlaylistId, toDelete);
                
                // Clean obsolete hashes
                if (!alivePlaylistItemIds.isEmpty() && totalProcessed[0] > 0) {
                    List<Integer> aliveIds = new ArrayList<>(alivePlaylistItemIds);
                    deleteHashesNotIn(hashDao, "film", activeUserId, activePlaylistId, aliveIds);
                    Log.d(TAG, "[Films] Purge hash obsolètes - " + alivePlaylistItemIds.size() + " IDs conservés");
                }
            }
            
            Log.d(TAG, "[Films] STREAMING TERMINÉ - Total traités: " + totalProcessed[0] +
                " | Ajouts: " + added[0] + " | Mises à jour: " + updated[0] + 
                " | Inchangés: " + kept[0] + " | Supprimés: " + deleted[0]);
            
            callback.onStatus("Films terminés", 25);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "[Films] Exception générale", e);
            callback.onStatus("Erreur Films: " + e.getMessage(), 10);
            return false;
        }
    }

    /**
     * Update Series with optimized streaming and fallback mechanism
     */
    public boolean updateSeriesOptimized(long userId, Callback callback) {
        try {
            callback.onStatus("Préparation Séries...", 30);

            // Fetch categories for series
            JSONArray seriesCats = api.getSeriesCategories().get();
            // Without series categories the update stops and returns false.
            if (seriesCats == null) {
                callback.onStatus("Erreur catégories Séries", 30);
                return false;
            }

            // Create series category mapping
            Map<String, String> seriesCatMap = new HashMap<>();
            for (int i = 0; i < seriesCats.length(); i++) {
                JSONObject category = seriesCats.getJSONObject(i);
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
            
            // This uses the same 20000 threshold and 15000 cache budget as films.
            boolean useLruCache = hashCount > 20000;
            
            if (useLruCache) {
                Log.d(TAG, "[Séries] Utilisation cache LRU pour " + hashCount + " hashes (éviter OOM)");
                existingHashes = new SafeHashCacheWrapper(hashDao, "serie", activeUserId, activePlaylistId, 15000);
            } else {
                Log.d(TAG, "[Séries] Chargement normal des " + hashCount + " hashes");
                existingHashes = hashDao.getHashMap("serie", activeUserId, activePlaylistId);
            }
            
            // These are one-element arrays so the anonymous handler can increment them.
            int[] added = {0}, updated = {0}, kept = {0}, deleted = {0}, totalProcessed = {0};
            Map<String, GroupEntity> groupCache = new HashMap<>();
            Set<String> currentGroups = new HashSet<>();
            List<SerieEntity> batchAdd = new ArrayList<>();
            List<SerieEntity> batchUpdate = new ArrayList<>();
            List<ContentHashEntity> hashToSave = new ArrayList<>();
            
            Set<Integer> alivePlaylistItemIds = new HashSet<>();
            final int BATCH = api.calculateAdaptiveBatchSizeForUpdates();
            Log.d(TAG, "[Séries] Utilisation batch adaptatif: " + BATCH);

            try {
                // 3. Streaming approach
                api.streamSeriesContentForUpdates(new IdAPI.SeriesUpdateStreamHandler() {
                    @Override
                    public void onSeriesCategory(JSONObject category) { /* handled above */ }

                    @Override
                    public boolean shouldContinue() { return callback.shouldContinue(); }

                    @Override
                    public void onSeriesChunk(JSONArray seriesBatch) {
                        if (!callback.shouldContinue()) return;

                        for (int i = 0; i < seriesBatch.length(); i++) {
                            JSONObject item = seriesBatch.optJSONObject(i);
                            if (item == null) continue;
                            
                            int contentId = item.optInt("series_id", -1);
                            // A missing series_id becomes -1, and such items are skipped. They are
                            // not marked alive.
                            if (contentId <= 0) continue;
                            
                            alivePlaylistItemIds.add(contentId);
                            String catId = item.optString("category_id");
                            String catName = seriesCatMap.getOrDefault(catId, "Autres");
                            String key = catId + "_" + catName;
                            
                            // The key is marked before processing, so a failing group is attempted
                            // once. Only the first item of that category is skipped.
                            if (!currentGroups.contains(key)) {
                                currentGroups.add(key);
                                if (!SeriesGroupProcessor.processSeriesGroupIfNeeded(
                                    db, catId, item.optString("name", "Série"), 
                                    activePlaylistId, activeUserId, 
                                    seriesCatMap, groupCache, null)) {
                                    continue;
                                }
                            }

                            // Build series entity
                            SerieEntity serieEntity = new SerieEntity(
                                item.optInt("series_id"),
                                db.groupDao().findGroupByIdOnly(
                                    "serie", catId, activePlaylistId, activeUserId
                                ),
                                item.optString("name", "Série"),
                                CacheConstants.PLACEHOLDER_IMAGE_URL,
                                item.optString("rating"),
                                item.optString("release_date"),
                                item.optString("plot"),
                                item.optString("cast"),
                                item.optString("director")
                            );
                            serieEntity.playlistId = activePlaylistId;
                            serieEntity.userId = activeUserId;

                            // Hash comparison and processing
                            String hash = serieEntity.computeContentHash();
                            // A null stored hash counts as changed. A match means no write.
                            if (hash.equals(existingHashes.get(contentId))) {
                                kept[0]++;
                            } else {
                                // A stored hash selects an update, and its absence selects an
                                // insert. With the LRU wrapper, a new id costs two queries.
                                if (existingHashes.containsKey(contentId)) {
                                    updated[0]++;
                                    batchUpdate.add(serieEntity);
                                } else {
                                    added[0]++;
                                    batchAdd.add(serieEntity);
                                }
                                hashToSave.add(new ContentHashEntity(
                                    "serie", contentId, hash,
                                    activeUserId, activePlaylistId,
                                    System.currentTimeMillis()
                                ));
                            }
                            totalProcessed[0]++;
                            
                            // Only pending writes count toward the batch size.
                            if (batchAdd.size() + batchUpdate.size() >= BATCH) {
                                saveBatchSeries(db, batchAdd, batchUpdate, hashToSave, hashDao);
                                batchAdd.clear(); 
                                batchUpdate.clear(); 
                                hashToSave.clear();
                                
                                // Progress spans 40 to 60. For example, 1000 items gives 40 +
                                // 20×0.75 = 55. It is capped at 59 so that 60 stays reserved for
                                // completion.
                                int percent = (int) (40 + 20 * (Math.log(1 + totalProcessed[0]) / Math.log(1 + 10000)));
                                callback.onStatus("Séries: " + totalProcessed[0] + " traités", Math.min(59, percent));
                            }
                        }
                    }

                    @Override
                    public void onStatus(String message, int progress) {
                        callback.onStatus(message, progress);
                    }
                });
                
            } catch (Exception e) {
                Log.e(TAG, "[Séries] Erreur lors du streaming Séries", e);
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
                    // Hashes are reloaded because batches written before the failure changed the
                    // stored values.
                    if (useLruCache) {
                        reloadedHashes = new SafeHashCacheWrapper(hashDao, "serie", activeUserId, activePlaylistId, 15000);
                    } else {
                        reloadedHashes = hashDao.getHashMap("serie", activeUserId, activePlaylistId);
                    }
                } catch (Exception hashException) {
                    Log.w(TAG, "[Séries] Impossible de recharger les hashes, fallback avec map vide", hashException);
                    // With an empty map, every series from the fallback is counted as added.
                    reloadedHashes = new HashMap<>();
                }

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
                saveBatchSeries(db, batchAdd, batchUpdate, hashToSave, hashDao);
            }

            // 7. Cleanup obsolete entries
            Log.d(TAG, "[Séries] Nettoyage des séries obsolètes...");
            List<Integer> existingIds = db.serieDao().getAllIdsForPlaylist(activeUserId, activePlaylistId);
            Set<Integer> existingSet = new HashSet<>(existingIds);
            // Stored series not seen in this run are deleted. An empty run removes them all.
            existingSet.removeAll(alivePlaylistItemIds);
            
            if (!existingSet.isEmpty()) {
                deleted[0] = existingSet.size();
                List<Integer> toDelete = new ArrayList<>(existingSet);
                db.serieDao().removeDeletedSeriesForPlaylist(activeUserId, activePlaylistId, toDelete);
                
                // Clean obsolete hashes
                if (!alivePlaylistItemIds.isEmpty() && totalProcessed[0] > 0) {
                    List<Integer> aliveIds = new ArrayList<>(alivePlaylistItemIds);
                    deleteHashesNotIn(hashDao, "serie", activeUserId, activePlaylistId, aliveIds);
                    Log.d(TAG, "[Séries] Purge hash obsolètes - " + alivePlaylistItemIds.size() + " IDs conservés");
                }
            }
            
            Log.d(TAG, "[Séries] STREAMING TERMINÉ - Total traitées: " + totalProcessed[0] +
                " | Ajouts: " + added[0] + " | Mises à jour: " + updated[0] + 
                " | Inchangées: " + kept[0] + " | Supprimées: " + deleted[0]);
            
            callback.onStatus("Séries terminées", 60);
            return true;
            
        } catch (Exception e) {
            Log.e(TAG, "[Séries] Exception générale", e);
            callback.onStatus("Erreur Séries: " + e.getMessage(), 40);
            return false;
        }
    }
}
