/*
 * Links a local playlist id for a user to a remote UUID string, with last revision and sync time.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class PlaylistSyncMappingEntity {
    public long playlistId;
    public String remotePlaylistUuid;
    public long userId;

    public long lastRevision;
    public Date lastSyncedAt;

    public PlaylistSyncMappingEntity(long playlistId, String remotePlaylistUuid, long userId) {
        this.playlistId = playlistId;
        this.remotePlaylistUuid = remotePlaylistUuid;
        this.userId = userId;
    }

    /**
     * Uses an empty UUID instead of null.
     */
    public PlaylistSyncMappingEntity() {
        remotePlaylistUuid = "";
    }
}
