/*
 * Holds a stored hash string for one item, identified by contentType and an int contentId within a
 * user's playlist, together with the time it was last checked.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class ContentHashEntity {

    public Date lastChecked;
    public String hash;
    public int contentId;
    public long playlistId;
    /**
     * Starts as an empty string rather than null, so a row built with the no-argument constructor
     * still has a non-null type.
     */
    public String contentType = "";
    public long userId;

    public ContentHashEntity() {
    }



    /**
     * Sets lastChecked to the current time; the no-argument constructor leaves it null until
     * setLastChecked is called.
     */
    public ContentHashEntity(String contentType, int contentId, long userId, long playlistId, String hash) {
        this.contentType = contentType;
        this.contentId = contentId;
        this.userId = userId;
        this.playlistId = playlistId;
        this.hash = hash;
        this.lastChecked = new Date();
    }

    public int getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getHash() {
        return hash;
    }

    public Date getLastChecked() {
        return lastChecked;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getUserId() {
        return userId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLastChecked(Date lastChecked) {
        this.lastChecked = lastChecked;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
