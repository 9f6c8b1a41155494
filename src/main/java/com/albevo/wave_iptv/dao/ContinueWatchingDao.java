package com.albevo.wave_iptv.dao;

public interface ContinueWatchingDao {
    // Opérations pour "Continue la lecture"
    void saveProgress(long playlistId, long userId,String key);

    void removeContinueWatching(long userId, long playlistId);

    // The Room implementation's other queries (ContinueWatchingDao_Impl).
    void upsert(com.albevo.wave_iptv.entity.ContinueWatchingEntity entry);

    void deleteByType(long userId, long playlistId, String contentType);

    void deleteAllEntriesForUser(long userId);

    com.albevo.wave_iptv.entity.ContinueWatchingEntity getContinueWatchingForType(long userId, long playlistId, String contentType);

    java.util.List<com.albevo.wave_iptv.entity.ContinueWatchingEntity> getContinueWatchingList(long userId, long playlistId);
    /** Removes the user's continue-watching entry of one content type ("MOVIE", "SERIE"). */
    default void deleteEntry(long userId, long playlistId, String contentType) {
        deleteByType(userId, playlistId, contentType);
    }
}
