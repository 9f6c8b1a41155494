package com.albevo.wave_iptv.update.logic;
import android.content.SharedPreferences;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.ContentHashCalculator;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import sqlite.EmptyListFactory;

public final class UpdateServiceLogic {


    private static final String TAG = "UpdateServiceLogic";

    public interface Callback {
        boolean shouldContinue();
        void onStatus(String message, int progressPercent);
        void onComplete(boolean refreshGroups, String cacheHashToWrite);
    }

    private final AppDatabase db;
    private final long activeUserId;
    private final long     activePlaylistId;

    private static void saveChannelBatch(List<ChaineTVEntity> channelsToInsert, AppDatabase database,
                                         List<ChaineTVEntity> channelsToUpdate,
                                         List<ContentHashEntity> hashesToUpdate,
                                         ContentHashDao contentHashDao) {
        if (!channelsToInsert.isEmpty()) {
            database.chaineTVDao().insertAll(channelsToInsert);
            Log.v(TAG, "[Chaînes] Lot sauvegardé: " + channelsToInsert.size() + " nouvelles chaînes");
        }

        // Updates are applied field by field onto the stored row, so columns not copied here, such
        // as display order, hidden flag and custom name, keep their stored values. Rows deleted
        // meanwhile are skipped silently.
        for (ChaineTVEntity updatedChannel : channelsToUpdate) {
            ChaineTVEntity existingChannel = database.chaineTVDao()
                    .getChannelById(updatedChannel.getUserId(), updatedChannel.getPlaylistId(),updatedChannel.getId());

            if (existingChannel != null) {
                existingChannel.setNom(updatedChannel.getNom());
                existingChannel.setUrlStream(updatedChannel.getUrlStream());
                existingChannel.setLogoUrl(updatedChannel.getLogoUrl());
                existingChannel.setTvgId(updatedChannel.getTvgId());
                existingChannel.setCategoryId(updatedChannel.getCategoryId());
                existingChannel.setGroupId(updatedChannel.getGroupId());
                existingChannel.setTvArchive(updatedChannel.getTvArchive());
                existingChannel.setTvArchiveDuration(updatedChannel.getTvArchiveDuration());
                existingChannel.setDateAjout(updatedChannel.getDateAjout());

                database.chaineTVDao().update(existingChannel);
            }
        }

        // Hashes are written after the rows, so a failure above leaves the old hash and the item
        // is seen as changed again next time.
        if (!hashesToUpdate.isEmpty()) {
            for (ContentHashEntity hash : hashesToUpdate) {
                contentHashDao.insertOrUpdate(hash);
            }
            Log.v(TAG, "[Chaînes] " + hashesToUpdate.size() + " hashes mis à jour");
        }
    }

    private static void saveFilmBatch(List<FilmEntity> filmsToInsert, AppDatabase database,
                                                          List<FilmEntity> filmsToUpdate,
                                                          List<ContentHashEntity> hashesToUpdate,
                                                          ContentHashDao contentHashDao) {
        if (!filmsToInsert.isEmpty()) {
            database.filmDao().insertAll(filmsToInsert);
            Log.v(TAG, "[Films] Lot sauvegardé: " + filmsToInsert.size() + " nouveaux films");
        }

        // Same merge rule as for channels: only the listed fields come from the server copy, and a
        // film missing locally is ignored.
        for (FilmEntity updatedFilm : filmsToUpdate) {
            FilmEntity existingFilm = database.filmDao().getFilmById(updatedFilm.getUserId(), updatedFilm.getPlaylistId(), updatedFilm.getId());
            if (existingFilm != null) {
                existingFilm.setNom(updatedFilm.getNom());
                existingFilm.setDescription(updatedFilm.getDescription());
                existingFilm.setLogoUrl(updatedFilm.getLogoUrl());
                existingFilm.setNote(updatedFilm.getNote());
                existingFilm.setCategoryId(updatedFilm.getCategoryId());
                existingFilm.setGroupId(updatedFilm.getGroupId());
                existingFilm.setDateAjout(updatedFilm.getDateAjout());
                existingFilm.setExtension(updatedFilm.getExtension());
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

    private static void saveSerieBatch(List<SerieEntity> seriesToInsert, AppDatabase database,
                                                          List<SerieEntity> seriesToUpdate,
                                                          List<ContentHashEntity> hashesToUpdate,
                                                          ContentHashDao contentHashDao) {
        if (!seriesToInsert.isEmpty()) {
            database.serieDao().insertAll(seriesToInsert);
            Log.v(TAG, "[Séries] Lot sauvegardé: " + seriesToInsert.size() + " nouvelles séries");
        }

        // Same merge rule as for channels: only the listed fields come from the server copy, and a
        // series missing locally is ignored.
        for (SerieEntity updatedSerie : seriesToUpdate) {
            SerieEntity existingSerie = database.serieDao().getSerieById(updatedSerie.getUserId(), updatedSerie.getPlaylistId(), updatedSerie.getId());
            if (existingSerie != null) {
                existingSerie.setNom(updatedSerie.getNom());
                existingSerie.setNomSerie(updatedSerie.getNomSerie());
                existingSerie.setDescription(updatedSerie.getDescription());
                existingSerie.setLogoUrl(updatedSerie.getLogoUrl());
                existingSerie.setCategoryId(updatedSerie.getCategoryId());
                existingSerie.setGroupId(updatedSerie.getGroupId());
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
     * Binds one row per entity into a reused statement. Null text becomes an empty string, and
     * columns 8 and 9 are always bound to 0. reset() after step() is required, or the next bind
     * would fail on a statement that is already executed.
     */
    private static void fillEpgStatement(List<EPGEntity> batch, EmptyListFactory stmt) {
        for (EPGEntity entity : batch) {
            stmt.bindString(1, entity.getChannel() != null ? entity.getChannel() : "");
            stmt.bindString(2, entity.getTitle() != null ? entity.getTitle() : "");
            stmt.bindString(3, entity.getDesc() != null ? entity.getDesc() : "");
            stmt.bindString(4, entity.getStart() != null ? entity.getStart() : "");
            stmt.bindString(5, entity.getStop() != null ? entity.getStop() : "");
            stmt.bindLong(6, entity.getPlaylistId());
            stmt.bindLong(7, entity.isEmpty() ? 1L : 0L);
            stmt.bindLong(8, 0L);
            stmt.bindLong(9, 0L);
            stmt.step();
            stmt.reset();
        }
    }

    private Integer maxDisplayOrderForGroup(Long groupId) {
        return db.chaineTVDao().getMaxDisplayOrderForGroup(activeUserId, activePlaylistId, groupId);
    }

    private void processChannelBatch(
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

        Log.d(TAG, "[Chaînes] Traitement batch " + batchIndex + " avec " + batch.size() + " chaînes (total: " + total + ")");

        for (JSONObject obj : batch) {
            if (!callback.shouldContinue()) {
                break;
            }

            String catId = extractCategoryId(obj);
            if (catId == null) continue;

            String catName = categoryMap.getOrDefault(catId, "Autres");
            // The key combines playlist, category id, display name and type. A renamed category
            // therefore produces a new key and a fresh lookup.
            String groupKey = activePlaylistId + "_" + catId + "_" + catName + "_" + "LIVE";

            // Each group key is resolved at most once across all batches sharing
            // processedCategories. A key that failed to resolve is still marked, so later batches
            // skip it and its channels are never saved.
            if (!processedCategories.add(groupKey)) continue;

            try {
                GroupEntity existingGroup = db.groupDao().findGroup(activePlaylistId, catId, catName, "LIVE");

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
                    // Second lookup by original name and type alone. A group whose category id
                    // changed on the server is reattached instead of duplicated, and its custom
                    // name, visibility and order stay as the user set them.
                    GroupEntity existingByOriginalName = db.groupDao().findGroupByOriginalNameAndType(
                            activePlaylistId, catName, "LIVE");
                    if (existingByOriginalName != null) {
                        boolean technicalUpdateNeeded = false;
                        if (existingByOriginalName.categoryId == null || !existingByOriginalName.categoryId.equals(catId)) {
                            existingByOriginalName.categoryId = catId;
                            technicalUpdateNeeded = true;
                        }
                        // The userId field is a boxed value here. The null check comes first so
                        // the comparison with activeUserId never unboxes null.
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
                        // A new group goes after every group of the playlist, of any type. With no
                        // groups, it gets order 1.
                        List<GroupEntity> allGroups = db.groupDao().getGroupsForPlaylistSync(activePlaylistId);
                        int maxOrder = 0;
                        for (GroupEntity g : allGroups) {
                            if (g.getOrder() > maxOrder) {
                                maxOrder = g.getOrder();
                            }
                        }
                        ng.order = maxOrder + 1;
                        long groupId = db.groupDao().insert(ng);
                        // A non-positive id means the insert was refused, presumably on a
                        // uniqueness conflict, so the group is looked up again by original name.
                        if (groupId > 0) {
                            ng.id = groupId;
                            groupMap.put(groupKey, ng);
                            Log.d(TAG, "[Chaînes] Nouveau groupe créé: " + catName + " (ID=" + groupId + ", order=" + ng.order + ")");
                        } else {
                            Log.w(TAG, "[Chaînes] Échec d'insertion du groupe: " + catName + ", tentative de récupération via originalName...");
                            GroupEntity fallbackGroup = db.groupDao().findGroupByOriginalNameAndType(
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
                Log.e(TAG, "[Chaînes] Erreur lors de la gestion du groupe: " + groupKey, e);
            }
        }

        // The second pass runs only after every group in the batch has been resolved, so the
        // channel loop can read groupMap directly.
        Map<Long, Integer> groupDisplayOrderCounters = new HashMap<>(200);

        for (JSONObject obj : batch) {
            if (!callback.shouldContinue()) {
                break;
            }

            try {
                // Objects without a stream_id are skipped before they are counted, so they never
                // reach processedStreamIds or processed.
                int streamId = obj.optInt("stream_id", -1);
                if (streamId == -1) continue;

                // The id is recorded before the category check. A channel with no category is
                // still considered seen even though it is never saved.
                processedStreamIds.add(streamId);
                processed[0]++;

                String newHash = ContentHashCalculator.calculateChannelHash(obj);
                String existingHash = serverHashes.get(streamId);

                String contentId = extractCategoryId(obj);
                if (contentId == null) continue;

                if (ContentHashCalculator.hasContentChanged(existingHash, newHash)) {
                    String catId = contentId;
                    String catName = categoryMap.getOrDefault(catId, "Autres");
                    String groupKey = activePlaylistId + "_" + catId + "_" + catName + "_" + "LIVE";
                    GroupEntity group = groupMap.get(groupKey);

                    // Channels whose group could not be resolved get no row and no hash. They stay
                    // different from the stored hash and are retried on the next run.
                    if (group != null && group.getId() > 0) {
                        ChaineTVEntity channel = createChannelFromJson(obj, categoryMap, activeUserId, activePlaylistId, group.getId(), processed[0]);
                        ChaineTVEntity existingChannel = db.chaineTVDao().getChannelById(activeUserId, activePlaylistId, streamId);

                        if (existingChannel == null) {
                            Long groupId = group.getId();
                            // Counters are seeded once per group per batch from the stored
                            // maximum, then advanced locally, because channels queued in toInsert
                            // are not yet in the database. Example: stored max 12 gives the first
                            // two new channels in that group orders 13 and 14. The map is rebuilt
                            // for each batch, so it relies on the previous batch having been saved
                            // before the next one reads the maximum.
                            int maxOrderInGroup = groupDisplayOrderCounters.computeIfAbsent(groupId, k -> maxDisplayOrderForGroup(k));
                            int newDisplayOrder = maxOrderInGroup + 1;
                            channel.setDisplayOrder(newDisplayOrder);
                            channel.setOriginalOrder(processed[0]);
                            channel.setHidden(false);
                            groupDisplayOrderCounters.put(groupId, newDisplayOrder);
                            toInsert.add(channel);
                            newCnt[0]++;
                            Log.v(TAG, "[Chaînes] Nouvelle chaîne: " + channel.getNom() + " (groupe=" + group.getCustomName() + ", displayOrder=" + newDisplayOrder + ")");
                        } else {
                            // An existing channel keeps its display order, original order, custom
                            // name and hidden flag, so server changes never overwrite user
                            // arrangement.
                            channel.setDisplayOrder(existingChannel.getDisplayOrder());
                            channel.setOriginalOrder(existingChannel.getOriginalOrder());
                            channel.setCustomName(existingChannel.getCustomName());
                            channel.setHidden(existingChannel.isHidden());
                            toUpdate.add(channel);
                            updCnt[0]++;
                            // A row that exists locally without a stored hash counts as changed
                            // and lands here as an update, not a new insert.
                            if (existingHash == null) {
                                Log.v(TAG, "[Chaînes] Chaîne réimportée: " + channel.getNom() + " (préférences préservées, hash absent)");
                            } else {
                                Log.v(TAG, "[Chaînes] Chaîne modifiée: " + channel.getNom() + " (displayOrder préservé=" + channel.getDisplayOrder() + ")");
                            }
                        }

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

        // Pending lists carry over between batches until together they reach batchSize. Anything
        // left below that threshold after the last batch stays in the lists for the caller to
        // save. Clearing happens only after the save, and hashes are written in the same call,
        // after the rows they describe.
        if (toInsert.size() + toUpdate.size() >= batchSize) {
            saveBatchChannels(db, toInsert, toUpdate, hashesToUpdate, contentHashDao);
            toInsert.clear();
            toUpdate.clear();
            hashesToUpdate.clear();
            Log.d(TAG, "[Chaînes] Batch " + batchIndex + " sauvegardé - " +
                    newCnt[0] + " ajouts, " + updCnt[0] + " mises à jour, " + noChg[0] + " inchangées");
        }

        // Progress is reported only when the running count hits an exact multiple of 500, so a
        // batch that jumps past it reports nothing. The value maps the channel share into 50–80%.
        // Example: 1500 of 3000 gives 50 + 15 = 65. The Math.max guard avoids division by zero
        // when total is 0.
        if (processed[0] % 500 == 0) {
            int progress = 50 + Math.min(30, processed[0] * 30 / Math.max(1, total));
            callback.onStatus("Traitement Chaînes: " + processed[0], progress);
        }
    }

    /**
     * The pending counter is decremented in finally, even when cancelled or failing, so whoever
     * waits on it reaches zero. processed advances by batchSize, not by batch.size(), and only on
     * success. The 10000 log fires only on exact multiples.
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
            return;
        }

        try {
            // The progress total passed is never smaller than the unchanged count, keeping
            // percentages at or below 100.
            boolean success = processFilmBatch(
                    batch,
                    categoryMap,
                    groupMap,
                    serverHashes,
                    processedCategories,
                    processedStreamIds,
                    toInsert,
                    toUpdate,
                    hashesToUpdate,
                    processed,
                    newCnt,
                    updCnt,
                    noChg,
                    Math.max(total, noChg[0]),
                    batchSize,
                    db,
                    contentHashDao,
                    callback,
                    activePlaylistId,
                    activeUserId
            );

            // A false result means cancellation or failure inside the batch. It is surfaced as an
            // exception so the caller stops the chunk loop.
            if (!success) {
                throw new RuntimeException("Processing interrupted");
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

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
        // Mirrors processFilmChunk: returns quietly when cancelled before starting, and throws
        // when interrupted midway.
        if (!callback.shouldContinue()) {
            return;
        }

        try {
            boolean success = processSerieBatch(
                    batch,
                    categoryMap,
                    groupMap,
                    serverHashes,
                    processedCategories,
                    processedStreamIds,
                    toInsert,
                    toUpdate,
                    hashesToUpdate,
                    processed,
                    newCnt,
                    updCnt,
                    noChg,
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
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * apply() writes asynchronously, and the validity flag and timestamp are saved together in one
     * edit.
     */
    private void markCachedEpgDownloadReady() {
        SharedPreferences preferences = getEpgCachePreferences();
        preferences.edit()
                .putBoolean(getEpgCacheValidKey(), true)
                .putLong(getEpgCacheTimestampKey(), System.currentTimeMillis())
                .apply();
    }

    /**
     * Replaces every null text field with an empty string. nomSerie falls back to nom after nom
     * itself has been normalised, so it is never null.
     */
    private void normalizeSerieEntity(SerieEntity entity) {
        if (entity.getNom() == null) {
            entity.setNom("");
        }
        if (entity.getNomSerie() == null) {
            entity.setNomSerie(entity.getNom());
        }
        if (entity.getDescription() == null) {
            entity.setDescription("");
        }
        if (entity.getLogoUrl() == null) {
            entity.setLogoUrl("");
        }
        if (entity.getUrlStream() == null) {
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
        entity.setGroupe(entity.getGroupe());
    }

    /**
     * Redirects are followed by hand, at most 5 hops after the first request. HttpURLConnection
     * does not follow redirects across protocols, for example from http to https.
     */
    private InputStream openEpgInputStreamWithRedirects(String startUrl) throws IOException {
        URL currentUrl = new URL(startUrl);
        int redirectCount = 0;

        while (redirectCount <= 5) {
            URLConnection connection = currentUrl.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", "WaveIPTV/AndroidTV");

            // Non-HTTP schemes such as file or ftp are returned directly, with no status check.
            if (!(connection instanceof HttpURLConnection)) {
                return connection.getInputStream();
            }

            HttpURLConnection httpConnection = (HttpURLConnection) connection;
            httpConnection.setInstanceFollowRedirects(false);
            httpConnection.setRequestMethod("GET");
            // Accepting gzip means the caller must handle a compressed body. The stream returned
            // here is not decompressed.
            httpConnection.setRequestProperty("Accept-Encoding", "gzip");

            int status = httpConnection.getResponseCode();
            if (status >= 300 && status < 400) {
                String location = httpConnection.getHeaderField("Location");
                httpConnection.disconnect();

                if (location == null || location.trim().isEmpty()) {
                    throw new IOException("Redirect without Location header while fetching " + currentUrl);
                }

                // Location is resolved against the current URL, so relative redirects work.
                currentUrl = new URL(currentUrl, location);
                redirectCount++;
                continue;
            }

            // Other statuses below 300, such as 204, fall through and return the body stream.
            if (status >= 400) {
                httpConnection.disconnect();
                throw new IOException("HTTP " + status + " while fetching " + currentUrl);
            }

            return httpConnection.getInputStream();
        }

        throw new IOException("Too many redirects while fetching " + startUrl);
    }
}
