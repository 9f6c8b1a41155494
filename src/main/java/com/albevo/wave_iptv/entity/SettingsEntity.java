package com.albevo.wave_iptv.entity;

/**
 * Playback and display settings of one user (table settings).
 */
public class SettingsEntity {

    public long userId;
    public boolean autoPlayNextEpisode;
    public boolean enableNotifications;
    public boolean showWatchedContent;
    public boolean enableBackgroundVideo;
    public String preferredLanguage;
    public String preferredQuality;

    public SettingsEntity() {}
}
