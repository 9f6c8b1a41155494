package com.albevo.wave_iptv.entity;

import org.threeten.bp.LocalDateTime;

/**
 * A reminder for a programme of a live channel (table reminders); scheduledAt is the UTC
 * date-time it fires at.
 */
public class ReminderEntity {

    public long id;
    public long userId;
    public String contentType;
    public String contentId;
    public long playlistId;
    public int channelId;
    public long groupId;
    public boolean isCustomGroupContext;
    public String title;
    public long programStartUtcMillis;
    public long programEndUtcMillis;
    public String channelName;
    public String channelLogoUrl;
    public LocalDateTime scheduledAt;
    public boolean isRecurring;
    public String note;
    public boolean isActive;

    public ReminderEntity() {}
}
