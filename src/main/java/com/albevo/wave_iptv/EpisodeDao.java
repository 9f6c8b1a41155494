/*
 * Declares the episode queries the app runs by user, playlist, series or id. The one default
 * method, getSeasonNumbers, is built only on getEpisodesBySerie.
 */
package com.albevo.wave_iptv;

import java.util.List;

import java.util.ArrayList;

public interface EpisodeDao {

    void insertAll(ArrayList<EpisodeEntity> episodes);

    EpisodeEntity findEpisode(int seasonNumber, int episodeNumber, long userId, long playlistId, String showName);

    ArrayList<EpisodeEntity> findForSeason(int episodeId, String subTitle);

    void insert(EpisodeEntity episode);

    ArrayList<EpisodeEntity> findByFilePath(String episodeId);

    EpisodeEntity findByRemoteId(long userId, long playlistId, String episodeId);

    void updateAll(ArrayList<EpisodeEntity> episodes);

    void deleteForPlaylist(long userId, long playlistId);

    void deleteOne(long userId, long playlistId, String episodeId);

    ArrayList<EpisodeEntity> findForPlaylist(long userId, long playlistId, String channelKey);

    void setWatched(long userId, long playlistId, String episodeId);

    EpisodeEntity findNext(long userId, long playlistId, String currentSeason);

    EpisodeEntity findMatching(long userId, long playlistId, String key);

    void updateProgress(long userId, long playlistId, String episodeId);

    List<EpisodeEntity> getEpisodesBySerie(String serieId);

    EpisodeEntity getEpisodeById(String episodeId);

    void insertEpisode(EpisodeEntity episode);

    // --- app-vod: the next-episode walk of the films screen (FilmsActivity.findNextEpisode) ---

    /** The distinct season numbers of one series, in the order the episodes come. */
    default ArrayList<Integer> getSeasonNumbers(String serieId) {
        ArrayList<Integer> seasons = new ArrayList<>();
        List<EpisodeEntity> episodes = getEpisodesBySerie(serieId);
        // A null query result gives an empty list rather than null.
        if (episodes == null) return seasons;
        for (EpisodeEntity episode : episodes) {
            // The list lookup keeps first-seen order and compares boxed Integers by equals;
            // seasons 1, 1, 2, 1, 3 give [1, 2, 3].
            if (!seasons.contains(episode.seasonNumber)) seasons.add(episode.seasonNumber);
        }
        return seasons;
    }
}
