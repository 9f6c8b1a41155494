/*
 * Holds one favourite movie for a user's playlist by int movieId, with its add date and isDeleted,
 * updatedAt and dirty fields.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class MovieFavoriteEntity {


    public long userId;
    public long playlistId;
    public int movieId;
    public Date addedDate;
    public boolean isDeleted;
    public long updatedAt;
    public boolean dirty;

    public MovieFavoriteEntity(){}


    /**
     * Stamps addedDate with now but leaves isDeleted, updatedAt and dirty at false, 0 and false;
     * those fields have no accessors and are set through the public fields.
     */
    public MovieFavoriteEntity(long userId, long playlistId, int movieId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.movieId = movieId;
        this.addedDate = new Date();
    }

    // Getters and setters
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    public long getPlaylistId() { return playlistId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }

    public int getMovieId() { return movieId; }
    public void setMovieId(int movieId) { this.movieId = movieId; }

    public Date getAddedDate() { return addedDate; }
    public void setAddedDate(Date addedDate) { this.addedDate = addedDate; }
}
