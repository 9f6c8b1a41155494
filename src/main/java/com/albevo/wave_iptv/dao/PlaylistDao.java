package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.lifecycle.LiveData;

/**
 * Playlists; the observe methods return LiveData instead of direct results.
 */
public interface PlaylistDao {

    public abstract ArrayList<PlaylistEntity> listByUser(long userId);

    public abstract LiveData observeByUser(long userId);

    public abstract PlaylistEntity findById(long playlistId);

    public abstract PlaylistEntity findActive(long playlistId);

    public abstract LiveData observePlaylist(long playlistId);

    public abstract void deletePlaylist(long playlistId);

    public abstract void deleteByIds(List playlistIds);

    public abstract long insertPlaylist(PlaylistEntity playlist);

    public abstract void updatePlaylist(PlaylistEntity playlist);

    public abstract void updateUser(long id, long userId);

    public abstract void updateLastSync(long id, Date dateTime);

    int countAll();

    int countForUser(long userId);

    ArrayList<PlaylistEntity> listAll();

    int countForPlaylist(long userId);

    /**
     * Number of playlists of all users (countAll).
     */
    default int getPlaylistCount() {
        return countAll();
    }

    /** The playlist with this id, or null (findById). */
    default PlaylistEntity getPlaylistById(long playlistId) {
        return findById(playlistId);
    }

    /** The playlist with this id, or null (findById). */
    default PlaylistEntity getById(long playlistId) {
        return findById(playlistId);
    }

    /** Records when the playlist's content was last refreshed (updateLastSync). */
    default void updateLastUpdate(long id, Date dateTime) {
        updateLastSync(id, dateTime);
    }

    /** The user's playlists (listByUser). */
    default ArrayList<PlaylistEntity> getPlaylistsForUser(long userId) {
        return listByUser(userId);
    }

    /** The user's active playlist, or null when none is marked active. */
    default PlaylistEntity getActivePlaylistForUser(long userId) {
        for (PlaylistEntity playlist : listByUser(userId)) {
            if (playlist != null && playlist.isActive()) return playlist;
        }
        return null;
    }

    /** Marks the playlist as the user's active one; the user's other playlists become inactive. */
    default void setActivePlaylist(long userId, long playlistId) {
        for (PlaylistEntity playlist : listByUser(userId)) {
            if (playlist == null) continue;
            boolean active = playlist.getPlaylistId() == playlistId;
            if (playlist.isActive() != active) {
                playlist.setActive(active);
                updatePlaylist(playlist);
            }
        }
    }

    // --- j-corerest: playlist creation (M3uLoadTask) ---
    /** Display order for a user's new playlist: one past the highest order among their playlists, 0 for the first. */
    default int getNextDisplayOrder(long userId) {
        int max = -1;
        for (PlaylistEntity playlist : listByUser(userId)) {
            if (playlist != null) {
                max = Math.max(max, playlist.getDisplayOrder());
            }
        }
        return max + 1;
    }
}
