/*
 * Declares the queries for manual channel-to-EPG mappings, scoped by user and playlist or source.
 * They insert, list (optionally filtered by an int type), update and delete mappings.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import java.util.ArrayList;

public interface EpgManualChannelMapDao {
    // Opérations pour les correspondances EPG
    long insertMapping(EpgManualChannelMapEntity mapping);

    void deleteForSource(long epgId, long userId);

    void deleteForChannel(long chaineId, long userId);

    /**
     * Takes playlistId before userId despite its name, so a caller that swaps the two ids silently
     * targets other rows.
     */
    public abstract void deleteForUser(long playlistId, long userId);

    ArrayList<EpgManualChannelMapEntity> listForPlaylist(long playlistId, long userId);

    ArrayList<EpgManualChannelMapEntity> listByType(int type, long playlistId, long userId);

    void updateMapping(long chaineId, long epgId, int type, long userId);

    // Added for EpgChannelMatcher / ChannelMappingTask (leaf-app).
    ArrayList<EpgManualChannelMapEntity> getForChannel(int localChannelId, long userId, long playlistId);

    /**
     * Takes userId first and needs both the local channel id and the source id to select rows.
     */
    void deleteByChannel(long userId, long playlistId, int localChannelId, long sourceId);
}
