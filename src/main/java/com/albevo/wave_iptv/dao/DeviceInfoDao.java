package com.albevo.wave_iptv.dao;

/**
 * Declares no operations.
 */
public interface DeviceInfoDao {
}
