/*
 * Holds a user's viewing position in one series within one playlist: the last season and episode,
 * whether it is marked watched, and when. The full constructor stamps the watched date with the
 * time of construction; the setters let callers move the position and date later.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * Last season and episode watched of a series, per user and playlist (table serie_progress).
 */
public class SerieProgressEntity {

    public long userId;
    public long playlistId;
    public int serieId;
    /**
     * Season and episode are kept exactly as given; nothing here checks their range or keeps them
     * in step.
     */
    public int lastSeasonWatched;
    public int lastEpisodeWatched;
    public boolean isWatched;
    public Date lastWatchedDate;

    public SerieProgressEntity() {}

    /**
     * Stamps the last watched date with the current time.
     */
    public SerieProgressEntity(long userId, long playlistId, int serieId, int season, int episode, boolean isWatched) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
        this.lastSeasonWatched = season;
        this.lastEpisodeWatched = episode;
        this.isWatched = isWatched;
        this.lastWatchedDate = new Date();
    }

    public int getLastSeasonWatched() { return lastSeasonWatched; }
    public void setLastSeasonWatched(int season) { this.lastSeasonWatched = season; }

    public int getLastEpisodeWatched() { return lastEpisodeWatched; }
    public void setLastEpisodeWatched(int episode) { this.lastEpisodeWatched = episode; }

    public boolean isWatched() { return isWatched; }
    /**
     * Sets the isWatched field; the setter name drops the "is" prefix.
     */
    public void setWatched(boolean watched) { this.isWatched = watched; }

    public Date getLastWatchedDate() { return lastWatchedDate; }
    public void setLastWatchedDate(Date date) { this.lastWatchedDate = date; }
}
