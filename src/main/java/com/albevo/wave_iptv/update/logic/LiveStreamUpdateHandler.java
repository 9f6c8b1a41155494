/*
 * Adapts the BatchAction callback of a streamed channel download to
 * UpdateServiceLogic.processChannelBatch. Every collection, map and counter is handed in by the
 * caller and passed unchanged to each call, so their contents build up across all batches. The
 * handler itself only keeps batchIndex, counting the batches it has seen.
 */
package com.albevo.wave_iptv.update.logic;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.api.BatchAction;

/**
 * The channel update's stream handler: each streamed batch of live channels goes through
 * UpdateServiceLogic.processChannelBatch with the collections and counters that
 * updateChannelsOptimized owns, so they carry over from batch to batch.
 */
public final class LiveStreamUpdateHandler implements BatchAction {
    private final UpdateServiceLogic logic;
    private final UpdateServiceLogic.Callback callback;
    private final Map<String, String> categoryMap;
    private final Set<String> groupKeys;
    private final Map<String, GroupEntity> groupCache;
    private final Set<Integer> importedIds;
    /**
     * The counters are int arrays so processChannelBatch can change them in place and the owner
     * sees the totals.
     */
    private final int[] processedCount;
    private final Map<Integer, String> existingHashes;
    private final List<ChaineTVEntity> newChannels;
    private final int[] newCount;
    private final List<ChaineTVEntity> updatedChannels;
    private final int[] updateCount;
    private final List<ContentHashEntity> newHashes;
    private final int[] unchanged;
    private final int batchSize;
    private final ContentHashDao hashDao;
    /**
     * Starts at 0 and is raised before each call, so the first batch is numbered 1.
     */
    private int batchIndex;

    public LiveStreamUpdateHandler(UpdateServiceLogic logic, UpdateServiceLogic.Callback callback,
            Map<String, String> categoryMap, Set<String> groupKeys, Map<String, GroupEntity> groupCache,
            Set<Integer> importedIds, int[] processedCount, Map<Integer, String> existingHashes,
            List<ChaineTVEntity> newChannels, int[] newCount, List<ChaineTVEntity> updatedChannels,
            int[] updateCount, List<ContentHashEntity> newHashes, int[] unchanged, int batchSize,
            ContentHashDao hashDao) {
        this.logic = logic;
        this.callback = callback;
        this.categoryMap = categoryMap;
        this.groupKeys = groupKeys;
        this.groupCache = groupCache;
        this.importedIds = importedIds;
        this.processedCount = processedCount;
        this.existingHashes = existingHashes;
        this.newChannels = newChannels;
        this.newCount = newCount;
        this.updatedChannels = updatedChannels;
        this.updateCount = updateCount;
        this.newHashes = newHashes;
        this.unchanged = unchanged;
        this.batchSize = batchSize;
        this.hashDao = hashDao;
    }

    /** endIndex is the number of channels streamed so far; it stands for the total. */
    @Override
    @SuppressWarnings("unchecked")
    public void onBatchLoaded(int endIndex, ArrayList data) {
        batchIndex++;
        // The unchecked cast assumes each streamed element is a JSONObject; another element type
        // fails only when processChannelBatch reads it.
        logic.processChannelBatch(callback, categoryMap, groupKeys, groupCache, importedIds, processedCount,
                existingHashes, newChannels, newCount, updatedChannels, updateCount, newHashes, unchanged,
                batchSize, hashDao, (List<JSONObject>) data, batchIndex, endIndex);
    }
}
