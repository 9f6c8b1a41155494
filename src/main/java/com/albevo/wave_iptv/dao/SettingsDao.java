package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.SettingsEntity;

/**
 * Playback and notification settings, one row per user.
 */
public interface SettingsDao {

    void saveSettings(SettingsEntity settings);

    void updateAutoPlayNextEpisode(long userId, boolean autoPlay);

    void updateEnableNotifications(long userId, boolean enable);

    SettingsEntity getSettingsForUser(long userId);
}
