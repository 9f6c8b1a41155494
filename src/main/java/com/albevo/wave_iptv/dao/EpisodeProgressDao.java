/*
 * Declares the queries for series episode watch progress per user. They upsert, find and list
 * progress rows, selected by series id or by playlist together with a String episode key.
 */
package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.EpisodeProgressEntity;

import java.util.ArrayList;

public interface EpisodeProgressDao {
    public abstract void upsertProgress(EpisodeProgressEntity progress);

    public abstract void deleteForSerie(long serieId, long userId);

    public abstract ArrayList<EpisodeProgressEntity> listForSerie(long serieId, long userId);

    /**
     * Identifies the series by a long id and the episode by a String id, unlike the entity-based
     * upsertProgress.
     */
    public abstract void saveProgress(long playlistId, long userId, long serieId, String episodeId);

    public abstract EpisodeProgressEntity findProgress(long playlistId, long userId, String id);

    public abstract EpisodeProgressEntity findLatestProgress(long playlistId, long userId, String id);

    public abstract EpisodeProgressEntity findByEpisode(long playlistId, long userId, String id);

    /**
     * Takes userId before playlistId, while listByKey and the find methods take playlistId first.
     */
    public abstract ArrayList<EpisodeProgressEntity> listForUser2(long userId, long playlistId);

    public abstract ArrayList<EpisodeProgressEntity> listByKey(long playlistId, long userId, String id);
}
