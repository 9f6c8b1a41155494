package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

public interface SerieDao {

    ArrayList findSeriesByGroup(long providerId, long accountId, String group);

    void insertAll(List<SerieEntity> series);

    ArrayList findSeriesByAccount(long accountId, long providerId);

    ArrayList findSeriesByKeyword(int limit, String keyword, long providerId);

    void insertSerie(SerieEntity serie);

    ArrayList findRecentSeries(long accountId, long providerId);

    ArrayList findAllSeries(long providerId);

    ArrayList findAllSeriesForAccount(long accountId);

    ArrayList findSeriesWithEpisodes(long accountId, long providerId);

    ArrayList findSeriesByCategory(long providerId, String keyword);

    ArrayList searchSeries(String keyword, long accountId, int limit, long providerId);

    ArrayList findFavoriteSeries(long accountId, long providerId);

    ArrayList findSeriesByCategory(long providerId, long accountId, long categoryId, int limit, int offset);

    ArrayList findSeriesByCategory(long providerId, long accountId, long categoryId);

    SerieEntity findSerieById(int serieId, long providerId, long accountId);

    ArrayList getSeriesByFilter(long providerId, long accountId, long categoryId);

    int countSeries(long accountId, long providerId);

    int getCount();

    /** Number of series of one user's playlist (the onboarding and playlist summaries). */
    int countForPlaylist(long userId, long playlistId);

    int countSeriesForAccount(long accountId, long providerId);

    ArrayList findSeriesPage(int page, long providerId, long accountId);

    ArrayList findSeriesPaged(int offset, long providerId, long accountId);

    int countByProvider(long providerId, long accountId);

    boolean existsSeries(String url);

    ArrayList findSeriesByTitle(long providerId, long accountId);

    ArrayList findUnwatchedSeries(long providerId, long accountId);

    int countFavorites(long providerId, long accountId);

    ArrayList findSeriesAfter(long providerId, long accountId);

    ArrayList listSeries(long accountId, long providerId);

    void setFavorite(int serieId, long providerId, long accountId);

    void deleteSerie(SerieEntity serie);

    ArrayList findSeriesByUrl(String url);

    void updateSerie(SerieEntity serie);

    ArrayList findSeriesInList(long providerId, long accountId, ArrayList serieList);

    ArrayList findSeriesFromList(long providerId, ArrayList list);

    ArrayList findSeriesRaw(SupportSQLiteQuery query);

    void clearSeriesCategory(long accountId, long category);

    void deleteSeries(long accountId, long providerId);

    int countSeriesInCategory(long accountId, long category);

    int countSeriesByCategory(long providerId, long accountId, long categoryId);

    ArrayList findSeriesByName(long providerId, String name);

    /**
     * Supprime les séries par liste d'IDs par blocs de 900
     */
    default void deleteSeriesInBatches(long accountId, long providerId, ArrayList<String> ids) {
        // Empty input returns early and no delete is issued.
        if (ids.isEmpty()) return;

        // Deletes run in chunks of at most 900 ids, e.g. 2000 ids give calls of 900, 900 and 200.
        // This keeps each query's bound parameters under SQLite's usual limit of 999.
        final int BATCH_SIZE = 900;
        int start = 0;

        while (start < ids.size()) {
            int end = Math.min(start + BATCH_SIZE, ids.size());
            // subList is a view of ids, so ids must not change structurally while the loop runs.
            List<String> batch = ids.subList(start, end);

            deleteSeriesByIds(batch, accountId, providerId);

            start = end;
        }
    }

    void deleteSeriesByIds(List<String> ids, long accountId, long providerId);

    ArrayList findSeriesByIds(List ids, long accountId, long providerId);
}
