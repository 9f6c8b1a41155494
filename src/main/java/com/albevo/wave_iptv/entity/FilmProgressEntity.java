/*
 * Tracks a user's position in one film, identified by an int filmId within a playlist, with total
 * duration, a watched flag and the date last watched.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class FilmProgressEntity {

    public int filmId;
    public long playlistId;
    public long userId;
    /**
     * progress and duration are stored as given, in whatever unit the caller uses; nothing here
     * checks that progress stays within duration or derives isWatched from them.
     */
    public long progress;
    public long duration;
    public boolean isWatched;
    public Date lastWatchedDate;


    public FilmProgressEntity(){}

    /**
     * Stamps lastWatchedDate with the current time; unlike EpisodeProgressEntity this class has no
     * updatedAt, isDeleted or dirty fields.
     */
    public FilmProgressEntity(long userId, long playlistId, int filmId, long progress, long duration, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.filmId = filmId;
        this.progress = progress;
        this.duration = duration;
        this.isWatched = isWatched;
        this.lastWatchedDate = new Date();
    }

    // Getters and setters
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    public long getPlaylistId() { return playlistId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }

    public int getFilmId() { return filmId; }
    public void setFilmId(int filmId) { this.filmId = filmId; }

    public long getProgress() { return progress; }
    public void setProgress(long progress) { this.progress = progress; }

    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    public boolean isWatched() { return isWatched; }
    public void setWatched(boolean watched) { isWatched = watched; }

    public Date getLastWatchedDate() { return lastWatchedDate; }
    public void setLastWatchedDate(Date lastWatchedDate) { this.lastWatchedDate = lastWatchedDate; }
}
