/*
 * Holds one continue-watching row: a string content id and type, scoped to a user and playlist,
 * with the date it was last watched. Every field is public with a plain getter and setter, and no
 * constructor is declared, so all fields start null or zero until set.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class ContinueWatchingEntity {

    public String contentId;
    public String contentType;
    public Date lastWatchedDate;
    public long playlistId;
    public long userId;



    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public Date getLastWatchedDate() {
        return lastWatchedDate;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getUserId() {
        return userId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setLastWatchedDate(Date lastWatchedDate) {
        this.lastWatchedDate = lastWatchedDate;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
