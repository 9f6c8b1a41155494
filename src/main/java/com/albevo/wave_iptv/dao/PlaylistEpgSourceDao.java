/*
 * Declares EPG source rows attached to playlists. It inserts, updates, finds, lists, counts and
 * deletes them by playlist or by user.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity;

import java.util.ArrayList;

public interface PlaylistEpgSourceDao {
    public abstract long insertSource(PlaylistEpgSourceEntity source);

    public abstract void updateSource(PlaylistEpgSourceEntity source);

    public abstract void deleteForPlaylist(long playlistId);

    /**
     * Takes userId first, while findSource and listForPlaylist take playlistId first.
     */
    void deleteForUser(long userId, long playlistId);

    /**
     * Returns one source for the playlist and user; listForPlaylist returns all of them.
     */
    public abstract PlaylistEpgSourceEntity findSource(long playlistId, long userId);

    ArrayList<PlaylistEpgSourceEntity> listForUser(long userId, long playlistId);

    ArrayList<PlaylistEpgSourceEntity> listForPlaylist(long playlistId, long userId);

    int countSources(long userId, long playlistId);
}
