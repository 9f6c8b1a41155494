/*
 * Stores a preferred EPG source for one local channel in a user's playlist, plus a strict flag and
 * update time.
 */
package com.albevo.wave_iptv.entity;

public class EpgChannelSourceOverrideEntity {
    public long overrideId;
    public long userId;
    public long playlistId;
    public int localChannelId;
    public long preferredSourceId;
    public boolean strictMode;
    public long updatedAt;
}
