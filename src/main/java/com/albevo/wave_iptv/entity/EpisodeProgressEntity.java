/*
 * Tracks how far a user got in one episode, identified by a string id within a playlist: position,
 * total duration, a watched flag and last-watched date, plus updatedAt, isDeleted and dirty. The
 * full constructor takes the date and updatedAt from one clock reading and marks the row dirty and
 * not deleted, while the empty constructor leaves all of these at their defaults.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class EpisodeProgressEntity {

    public String episodeId; // ID DE L'EPISODE
    public long playlistId;
    public long userId;
    public long progress; // durée à laquelle l'utilisateur est arrivé dans la vidéo
    public long duration; // Durée totale de la vidéo
    public boolean isWatched;
    public Date lastWatchedDate; // Dernier visionnage
    public long updatedAt;
    public boolean isDeleted;
    public boolean dirty;

    public EpisodeProgressEntity(){}

    /**
     * lastWatchedDate and updatedAt come from the same Date, so updatedAt equals
     * lastWatchedDate.getTime() in epoch milliseconds; dirty starts true so the new row is flagged
     * as changed.
     */
    public EpisodeProgressEntity(long userId, long playlistId, String episodeId, long progress, long duration, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.episodeId = episodeId;
        this.progress = progress;
        this.duration = duration;
        this.isWatched = isWatched;
        this.lastWatchedDate = new Date();
        this.updatedAt = lastWatchedDate.getTime();
        this.isDeleted = false;
        this.dirty = true;
    }

    // Getters and setters
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    public long getPlaylistId() { return playlistId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }

    public String getEpisodeId() { return episodeId; }
    public void setEpisodeId(String episodeId) { this.episodeId = episodeId; }

    public long getProgress() { return progress; }
    public void setProgress(long progress) { this.progress = progress; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public boolean isWatched() { return isWatched; }
    public void setWatched(boolean watched) { isWatched = watched; }

    public Date getLastWatchedDate() { return lastWatchedDate; }
    public void setLastWatchedDate(Date lastWatchedDate) { this.lastWatchedDate = lastWatchedDate; }

    public long getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(long updatedAt) { this.updatedAt = updatedAt; }

    public boolean isDeleted() { return isDeleted; }
    public void setDeleted(boolean deleted) { isDeleted = deleted; }

    /**
     * Each setter changes only its own field; none touches updatedAt or dirty, so callers that
     * edit progress set those separately.
     */
    public boolean isDirty() { return dirty; }
    public void setDirty(boolean dirty) { this.dirty = dirty; }

}
