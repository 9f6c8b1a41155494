/*
 * Holds one favourite entry linking a user and playlist to an int chaineId, with the time it was
 * added, an optional display order, and isDeleted, updatedAt and dirty fields that only the public
 * fields expose.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class ChaineFavoriteEntity {

    public long userId;
    public long playlistId;
    public int chaineId;
    public Date addedDate;
    public Integer displayOrder;
    public boolean isDeleted;
    public long updatedAt;
    public boolean dirty;


    public ChaineFavoriteEntity(){}



    /**
     * Stamps addedDate with the current time and leaves displayOrder null; isDeleted, updatedAt
     * and dirty keep their defaults of false, 0 and false.
     */
    public ChaineFavoriteEntity(long userId, long playlistId, int chaineId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.chaineId = chaineId;
        this.addedDate = new Date();
        this.displayOrder = null;
    }

    // Getters and setters
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    public long getPlaylistId() { return playlistId; }
    public void setPlaylistId(long playlistId) { this.playlistId = playlistId; }

    public int getChaineId() { return chaineId; }
    public void setChaineId(int chaineId) { this.chaineId = chaineId; }

    public Date getAddedDate() { return addedDate; }
    public void setAddedDate(Date addedDate) { this.addedDate = addedDate; }

    public Integer getDisplayOrder() { return displayOrder; }
    public void setDisplayOrder(Integer displayOrder) { this.displayOrder = displayOrder; }


}
