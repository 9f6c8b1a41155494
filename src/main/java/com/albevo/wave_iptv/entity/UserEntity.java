package com.albevo.wave_iptv.entity;

import java.util.Date;

/**
 * A user profile (table users): name, avatar and when it was created and last used.
 */
public class UserEntity {

    public long userId;
    public String name;
    public String avatar;
    public Date createdAt;
    public Date lastActiveAt;

    public UserEntity() {}

    /**
     * Stamps the creation and last active dates with the current time.
     */
    public UserEntity(String name, String avatar) {
        this.name = name;
        this.avatar = avatar;
        this.createdAt = new Date();
        this.lastActiveAt = this.createdAt;
    }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
}
