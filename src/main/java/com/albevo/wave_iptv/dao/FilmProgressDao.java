/*
 * Declares film watch-progress queries keyed by item, user and playlist.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.FilmProgressEntity;

public interface FilmProgressDao {

    void upsertProgress(FilmProgressEntity progress);

    void deleteProgress(int itemId, long userId, long playlistId);

    FilmProgressEntity findProgress(int itemId, long userId, long playlistId);

    void deleteForSerie(long userId, long playlistId);
}
