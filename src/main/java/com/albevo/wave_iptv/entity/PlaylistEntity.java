/*
 * Describes a user's playlist source: name, server address, login, owner id, type, EPG address,
 * active flag, dates and display order. Besides plain accessors it has one rule,
 * normalizeTypeFromCredentials, which sets the type to "id" when server URL, username and password
 * are all non-blank, and otherwise leaves the type as it was.
 */
package com.albevo.wave_iptv.entity;

import java.util.Date;

public class PlaylistEntity {

    public long playlistId;
    public String name;
    public String serverUrl;
    public String username;
    public long userOwnerId;
    public String password;
    public String type;
    public String epgUrl;
    public boolean isActive;
    public Date addedDate;
    public Date lastUpdateDate;
    public int displayOrder;

    public Date getAddedDate() {
        return addedDate;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getType() {
        return type;
    }

    public long getUserOwnerId() {
        return userOwnerId;
    }

    public String getUsername() {
        return username;
    }


    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAddedDate(Date addedDate) {
        this.addedDate = addedDate;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setEpgUrl(String epgUrl) {
        this.epgUrl = epgUrl;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserOwnerId(long userOwnerId) {
        this.userOwnerId = userOwnerId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * True only for a non-null string with at least one non-whitespace character, e.g. null, ""
     * and "  " give false, " a " gives true.
     */
    private static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /**
     * Changes type only when all three credential fields have text; if any is blank, e.g. a URL
     * and username with a null password, an earlier type stays, since the method never clears it.
     * Calling it again only rewrites the same value.
     */
    public void normalizeTypeFromCredentials() {
        if (hasText(serverUrl) && hasText(username) && hasText(password)) {
            this.type = "id";
        }
    }
}
