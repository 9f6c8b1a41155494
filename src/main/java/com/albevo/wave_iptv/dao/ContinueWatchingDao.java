package com.albevo.wave_iptv.dao;

public interface ContinueWatchingDao {
    // Opérations pour "Continue la lecture"
    void saveProgress(long playlistId, long userId,String key);

    void removeContinueWatching(long userId, long playlistId);

    /** Removes the user's continue-watching entry of one content type ("MOVIE", "SERIE"). */
    void deleteEntry(long userId, long playlistId, String contentType);
}
