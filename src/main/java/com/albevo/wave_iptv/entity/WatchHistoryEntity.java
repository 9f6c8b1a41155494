package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * One watched item (channel, film, series or episode) per user and playlist (table watch_history).
 */
public class WatchHistoryEntity {

    public long id;
    public long userId;
    public long playlistId;
    public String contentType;
    public String contentId;
    public Date watchedAt;
    public long durationWatched;
    public long totalDuration;
    public boolean isFinished;
    public boolean isDeleted;
    public long updatedAt;
    public boolean dirty;

    public WatchHistoryEntity() {}
}
