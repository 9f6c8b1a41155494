/*
 * Declares mappings between local playlists and remote synced playlists, looked up by a String
 * key, by local playlist or by remote playlist.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import java.util.ArrayList;

public interface PlaylistSyncMappingDao {

    abstract void upsertMapping(PlaylistSyncMappingEntity mapping);

    /**
     * The only lookup by a String key; the other lookups use numeric playlist ids.
     */
    abstract PlaylistSyncMappingEntity findByKey(String id);

    public abstract PlaylistSyncMappingEntity findByPlaylist(long playlistId);

    public abstract void updateMapping(PlaylistSyncMappingEntity mapping);

    /**
     * Takes the remote playlist id, while findByPlaylist takes the local one.
     */
    public abstract void deleteForPlaylist(long remotePlaylistId);

    public abstract ArrayList<PlaylistSyncMappingEntity> listForPlaylist(long remotePlaylistId);

    /** Every mapping of one user's playlists (PlaylistLoadTask marks those playlists as synced). */
    public abstract ArrayList<PlaylistSyncMappingEntity> getMappingsForUser(long userId);
}
