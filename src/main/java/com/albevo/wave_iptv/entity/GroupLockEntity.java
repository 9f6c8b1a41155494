/*
 * Records whether one group in a user's playlist is locked, as a plain holder of a user id,
 * playlist id, group id and lock flag.
 */
package com.albevo.wave_iptv.entity;

public class GroupLockEntity {
    public long groupId;
    public long playlistId;
    public long userId;
    public boolean isLocked;

    public GroupLockEntity(){}


    /**
     * Takes userId, playlistId, groupId in that order, unlike the field declaration order; the
     * empty constructor leaves all ids at 0 and the flag false.
     */
    public GroupLockEntity(long userId, long playlistId, long groupId, boolean isLocked) {
        this.userId = userId;
        this.playlistId = playlistId;
        this.groupId = groupId;
        this.isLocked = isLocked;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
