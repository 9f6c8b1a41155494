/*
 * Declares the queries for a user's per-channel EPG source overrides within a playlist: insert,
 * list and delete.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity;

import java.util.ArrayList;

public interface EpgChannelSourceOverrideDao {
    // Opérations pour les correspondances EPG
    long insertOverride(EpgChannelSourceOverrideEntity entity);

    void deleteForChannel(long chaineId, long userId);

    /**
     * Takes playlistId then userId, while deleteForUser takes the same two ids in the opposite
     * order.
     */
    void deleteForPlaylist(long playlistId, long userId);

    ArrayList<EpgChannelSourceOverrideEntity> listOverrides(long playlistId, long userId);

    void deleteForUser(long userId, long playlistId);

    /**
     * Looks an override up by an int channel id and an EPG id, while deleteForChannel takes the
     * channel id as a long.
     */
    EpgChannelSourceOverrideEntity findOverride(int chaineId, long epgId, long userId);

    void deleteOverride(int chaineId, long epgId, long userId);

}
