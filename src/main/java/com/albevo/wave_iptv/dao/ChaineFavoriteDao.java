/*
 * Declares the favorite-channel queries for one user in one playlist. It adds, removes and checks
 * favorites, and lists them as favorite rows, as channel entities or as ids. It also counts
 * favorites and stores each favorite's category and display order. Callers must match each
 * method's own argument order, because the parameter types give no protection against swapped ids.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.ChaineTVEntity;
import java.util.List;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;

import java.util.ArrayList;

/**
 * Favorite channels, always scoped by user and playlist; note the argument order differs between
 * methods (userId first, or itemId first).
 */
public interface ChaineFavoriteDao {
    // Opérations pour les favoris
    void deleteAllForPlaylist(long userId, long playlistId);

    void insertFavorite(ChaineFavoriteEntity favorite);

    void removeFavorite(int itemId, long userId, long playlistId);

    /**
     * findFavorite and hasFavorite take playlistId before userId, while isFavorite and
     * removeFavorite take userId first.
     */
    ChaineFavoriteEntity findFavorite(int itemId, long playlistId, long userId);

    boolean isFavorite(int itemId, long userId, long playlistId);

    /**
     * Takes the limit before the user and playlist ids, and returns channel entities rather than
     * favorite rows.
     */
    ArrayList<ChaineTVEntity> listByType(int limit, long userId, long playlistId);

    ArrayList<ChaineFavoriteEntity> listByPlaylist(long playlistId, long userId);

    int countFavorites(long userId, long playlistId);

    ArrayList<ChaineFavoriteEntity> listByUser(long userId, long playlistId);

    ArrayList<ChaineTVEntity> listFavorites(long userId, long playlistId);

    ArrayList<Integer> listFavoriteIds(long userId, long playlistId);

    ArrayList<ChaineTVEntity> listFavoriteChannels(long userId, long playlistId);

    void updateCategory(int itemId, int category, long playlistId, long userId) ;

    ArrayList<ChaineFavoriteEntity> listAll(long userId, long playlistId);

    boolean hasFavorite(int itemId, long playlistId, long userId);

    /**
     * Stores one channel's position; hasManualOrder reports whether the user and playlist have
     * such stored positions to sort by.
     */
    void updateFavoriteOrder(long userId, long playlistId, int chaineId, int displayOrder);

    boolean hasManualOrder(long userId, long playlistId);

    List<ChaineTVEntity> getFavoriteChaines(long userId, long playlistId);
}
