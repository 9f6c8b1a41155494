/*
 * Stores content hashes for the items of a playlist, keyed by user and playlist and by either a
 * category string or a content type with a content id. Subclasses supply the queries. The concrete
 * helpers turn LabeledCount rows into maps, using each row's count as the key and its label as the
 * value. insertAll stores a batch one row at a time through insertHash.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.ContentHashEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database2.LabeledCount;

public abstract class ContentHashDao {

    /**
     * Builds a raw map from count to label. When two rows share a count, the later row overwrites
     * the earlier one, and an empty result gives an empty map.
     */
    public HashMap mapByKey(long playlistId, long userId, String category) {
        HashMap map = new HashMap<>();
        for (LabeledCount lc: listByKey(playlistId, userId, category)) {
            map.put(lc.count, lc.label);
        }
        return map;
    }

    public Map mapByPlaylists(List playlistIds, long playlistId, long userId) {
        // A null or empty id list returns the shared immutable empty map without querying, so
        // callers must not add entries to the result.
        if (playlistIds == null || playlistIds.isEmpty()) return Collections.emptyMap();

        ArrayList<LabeledCount> items = listByIds(playlistIds, playlistId, userId);
        // Sized to the row count up front, so filling it does not trigger a resize.
        Map map = new HashMap<>(items.size());
        for (LabeledCount lc : items) {
            map.put(lc.count, lc.label);
        }
        return map;
    }

    public abstract ArrayList<LabeledCount> listByKey(long playlistId, long userId, String category);

    public abstract ArrayList<LabeledCount> listByIds(List ids, long playlistId, long userId);

    public abstract void insertHash(ContentHashEntity hash);

    public abstract void deleteForPlaylist(long playlistId, long userId);

    public abstract void deleteByKey(long playlistId, long userId, String category);

    public abstract void deleteByIds(List currentIds);

    public abstract String computeContentHash(String m3uLine, long categoryId, int type, long playlistId);

    public abstract void updateHashes(long playlistId, long userId, String category, List newHashes);

    public abstract int countByKey(long playlistId, long userId, String category);

    // The Room implementation's queries (ContentHashDao_Impl), keyed by content type, user and
    // playlist.
    public abstract void insertOrUpdate(ContentHashEntity hash);

    public abstract void insertOrUpdateAll(List<ContentHashEntity> hashes);

    public abstract void updateHash(String contentType, int contentId, long userId, long playlistId, String hash);

    public abstract void deleteHash(String contentType, int contentId, long userId, long playlistId);

    public abstract void deleteAllHashesForType(String contentType, long userId, long playlistId);

    public abstract void deleteAllHashesForPlaylist(long userId, long playlistId);

    public abstract String getHash(String contentType, int contentId, long userId, long playlistId);

    public abstract List<ContentHashEntity> getAllHashesForType(String contentType, long userId, long playlistId);

    /** Content id to hash for one content type. */
    public Map<Integer, String> getHashMap(String contentType, long userId, long playlistId) {
        Map<Integer, String> map = new HashMap<>();
        // Same row-to-map step as mapByKey, typed as content id to hash; when an id appears twice,
        // the last row's hash wins.
        for (LabeledCount lc : getHashMapForType(contentType, userId, playlistId)) {
            map.put(lc.count, lc.label);
        }
        return map;
    }

    /** Rows of (content id as count, hash as label). */
    public abstract List<LabeledCount> getHashMapForType(String contentType, long userId, long playlistId);

    public abstract int getHashCountForType(String contentType, long userId, long playlistId);

    public abstract int getTotalHashCount(long userId, long playlistId);

    public abstract void deleteObsoleteHashes(String contentType, long userId, long playlistId, List<Integer> validContentIds);

    public abstract void deleteHashesIn(String contentType, long userId, long playlistId, List<Integer> contentIds);

    public abstract int cleanupOldHashes();
    /** Stores every hash of one import batch (ListUpdateTask writes them after the batch's rows). */
    public void insertAll(List hashes) {
        // Casts each element to ContentHashEntity. A wrong element type throws ClassCastException,
        // and rows inserted before it stay stored.
        for (Object hash : hashes) {
            insertHash((ContentHashEntity) hash);
        }
    }
}
