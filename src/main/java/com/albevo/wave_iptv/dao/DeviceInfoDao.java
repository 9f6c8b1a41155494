package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.DeviceInfoEntity;

import java.util.List;

/**
 * Devices of a user, keyed by Android id.
 */
public interface DeviceInfoDao {

    void insertOrUpdate(DeviceInfoEntity deviceInfo);

    void updateLastSeen(long deviceId);

    DeviceInfoEntity getDeviceByAndroidId(long userId, String androidId);

    List<DeviceInfoEntity> getDevicesForUser(long userId);
}
