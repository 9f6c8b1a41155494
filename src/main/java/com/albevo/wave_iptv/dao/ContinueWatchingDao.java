package com.albevo.wave_iptv.dao;

public interface ContinueWatchingDao {
    // Opérations pour "Continue la lecture"
    void saveProgress(long playlistId, long userId,String key);

    void removeContinueWatching(long userId, long playlistId);
}
