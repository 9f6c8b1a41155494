/*
 * Declares the queries on the series table and builds a few helpers on them as default methods.
 * Bulk deletes split id lists into slices of 900 before calling the abstract delete queries.
 * updateSeriesIncremental chooses update or insert for each row by looking it up first. The
 * raw-SQL helpers hand SimpleSQLiteQuery objects to findSeriesRaw, and findSeriesByCategoryAndPage
 * walks a playlist 2000 rows at a time by id, turning each SerieEntity into a ChannelDetails row.
 * Three nested classes carry the results of the grouped and partial queries.
 */
package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.lifecycle.LiveData;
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

    /**
     * Runs a caller-built query. findByTmdbIds, searchByName, getRecentReleases and
     * findSeriesByCategoryAndPage all go through it, and the last of these casts each element to
     * SerieEntity.
     */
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
        if (ids.isEmpty()) return;

        // 900 stays below the 999 bound values that older SQLite builds allow per statement, which
        // leaves room for other arguments. For example, 2000 ids give the slices 0–900, 900–1800
        // and 1800–2000, so three calls.
        final int BATCH_SIZE = 900;
        int start = 0;

        while (start < ids.size()) {
            int end = Math.min(start + BATCH_SIZE, ids.size());
            // subList is a view of ids, so ids must not be resized while a slice is in use.
            List<String> batch = ids.subList(start, end);

            deleteSeriesByIds(batch, accountId, providerId);

            // end becomes the next start, so slices neither overlap nor skip an id.
            start = end;
        }
    }

    /**
     * deleteSeriesInBatches passes at most 900 ids per call.
     */
    void deleteSeriesByIds(List<String> ids, long accountId, long providerId);

    ArrayList findSeriesByIds(List ids, long accountId, long providerId);

    // The Room implementation's other queries (SerieDao_Impl).

    void clearAllWatchedHistory();

    /**
     * getSerieById(String) parses its text and delegates here.
     */
    SerieEntity getSerieById(int id);

    int getWatchedSeriesCount();

    List<SerieEntity> searchSeries(String query);

    List<SerieEntity> searchSeriesMinimal(String query, int offset, int limit);

    int getWatchedSeriesCount(long userId, long playlistId);

    void clearAllWatchedHistory(long userId, long playlistId);

    List<SerieEntity> searchSeriesMinimal(long userId, long playlistId, String nom, int offset, int limit);

    /**
     * updateSeriesIncremental treats a non-null result as "the row exists".
     */
    SerieEntity getSerieById(long userId, long playlistId, int id);

    List<SerieEntity> searchSeries(long userId, long playlistId, String nom);

    void delete(SerieEntity serie);

    /**
     * removeDeletedSeriesForPlaylist calls this with at most 900 ids at a time.
     */
    void deleteByIdsForPlaylist(long userId, long playlistId, List<Integer> ids);

    void deleteAllSeriesForPlaylist(long userId, long playlistId);

    List<SerieEntity> getAll();

    List<SerieEntity> getAllByGroup(String group);

    List<Integer> getAllIds();

    List<Integer> getAllIdsForPlaylist(long userId, long playlistId);

    List<SerieEntity> getAllSeries();

    List<SerieEntity> getAllSeriesForPlaylist(long userId, long playlistId);

    LiveData<List<SerieEntity>> getAllSeriesForPlaylistLiveData(long userId, long playlistId);

    List<SerieEntity> getAllSeriesForPlaylistPaged(long userId, long playlistId, int limit, int offset);

    List<SerieEntity> getAllSeriesLimit(int limit);

    List<String> getDistinctGroups();

    List<SerieEntity> getDistinctSeriesByName(String pattern);

    List<SerieEntity> getDistinctSeriesByNameLimit(String pattern, int limit);

    List<String> getDistinctSeriesNames();

    List<String> getDistinctSeriesNamesByGroup(String categoryId);

    int getEpisodeCountBySeriesName(String seriesName);

    List<SerieEntity> getEpisodesBySeriesId(int serieId);

    List<SerieEntity> getEpisodesBySeriesName(String seriesName);

    int getFavoriteSeriesCount(long userId, long playlistId);

    List<SerieEntity> getFirstSeriesForPlaylist(long userId, long playlistId, int limit);

    List<GroupIdCount> getGroupCountsById(long userId, long playlistId);

    String getGroupNameById(int groupId);

    List<SerieGroupOrder> getGroupOrders();

    int getMaxIdGroupeByGroup(String groupe);

    int getSearchResultsCount(String query);

    int getSeasonCount(String nomSerie);

    SerieBasicInfo getSerieBasicInfo(long userId, long playlistId, int serieId);

    int getSerieCountByGroupId(long userId, long playlistId, long groupId);

    int getSerieCountForGroup(String nomGroupe);

    List<SerieEntity> getSeriesByCategoryIdGlobal(String categoryId);

    List<SerieEntity> getSeriesByGroup(String groupeNom);

    List<SerieEntity> getSeriesByGroupId(long userId, long playlistId, long groupId);

    List<SerieEntity> getSeriesByGroupIdLimit(long userId, long playlistId, long groupId, int limit);

    LiveData getSeriesByGroupIdLiveData(long userId, long playlistId, long groupId);

    List<SerieEntity> getSeriesByGroupIdPaginated(long userId, long playlistId, long groupId, int limit, int offset);

    List<SerieEntity> getSeriesByGroupLimit(String groupe, int limit);

    List<SerieEntity> getSeriesByGroupStartingFromWithLimit(String groupe, int offset, int limit);

    List<SerieEntity> getSeriesByIds(long userId, long playlistId, List<Integer> ids);

    int getSeriesCountByGroup(String groupe);

    int getSeriesCountForPlaylist(long userId, long playlistId);

    List<SerieEntity> getSeriesFromHistory(long userId, long playlistId);

    List<SerieEntity> getWatchedSeries();

    int getWatchedSeriesCountGlobal();

    boolean groupExists(String groupName);

    void insert(SerieEntity serie);


    void renameGroup(String oldName, String newName);

    List<SerieEntity> searchSeriesByDescription(long userId, long playlistId, String query, int offset, int limit);

    List<SerieEntity> searchSeriesByTitle(long userId, long playlistId, String query, int offset, int limit);

    /**
     * searchSeriesLimitWithLog wraps this with a debug log line.
     */
    List<SerieEntity> searchSeriesLimit(long userId, long playlistId, String query, int offset, int limit);


    List<SerieEntity> searchSeriesLimitByTitle(long userId, long playlistId, String query, int offset, int limit);

    List<SerieEntity> searchSeriesLimitByDescription(long userId, long playlistId, String query, int offset, int limit);

    List<SerieEntity> searchSeriesOptimized(long userId, long playlistId, String query, int offset, int limit);

    List<SerieEntity> searchSeriesPaginated(long userId, long playlistId, String query, int limit, int offset);

    void update(SerieEntity serie);

    void updateEpisodeDuration(int episodeId, long duration);

    void updateEpisodeProgress(int episodeId, long progress);

    /**
     * updateGroupOrdersBatch calls this once per row.
     */
    void updateGroupOrder(String categoryId, int groupOrder);


    void updateSerieWatchedStatus(int idGroupe, boolean isWatched, long userId, long playlistId);


    void updateSeriesWatchedStatus(String idGroupe, boolean isWatched);

    /** Deletes the playlist's series whose ids are given (the callers' removed ids), in slices of 900; returns how many. */
    default int removeDeletedSeriesForPlaylist(long userId, long playlistId, List<Integer> ids) {
        // For example, 1901 ids give slices of 900, 900 and 101. The result is the number of ids
        // asked for, not the number of rows the delete removed. An empty list makes no call and
        // returns 0.
        for (int i = 0; i < ids.size(); i += 900) {
            deleteByIdsForPlaylist(userId, playlistId, ids.subList(i, Math.min(i + 900, ids.size())));
        }
        return ids.size();
    }

    /** Each row is {categoryId, groupOrder} (updateGroupOrder). */
    default void updateGroupOrdersBatch(List<Object[]> groupOrders) {
        // row[0] must be a String and row[1] any Number, truncated by intValue, so 3.9 becomes 3.
        // Other types throw ClassCastException.
        for (Object[] row : groupOrders) {
            updateGroupOrder((String) row[0], ((Number) row[1]).intValue());
        }
    }

    /** Updates the series that exist and inserts the others; returns how many rows were written. */
    default int updateSeriesIncremental(List<SerieEntity> series) {
        int written = 0;
        for (SerieEntity serie : series) {
            // A null userId or playlistId is looked up as 0. Every element counts as written, so
            // the result equals series.size(), and each element costs one lookup plus one update
            // or insert.
            long userId = serie.userId == null ? 0 : serie.userId;
            long playlistId = serie.playlistId == null ? 0 : serie.playlistId;
            if (getSerieById(userId, playlistId, serie.id) != null) {
                update(serie);
            } else {
                insert(serie);
            }
            written++;
        }
        return written;
    }

    /** searchSeriesLimit, with the query and the result count in the log. */
    default List<SerieEntity> searchSeriesLimitWithLog(long userId, long playlistId, String query, int offset, int limit) {
        // result.size() requires searchSeriesLimit to return a list, not null. Offset and limit
        // are passed in the same order as searchSeriesLimit takes them.
        List<SerieEntity> result = searchSeriesLimit(userId, playlistId, query, offset, limit);
        android.util.Log.d("SerieDao", "searchSeriesLimit '" + query + "' offset=" + offset + " limit=" + limit
                + " -> " + result.size());
        return result;
    }

    /** The series with this id given as text, or null when the text is not a number. */
    default SerieEntity getSerieById(String id) {
        // The text is trimmed first, so " 42 " finds id 42. Text that isn't an int, including
        // numbers past the int range such as 3000000000, returns null.
        if (id == null) return null;
        try {
            return getSerieById(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Number of series rows of one group (getGroupCountsById). */
    class GroupIdCount {
        public Long groupId;
        public int count;
    }

    /** A series group with its order (getGroupOrders). */
    class SerieGroupOrder {
        public String groupe;
        public int groupOrder;
    }

    /** Name and artwork of one series (getSerieBasicInfo). */
    class SerieBasicInfo {
        public String nomSerie;
        public String logoUrl;
        public String backdropUrl;
    }

    // --- app-settings: paging of the series screen (GroupCountTask, GroupLoadTask3) ---

    /** Number of series of one group of a user's playlist that the user has not watched. */
    int countUnwatched(long userId, long playlistId, long groupId);

    /** The series a user put in one custom group, in the group's order. */
    ArrayList findCustomGroupSeries(long userId, long customGroupId);

    // --- j-corerest: match lookup (TextCache) ---
    /** The playlist's rows whose TMDB id is one of the given ids. */
    default ArrayList findByTmdbIds(List<String> tmdbIds, long playlistId, long userId) {
        // A null or empty list returns an empty list without running a query.
        if (tmdbIds == null || tmdbIds.isEmpty()) return new ArrayList<>();
        // The bound values follow the placeholders in order: playlistId, userId, then the TMDB
        // ids, whose count is passed to dbutil.RoomSql.placeholders for the IN list.
        return findSeriesRaw(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM series WHERE playlistId = ? AND userId = ? AND tmdb_id IN ("
                + dbutil.RoomSql.placeholders(tmdbIds.size()) + ")", dbutil.RoomSql.concat(java.util.Arrays.asList(playlistId, userId), tmdbIds.toArray())));
    }

    /** The playlist's rows whose name matches a LIKE pattern. */
    default ArrayList searchByName(long playlistId, long userId, String pattern) {
        // The pattern is bound as given, so the caller supplies any % or _ wildcards, for example
        // %night% for names containing night.
        return findSeriesRaw(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM series WHERE playlistId = ? AND userId = ? AND nom LIKE ? ORDER BY nom",
                new Object[] {playlistId, userId, pattern}));
    }

    /** The playlist's series that have a release date, newest date first. */
    default ArrayList getRecentReleases(long userId, long playlistId) {
        // The sort compares the stored strings, so it puts the newest first only when dates are
        // written in a form that sorts as text, such as 2021-03-05.
        return findSeriesRaw(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM series WHERE userId = ? AND playlistId = ?"
                + " AND dateSortie IS NOT NULL AND dateSortie != '' ORDER BY dateSortie DESC", new Object[] {userId, playlistId}));
    }

    // --- leaf-epg: group counts of the series screen (MediaGroupCountCache) ---

    /** Number of a user's series in one custom group (the series findCustomGroupSeries lists). */
    int countForCustomGroup(long userId, long customGroupId);

    /** Number of series of a user's playlist that belong to no group. */
    int countUnassigned(long userId, long playlistId);

    // --- app-start: keyset paging of the search index (SearchIndexManager.populateFtsIndex) ---

    /**
     * The next 2000 series of a user's playlist after lastId, by id, as search-index rows: count id,
     * startTime userId, endTime playlistId, lastPlayed groupId, title nom, iconUrl description,
     * description acteurs, category realisateur. Empty at the end.
     */
    default ArrayList<app.epg.ChannelDetails> findSeriesByCategoryAndPage(long userId, long playlistId, long lastId) {
        // This is keyset paging: pass the id of the previous page's last row (its count field).
        // For example, after a page ending at id 5123, lastId 5123 returns ids from 5124 up. An
        // empty list ends the walk.
        ArrayList<app.epg.ChannelDetails> rows = new ArrayList<>();
        for (Object o : findSeriesRaw(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM series WHERE userId = ? AND playlistId = ?"
                + " AND id > ? ORDER BY id ASC LIMIT ?", new Object[] {userId, playlistId, lastId, 2000}))) {
            SerieEntity s = (SerieEntity) o;
            app.epg.ChannelDetails row = new app.epg.ChannelDetails();
            row.count = s.id;
            // Rows with no stored user or playlist take the ids the caller asked for.
            row.startTime = s.userId != null ? s.userId : userId;
            row.endTime = s.playlistId != null ? s.playlistId : playlistId;
            row.lastPlayed = s.groupId;
            row.title = s.nom;
            row.iconUrl = s.getDescription();
            row.description = s.getActeurs();
            row.category = s.getRealisateur();
            rows.add(row);
        }
        return rows;
    }
}
