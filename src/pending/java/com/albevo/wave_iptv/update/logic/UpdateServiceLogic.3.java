package com.albevo.wave_iptv.update.logic;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.api.IdAPI;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.ContentHashCalculator;
import com.albevo.wave_iptv.utils.NameNormalizationUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import strings.GroupKeyBuilder;

/**
 * Logique de mise à jour des données avec support des hash pour éviter les doublons.
 */
public  final class UpdateServiceLogic {

    /**
     * Parses an EPG timestamp of the form yyyyMMddHHmmss, optionally followed by a zone offset,
     * into epoch milliseconds in UTC. Null, shorter than 14 characters, or unparseable input
     * returns 0, so callers must treat 0 as "no date" rather than the epoch.
     */
    private long parseEPGDate(String dateStr) {
        if (dateStr == null || dateStr.length() < 14) {
            return 0;
        }
        
        try {
            int year = Integer.parseInt(dateStr.substring(0, 4));
            int month = Integer.parseInt(dateStr.substring(4, 6)) - 1; // Calendar months are 0-indexed
            int day = Integer.parseInt(dateStr.substring(6, 8));
            int hour = Integer.parseInt(dateStr.substring(8, 10));
            int minute = Integer.parseInt(dateStr.substring(10, 12));
            int second = Integer.parseInt(dateStr.substring(12, 14));
            
            // The calendar is pinned to UTC so the fields below are read as UTC. The device zone
            // then never shifts the result, and any offset is applied by hand afterwards.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.set(year, month, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, 0);
            
            // Position du décalage horaire éventuel (ex: +0100), -1 si absent
            int offsetIndex;
            // The offset may follow the seconds directly ("20240101120000+0100", at index 14) or
            // after one separator character such as a space (index 15). The length checks
            // guarantee room for a sign and four digits before charAt and substring run.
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
                // Colons are stripped so "+01:00" and "+0100" are handled the same way. Offsets
                // shorter than five characters after this are silently ignored, and the time stays
                // as UTC.
                String offset = dateStr.substring(offsetIndex).trim().replace(":", "");
                if (offset.length() >= 5 && (offset.charAt(0) == '+' || offset.charAt(0) == '-')) {
                    // Hours and minutes of the offset are combined. For example "+0130" gives 1*60
                    // + 30 = 90 minutes.
                    int offsetMinutes = Integer.parseInt(offset.substring(1, 3)) * 60 + Integer.parseInt(offset.substring(3, 5));
                    // L'heure lue est locale : on retire le décalage pour obtenir l'UTC
                    cal.add(Calendar.MINUTE, -(offset.charAt(0) == '-' ? -offsetMinutes : offsetMinutes));
                }
            }
            
            return cal.getTimeInMillis();
        } catch (Exception e) {
            Log.w("UpdateServiceLogic", "Error parsing EPG date: " + dateStr, e);
            return 0;
        }
    }

    /**
     * 📺 Mise à jour optimisée des chaînes TV avec streaming JSON
     */
    public boolean updateChannelsOptimized(long playlistId, Callback callback) {
        try {
            callback.onStatus("Préparation Chaînes...", 50);
            // Category ids are mapped to names first, so that each streamed channel can be given a
            // group name. A null category list aborts the whole channel update before anything is
            // written.
            JSONArray channelCategories = api.getLiveCategories().get();
            if (channelCategories == null) {
                callback.onStatus("Erreur catégories Chaînes", 50);
                return false;
            }

            Map<String, String> channelCategoryMap = new HashMap<>();
            for (int i = 0; i < channelCategories.length(); i++) {
                JSONObject category = channelCategories.getJSONObject(i);
                String id = extractCategoryId(category);
                if (id != null) {
                    // Categories without a usable id are skipped. A missing name falls back to
                    // "Autres".
                    channelCategoryMap.put(id, category.optString("category_name", "Autres"));
                }
            }

            ContentHashDao hashDao = db.contentHashDao();
            // 🚀 OPTIMISATION MÉMOIRE: au-delà de 20K hashes, utiliser un cache LRU de 15K entrées
            // au lieu du HashMap complet pour éviter OOM avec gros catalogues
            int totalHashes = hashDao.getHashCountForType("channel", activeUserId, activePlaylistId);
            Log.d("UpdateServiceLogic", "[Chaînes] Hash count total: " + totalHashes);
            Map<Integer, String> existingHashes;
            // Above 20000 stored hashes, a cache wrapper holding 15000 entries replaces the full
            // in-memory map. Otherwise the full map is loaded in one query.
            if (totalHashes > 20000) {
                Log.d("UpdateServiceLogic", "[Chaînes] Utilisation cache LRU pour " + totalHashes + " hashes (éviter OOM)");
                existingHashes = new SafeHashCacheWrapper(hashDao, "channel", activeUserId, activePlaylistId, 15000); // Cache de 15K entrées
            } else {
                Log.d("UpdateServiceLogic", "[Chaînes] Chargement normal des " + totalHashes + " hashes");
                existingHashes = hashDao.getHashMap("channel", activeUserId, activePlaylistId);
            }
            // Counters are one-element arrays so the streaming handler can increment them and this
            // method can read the totals afterwards.
            int[] newCount = {0}, updateCount = {0}, unchanged = {0}, deleted = {0}, processedCount = {0};
            Map<String, GroupEntity> groupCache = new HashMap<>();
            Set<String> groupKeys = new HashSet<>();
            List<ChaineTVEntity> newChannels = new ArrayList<>();
            List<ChaineTVEntity> updatedChannels = new ArrayList<>();
            List<ContentHashEntity> newHashes = new ArrayList<>();
            Set<Integer> importedIds = new HashSet<>();

            int batchSize = api.calculateAdaptiveBatchSizeForUpdates();

            Log.d("UpdateServiceLogic", "[Chaînes] Utilisation batch adaptatif: " + batchSize);

            // 🚀 PRÉSERVATION DES GROUPES PERSONNALISÉS
            Log.d("UpdateServiceLogic", "[Chaînes] STREAMING des chaînes avec préservation des groupes personnalisés...");

            try {
                // The handler fills the pending lists and importedIds while streaming, and may
                // save intermediate batches itself. Any exception here stops the update before
                // stale rows are deleted, so a partial stream never causes mass deletion.
                api.streamLiveContentForUpdates(new LiveStreamUpdateHandler(this, callback, channelCategoryMap, groupKeys,
                        groupCache, importedIds, processedCount, existingHashes, newChannels, newCount, updatedChannels,
                        updateCount, newHashes, unchanged, batchSize, hashDao));
            } catch (Exception e) {
                Log.e("UpdateServiceLogic", "[Chaînes] Erreur lors du streaming Live", e);
                callback.onStatus("Erreur Chaînes", 60);
                return false;
            }
            
            // Flushes the remainder that did not reach a full batch during streaming.
            if (!newChannels.isEmpty() || !updatedChannels.isEmpty()) {
                saveBatchChannels(db, newChannels, updatedChannels, newHashes, hashDao);
            }

            Log.d("UpdateServiceLogic", "[Chaînes] Nettoyage des chaînes obsolètes...");
            // Any channel id in the database that was not seen in this stream is treated as
            // removed from the playlist and deleted.
            List<Long> dbChannelIds = db.chaineTVDao().getAllIdsForPlaylist(activeUserId, activePlaylistId);
            Set<Long> dbIdsSet = new HashSet<>(dbChannelIds);
            dbIdsSet.removeAll(importedIds);
            if (!dbIdsSet.isEmpty()) {
                deleted[0] = dbIdsSet.size();
                List<Long> deletedIds = new ArrayList<>(dbIdsSet);
                db.chaineTVDao().removeDeletedChannelsForPlaylist(activeUserId, activePlaylistId, deletedIds);
                // Stored hashes are purged only when the stream produced at least one id. An empty
                // import would otherwise wipe every channel hash and force a full re-import next
                // time.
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
                // Every channel's tvgId is re-normalized after the update and rows are written one
                // at a time only when the value differs. A failure here is logged but does not
                // fail the update.
                List<ChaineTVEntity> allChannels = db.chaineTVDao().getAllChannelsForPlaylist(activeUserId, activePlaylistId);
                int adjusted = 0;
                for (ChaineTVEntity c : allChannels) {
                    String current = c.getTvgId();
                    String recalculated = NameNormalizationUtils.normalizeTvgOrChannel(current);
                    // A null tvgId is rewritten only if normalization yields a non-null value, and
                    // a non-null tvgId only if the result differs.
                    if ((current != null && !current.equals(recalculated)) || (current == null && recalculated != null)) {
                        c.setTvgId(recalculated);
                        db.chaineTVDao().update(c);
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
            return false;
        }
    }

    private void saveBatchChannels(AppDatabase db, List<ChaineTVEntity> newChannels, List<ChaineTVEntity> updatedChannels, List<ContentHashEntity> newHashes, ContentHashDao hashDao) {
        try {
            // The batch is saved inside a single Room transaction. The last argument selects the
            // content kind: 1 for channels here, 0 for films, 2 for series. An error is logged and
            // swallowed, so the caller continues and that batch's rows and hashes are not saved.
            db.runInTransaction(new BatchSaveTransaction(newChannels, db, updatedChannels, newHashes, hashDao, 1));
        } catch (Exception e) {
            Log.e("UpdateServiceLogic", "[Chaînes] Erreur lors de la sauvegarde du lot", e);
        }
    }


    private void saveBatchFilms(AppDatabase db, List<FilmEntity> newFilms, List<FilmEntity> updatedFilms, List<ContentHashEntity> newHashes, ContentHashDao hashDao) {
        try {
            db.runInTransaction(new BatchSaveTransaction(newFilms, db, updatedFilms, newHashes, hashDao,0));
        } catch (Exception e) {
            Log.e("UpdateServiceLogic", "[Films] Erreur lors de la sauvegarde du lot", e);
        }
    }


    /**
     * Processes one batch of VOD items in two passes. Pass one makes sure a group exists for every
     * category, and pass two creates or updates films whose hash changed. The method returns false
     * as soon as the callback asks to stop.
     */
    private boolean processFilmBatch(List<JSONObject> batch, Map<String, String> filmCategoryMap, Map<Integer, String> existingHashes, Map<String, GroupEntity> groupCache, Set<String> groupKeys, Set<Integer> importedIds, List<FilmEntity> newFilms, List<FilmEntity> updatedFilms, List<ContentHashEntity> newHashes, int[] movieNewMoviesCount, int[] modifiedMoviesCount, int[] unchangedMoviesCount, int[] processedCount, int totalMovies, int batchSize, AppDatabase db, ContentHashDao hashDao, Callback callback, long playlistId, long userId) throws Exception {
        if (batch == null || batch.isEmpty()) return callback.shouldContinue();

        for (JSONObject item : batch) {
            if (!callback.shouldContinue()) return false;
            String categoryId = extractCategoryId(item);
            if (categoryId == null) continue;
            
            String categoryName = filmCategoryMap.getOrDefault(categoryId, "Autres");
            String groupKey = GroupKeyBuilder.buildKey(new StringBuilder().append(playlistId).append("_").append(categoryId).append("_"), categoryName, "_VOD");
            
            // groupKeys records keys already handled in this run, so each category's group is
            // looked up or inserted at most once. If the lookup fails, the key stays marked and
            // the group is not retried.
            if (groupKeys.add(groupKey)) {
                try {
                    GroupEntity group = db.groupDao().findGroup(playlistId, categoryId, categoryName, "VOD");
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
                        
                        long newId = db.groupDao().insert(group);
                        if (newId > 0) {
                            group.id = newId;
                        }
                    } 
                    
                    // Only groups with a positive database id are cached. Items whose group could
                    // not be persisted are skipped in the second pass and get no film row and no
                    // hash.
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
                
                // The id is recorded as imported before the category check. An item without a
                // category is still counted, and its existing row is kept rather than deleted as
                // obsolete.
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
                    // This key is built by plain concatenation and must match the key produced by
                    // GroupKeyBuilder in the first pass, or the group lookup misses and the film
                    // is skipped.
                    String groupKey = playlistId + "_" + categoryId + "_" + categoryName + "_VOD";
                    GroupEntity group = groupCache.get(groupKey);
                    
                    Long groupId = group != null ? group.getId() : null;
                    if (groupId != null) {
                        FilmEntity film = createFilmFromJson(item, filmCategoryMap, userId, playlistId, groupId);
                        // No previous hash means the film is new. Otherwise it is an update of an
                        // existing row.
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
                
                // Pending lists are flushed once they reach batchSize, which bounds memory on
                // large catalogues. The lists are cleared even if the save failed and was only
                // logged.
                if (newFilms.size() + updatedFilms.size() >= batchSize) {
                    saveBatchFilms(db, newFilms, updatedFilms, newHashes, hashDao);
                    newFilms.clear();
                    updatedFilms.clear();
                    newHashes.clear();
                    Log.d("UpdateServiceLogic", "[Films] Lot intermédiaire sauvegardé (total=" + processedCount[0] +
                          ") - ajouts=" + movieNewMoviesCount[0] + ", mises à jour=" + modifiedMoviesCount[0] + ", inchangés=" + unchangedMoviesCount[0]);
                }
                
                // Progress is reported every 500 items and maps into the 15–65 range. For example
                // 1000 of 4000 films gives 15 + 1000*50/4000 = 27. When the total is unknown, the
                // processed count is used, which yields 65.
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

    private boolean processSerieBatch(List<JSONObject> items, Map<String, String> seriesCategoryMap, Map<Integer, String> existingHashes,
                                    Map<String, GroupEntity> groupCache, Set<String> groupKeys, Set<Integer> importedIds,
                                    List<SerieEntity> newSeries, List<SerieEntity> updatedSeries, List<ContentHashEntity> newContentHashes,
                                    int[] newSeriesCount, int[] seriesToUpdate, int[] unchangedSeries, int[] processedSeriesCount,
                                    int totalSeries, int internalBatchSize, AppDatabase db, ContentHashDao hashDao,
                                    Callback callback, long playlistId, long userId) throws Exception {
        // This is the series counterpart of processFilmBatch, using series_id, the "SERIE" group
        // type and "serie" hashes.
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
                        Log.e("UpdateServiceLogic", "[Séries] IDs invalides: playlistId="+playlistId+", userId="+userId);
                        continue;
                    }
                    GroupEntity group = db.groupDao().findGroup(playlistId, categoryId, categoryName, "SERIE");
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
                        long newId = db.groupDao().insert(group);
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
                int seriesId = item.optInt("series_id", -1);
                if (seriesId == -1) continue;
                
                importedIds.add(seriesId);
                processedSeriesCount[0]++;
                
                String newHash = ContentHashCalculator.calculateSerieHash(item);
                String oldHash = existingHashes.get(seriesId);
                
                String categoryId = extractCategoryId(item);
                if (categoryId == null) continue;
                
                if (!ContentHashCalculator.hasContentChanged(oldHash, newHash)) {
                    unchangedSeries[0]++;
                } else {
                    String categoryName = seriesCategoryMap.getOrDefault(categoryId, "Autres");
                    // Must match the GroupKeyBuilder key from the first pass, or the lookup misses
                    // and the series is skipped.
                    String groupKey = playlistId + "_" + categoryId + "_" + categoryName + "_SERIE";
                    GroupEntity group = groupCache.get(groupKey);
                    
                    Long groupId = group != null ? group.getId() : null;
                    if (groupId != null) {
                        SerieEntity serie = createSerieFromJson(item, seriesCategoryMap, userId, playlistId, groupId);
                        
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
                
                if (processedSeriesCount[0] % 500 == 0) {
                    int total = totalSeries > 0 ? totalSeries : processedSeriesCount[0];
                    // Series progress maps into the 35–65 range. For example 500 of 1000 gives 35
                    // + 500*30/1000 = 50.
                    int progress = 35 + Math.min(30, (processedSeriesCount[0] * 30) / Math.max(1, total));
                    callback.onStatus("Traitement Séries: " + processedSeriesCount[0], progress);
                }
                
            } catch (Exception e) {
                Log.e("UpdateServiceLogic", "[Séries] Erreur lors du traitement d'une série", e);
            }
        }
        return callback.shouldContinue();
    }

    private void saveBatchSeries(AppDatabase db, List<SerieEntity> newSeries, List<SerieEntity> updatedSeries, List<ContentHashEntity> newContentHashes, ContentHashDao hashDao) {
        try {
            db.runInTransaction(new BatchSaveTransaction(newSeries, db, updatedSeries, newContentHashes, hashDao, 2));
        } catch (Exception e) {
            Log.e("UpdateServiceLogic", "[Séries] Erreur lors de la sauvegarde du lot", e);
        }
    }

    /**
     * Progress messages, completion, and cooperative cancellation through shouldContinue, which is
     * checked before each item.
     */
    public interface Callback {
        void onStatus(String status, int progress);
        void onComplete(boolean folderExists, String errorMessage);
        boolean shouldContinue();
    }

    private final IdAPI api;
    private final AppDatabase db;
    private final long activeUserId;
    private final long activePlaylistId;

}
