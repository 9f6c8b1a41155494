/*
 * Declares series watch progress queries per user and playlist: upsert, find, delete, and update
 * the last episode or the watched flag.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieProgressEntity;

public interface SerieProgressDao {
    // Opérations pour les séries
    void upsertProgress(SerieProgressEntity progress);

    void deleteProgress(int itemId, long userId, long playlistId);

    SerieProgressEntity findProgress(int itemId, long userId, long playlistId);

    void deleteForUser(long userId, long playlistId);

    // The Room implementation's other queries (SerieProgressDao_Impl).
    void updateLastWatchedEpisode(long userId, long playlistId, int serieId, int season, int episode);

    /**
     * Sets the watched flag for one series by its int id.
     */
    void updateWatchedStatus(long userId, long playlistId, int serieId, boolean isWatched);

    /**
     * Deletes the user's progress across every playlist, while deleteForUser is limited to one
     * playlist.
     */
    void deleteAllProgressForUser(long userId);

    java.util.List<SerieProgressEntity> getSeriesWithProgress(long userId, long playlistId);
}
