/*
 * Declares favorite series queries: insert, remove, check and list favorites per user, with
 * playlist-scoped variants.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import java.util.ArrayList;

public interface SerieFavoriteDao {
    // Opérations pour les favoris
    void insertFavorite(SerieFavoriteEntity favorite);

    void removeFavorite(int type, long itemId, long userId);

    boolean isFavorite(int type, long itemId, long userId);

    ArrayList listByUser(long userId, long playlistId);

    SerieFavoriteEntity findFavorite(int type, long itemId, long userId);

    /**
     * Takes userId first despite its name, unlike listForPlaylist, which takes playlistId first.
     */
    ArrayList listByPlaylist(long userId, long playlistId);

    void deleteForUser(long userId, long playlistId);

    ArrayList<SerieFavoriteEntity> listForPlaylist(long playlistId, long userId);

    /**
     * Returns series entities, not favorite rows.
     */
    ArrayList<com.albevo.wave_iptv.SerieEntity> listRecent(long userId, long playlistId);

    ArrayList<Integer> getFavoriteSerieIds(long userId, long playlistId);
}
