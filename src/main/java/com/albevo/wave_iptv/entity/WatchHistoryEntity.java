/*
 * Holds one viewing record for a user and playlist: the content watched, when, how much of it was
 * played against its total, and whether it finished. The setters cover the fields the player fills
 * in; deletion, update time and dirty flags are public fields set directly.
 */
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
    /**
     * Both durations are stored as given, in the same unit as each other only if callers keep them
     * so.
     */
    public long durationWatched;
    public long totalDuration;
    public boolean isFinished;
    public boolean isDeleted;
    public long updatedAt;
    public boolean dirty;

    public WatchHistoryEntity() {}

    // Setters the player's early history save uses (VideoPlayerActivity, PlayerTickTask).
    public void setUserId(long userId) { this.userId = userId; }

    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }

    public void setContentType(String contentType) { this.contentType = contentType; }

    public void setContentId(String contentId) { this.contentId = contentId; }

    public void setWatchedAt(Date watchedAt) { this.watchedAt = watchedAt; }

    public void setDurationWatched(long durationWatched) { this.durationWatched = durationWatched; }

    public void setTotalDuration(long totalDuration) { this.totalDuration = totalDuration; }

    /**
     * Independent of the durations: nothing compares durationWatched with totalDuration to decide
     * this.
     */
    public void setFinished(boolean finished) { this.isFinished = finished; }
}
