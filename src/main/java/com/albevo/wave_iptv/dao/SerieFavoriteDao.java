package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SerieFavoriteEntity;

import java.util.ArrayList;

/**
 * Series favorites; listByPlaylist and listForPlaylist take their ids in opposite order.
 */
public interface SerieFavoriteDao {
    // Opérations pour les favoris
    void insertFavorite(SerieFavoriteEntity favorite);

    void removeFavorite(int type, long itemId, long userId);

    boolean isFavorite(int type, long itemId, long userId);

    ArrayList<SerieFavoriteEntity> listByUser(long userId, long playlistId);

    SerieFavoriteEntity findFavorite(int type, long itemId, long userId);

    ArrayList<SerieFavoriteEntity> listByPlaylist(long userId, long playlistId);

    void deleteForUser(long userId, long playlistId);

    ArrayList<SerieFavoriteEntity> listForPlaylist(long playlistId, long userId);

    ArrayList<SerieFavoriteEntity> listRecent(long userId, long playlistId);
}
