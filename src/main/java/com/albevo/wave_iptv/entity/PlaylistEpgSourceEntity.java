/*
 * One EPG source URL for a user's playlist, with a label, priority, an enabled flag defaulting to
 * true, and timestamps.
 */
package com.albevo.wave_iptv.entity;

public class PlaylistEpgSourceEntity {
    public long sourceId;
    public long userId;
    public long playlistId;
    public String url = "";
    public String label;
    public int priority;
    public boolean enabled = true;
    public long createdAt;
    public long updatedAt;
}
