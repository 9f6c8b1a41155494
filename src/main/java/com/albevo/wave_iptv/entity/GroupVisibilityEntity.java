/*
 * Records whether one group is visible for a user; unlike GroupLockEntity it carries no playlist
 * id, so a row applies to the group id alone.
 */
package com.albevo.wave_iptv.entity;

public class GroupVisibilityEntity {

    public long userId;
    public long groupId;
    public boolean isVisible;

   /**
    * Leaves isVisible false, whereas GroupEntity defaults its own isVisible to true.
    */
   public GroupVisibilityEntity(){}


    public GroupVisibilityEntity(long userId, long groupId, boolean isVisible) {
        this.userId = userId;
        this.groupId = groupId;
        this.isVisible = isVisible;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }
}
