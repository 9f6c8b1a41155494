/*
 * Maps a local channel id to a channel id within one EPG source for a user's playlist, with a lock
 * flag and update time.
 */
package com.albevo.wave_iptv.entity;

public class EpgManualChannelMapEntity {
    public long mapId;
    public long userId;
    public long playlistId;
    public long sourceId;
    public int localChannelId;
    public String sourceChannelId = "";
    public boolean locked;
    public long updatedAt;
}
