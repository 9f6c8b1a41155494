/*
 * Declares favorite movie queries: insert, remove, check and list favorites for a user, with
 * variants scoped by playlist.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;

import java.util.ArrayList;

public interface MovieFavoriteDao {
    /**
     * Raw ArrayList results here and in listByUser and listByPlaylist leave element casts to the
     * caller.
     */
    ArrayList listForPlaylist2(long playlistId, long userId);

    ArrayList<MovieFavoriteEntity>listRecent2(long playlistId, long userId);

    // Opérations pour les favoris
    void insertFavorite(MovieFavoriteEntity favorite);

    /**
     * Identifies a favorite by type, item id and user only, with no playlist argument.
     */
    void removeFavorite(int type, long itemId, long userId);

    boolean isFavorite(int type, long itemId, long userId);

    void deleteForUser(long userId, long playlistId);

    MovieFavoriteEntity findFavorite2(int type, long itemId, long userId);

    ArrayList listByUser(long userId, long playlistId);

    ArrayList listByPlaylist(long playlistId, long userId);

    ArrayList<Integer> listFavoriteMovieIds(long userId, long playlistId);
}
