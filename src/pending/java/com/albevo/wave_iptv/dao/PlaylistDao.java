package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import q2.ObservableQuery;

/**
 * Playlists; the observe methods return ObservableQuery instead of direct results.
 */
public interface PlaylistDao {

    public abstract ArrayList<PlaylistEntity> listByUser(long userId);

    public abstract ObservableQuery observeByUser(long userId);

    public abstract PlaylistEntity findById(long playlistId);

    public abstract PlaylistEntity findActive(long playlistId);

    public abstract ObservableQuery observePlaylist(long playlistId);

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

}
