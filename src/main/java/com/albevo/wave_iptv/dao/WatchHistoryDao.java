/*
 * Declares the storage operations for watch-history rows of type WatchHistoryEntity, each scoped
 * by a user id and a playlist id: counting and existence checks, insert and update, several list
 * queries, single-entry lookup and removal, and bulk deletes. Only deleteAll has a body here, and
 * it chains the three bulk deletes, so every other behaviour comes from the implementing class.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.WatchHistoryEntity;

import java.util.ArrayList;

public interface WatchHistoryDao {
    int countByContent(long userId, long playlistId, String itemType, String itemId, long positionSec);

    boolean hasEntry(String itemId, String itemType, long userId, long playlistId);
    boolean existsEntry(long userId, long playlistId, String itemId);

    void insert(WatchHistoryEntity entity);

    void update(WatchHistoryEntity entity);

    void updateProgress(String  itemId, String itemType, long userId, long playlistId);

    void updateLastWatched(long userId, long playlistId, long contentHash, String itemId);

    void updateWatchPosition(long userId, long playlistId, long contentHash, String itemId);


    ArrayList<WatchHistoryEntity> getAllForPlaylist(long userId, long playlistId);

    ArrayList<WatchHistoryEntity> getHistoryByType(long userId, long playlistId, String type);

    ArrayList<WatchHistoryEntity> getWatchedItems(long userId, long playlistId);

    void removeEntry(long userId, long playlistId, String itemId);

    ArrayList<WatchHistoryEntity> getRecentHistory(long userId, long playlistId);

    ArrayList<WatchHistoryEntity> getEntries(long userId, long playlistId);

    WatchHistoryEntity findEntry(String itemId, String type, long userId, long playlistId);

    void clearAllForPlaylist(long userId, long playlistId);

    int deleteExpired(long userId, long playlistId);

    int deleteContinueWatching(long userId, long playlistId);

    int deleteHistory(long userId, long playlistId);

    /**
     * Runs deleteHistory, then deleteExpired, then deleteContinueWatching for the same user and
     * playlist, and ignores the count each one returns; an exception from an earlier call stops
     * the later ones.
     */
    default void deleteAll(long userId, long playlistId) {
        deleteHistory(userId, playlistId);
        deleteExpired(userId, playlistId);
        deleteContinueWatching(userId, playlistId);
    }

    boolean isInHistory(long userId, long playlistId, String contentType, String contentId);
}
