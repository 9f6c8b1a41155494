/*
 * Describes a content group in a playlist, either from the source (originalName, categoryId) or
 * custom, with a user-chosen name, order, type, accent colour, visibility and an all-playlists
 * flag. Getters fill in defaults: the name falls back to the original one and the colour never
 * comes back null.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class GroupEntity {

    public long id;
    public long playlistId;
    /**
     * Boxed Long, so userId can be null, unlike the other id fields.
     */
    public Long userId;
    public int order;
    public String type;
    public String originalName;// original name
    public String customName;// custom name
    public String categoryId;
    public String accentColor = "";
    public boolean isCustom;
    /** Shown unless hidden: the name-only group queries (listByUserType) leave it at true. */
    public boolean isVisible = true;
    public boolean isAllPlaylists;
    public Date addedOn;


    /**
     * Returns "" when the field is null, which a direct write to the public field can still cause
     * despite the default and the setter.
     */
    public String getAccentColor() {
        return accentColor == null ? "" : accentColor;
    }

    public Date getAddedOn() {
        return addedOn;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Falls back to originalName when no custom name is set, e.g. originalName "Sports" with
     * customName null returns "Sports"; an empty custom name is returned as is.
     */
    public String getCustomName() {
        return customName == null ? originalName : customName;
    }

    public long getId() {
        return id;
    }

    public int getOrder() {
        return order;
    }

    public String getOriginalName() {
        return originalName;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getType() {
        return type;
    }

    public boolean isAllPlaylists() {
        return isAllPlaylists;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setAccentColor(String accentColor) {
        this.accentColor = accentColor == null ? "" : accentColor;
    }

    public void setAddedOn(Date addedOn) {
        this.addedOn = addedOn;
    }

    public void setAllPlaylists(boolean allPlaylists) {
        isAllPlaylists = allPlaylists;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCustom(boolean custom) {
        isCustom = custom;
    }

    /**
     * Stores null as given, which makes getCustomName revert to originalName.
     */
    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
