package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * Favorite series for one user within one playlist (table serie_favorites).
 */
public class SerieFavoriteEntity {

    public long userId;
    public long playlistId;
    public int serieId;
    public Date addedDate;
    public boolean isDeleted;
    public long updatedAt;
    public boolean dirty;

    public SerieFavoriteEntity() {}

    /**
     * Stamps the added date with the current time.
     */
    public SerieFavoriteEntity(long userId, long playlistId, int serieId) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.serieId = serieId;
        this.addedDate = new Date();
    }

    public long getUserId() { return userId; }
    public long getPlaylistId() { return playlistId; }
    public int getSerieId() { return serieId; }
    public Date getAddedDate() { return addedDate; }
}
