package com.albevo.wave_iptv;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteQuery;

/**
 * Film queries. Most are scoped by user and playlist ids.
 */
public interface FilmDao {

    ArrayList<FilmEntity> searchByTitle(String filmName);

    ArrayList<FilmEntity> findByIdsInPlaylist(List<Integer> ids, long userId, long playlistId);

    ArrayList<FilmEntity> findByChannelIds(long userId, long playlistId, ArrayList<Long> channelIds);

    ArrayList<FilmEntity> findAllForPlaylist(long playlistId);

    ArrayList<FilmEntity> searchForUser(long userId, String query);

    void setLastWatched(long userId, long playlistId, int movieId, long timestamp);

    void insert(FilmEntity film);

    FilmEntity findFilm(int movieId, long userId, long playlistId);

    ArrayList<FilmEntity> findRecent(long userId, long playlistId, long sinceTs);

    void setPosition(long userId, long playlistId, int movieId, long position);

    ArrayList<FilmEntity> findAllSorted(long userId, long playlistId);

    ArrayList<FilmEntity> findLatest(long userId, long playlistId);

    ArrayList<FilmEntity> findByGenre(long userId, long playlistId, String genre);

    ArrayList<FilmEntity> findFirst(long userId, long playlistId);

    ArrayList<FilmEntity> findFavorites(long userId, long playlistId);

    int countAll(long userId, long playlistId);

    /**
     * Deletes by ids in slices of at most 900, keeping each statement's bind-parameter count
     * bounded. An empty list does nothing. The slices are views of ids, so the list must not
     * change during the call.
     */
    default void updateInChunks(long userId, long playlistId, ArrayList<Long> ids) {
        if (ids.isEmpty()) return;
        // process the ids in chunks of 900
        final int CHUNK = 900;
        for (int i = 0; i < ids.size(); i += CHUNK) {
            final List<Long> sub = ids.subList(i, Math.min(i + CHUNK, ids.size()));
            deleteByIds(sub, userId, playlistId);
            sub.size();
        }
    }

    void update(FilmEntity film);

    ArrayList<FilmEntity> searchByName(long userId, String name);

    int countForPlaylist(long userId, long playlistId);

    int countUnwatched(long userId, long playlistId);

    int countWatched(long userId, long playlistId);

    void insertAll(List<FilmEntity> films);

    int countFavorites(long userId, long playlistId);

    void deleteByIds(List<Long> ids, long userId, long playlistId);

    ArrayList<FilmEntity> findUnwatched(long userId, long playlistId);

    ArrayList<FilmEntity> findMovies(long userId, long playlistId);

    ArrayList<FilmEntity> findNewest(long userId, long playlistId);

    int getCount();

    boolean existsByUrl(String url);

    void deleteForPlaylist(long userId, long playlistId);

    ArrayList<FilmEntity> findByPlaylist(long userId, long playlistId);

    void clearFavorites(long userId, long playlistId);

    int countSince(long userId, long playlistId, long sinceTs);

    ArrayList<FilmEntity> findBySortKey(long userId, long playlistId, long sortKey);

    ArrayList<FilmEntity> findByIds(long userId, ArrayList<Long> ids);

    ArrayList<FilmEntity> findByLanguage(long userId, long playlistId, String lang);

    ArrayList<FilmEntity> findByCategory(int category, String categoryName, long userId);

    ArrayList<FilmEntity> findPage(long userId, long playlistId, long offset, int limit, int category);

    ArrayList<FilmEntity> findByFilter(SupportSQLiteQuery filter);

    ArrayList<FilmEntity> findByUrl(String url);

    ArrayList<FilmEntity> findFavoritesPage(int offset, long userId, long playlistId);

    void setFavorite(int movieId, long userId, long playlistId);

    ArrayList<FilmEntity> findByNumber(int channelId, long userId, long playlistId);

    ArrayList<FilmEntity> findByNameAndGroup(String topName, long userId, int start, long searchKey);

    ArrayList<FilmEntity> findForUser(long userId);

    void updateProgress(long userId, long playlistId, int movieId, long position);

    void updateDuration(long userId, long playlistId, int movieId, long duration);

    void markWatched(int movieId, long userId, long playlistId);

    /** Number of films of each group of one user's playlist (a null groupId for films with none). */
    java.util.List<GroupIdCount> getGroupCountsById(long userId, long playlistId);

    class GroupIdCount {
        public Long groupId;
        public int count;
    }

    /** The films of one category (category_id) in one user's playlist. */
    ArrayList<FilmEntity> getFilmsByCategoryIdForPlaylist(long playlistId, long userId, String categoryId);

    /** The films of one category (category_id), of every playlist. */
    ArrayList<FilmEntity> getFilmsByCategoryId(String categoryId);

    /** The last films added to one user's playlist, newest first, at most limit. */
    ArrayList<FilmEntity> getRecentlyAdded(int limit, long userId, long playlistId);

    /** The films of one group of a user, in the group's order. */
    ArrayList<FilmEntity> getByGroup(long userId, long groupId);

    // --- app-settings: paging of the films screen (GroupCountTask, GroupLoadTask3) ---

    /** One page (20) of a user's whole playlist from offset, in the playlist's order. */
    ArrayList<FilmEntity> findPage(int offset, long userId, long playlistId);

    /** Number of films of one group of a user's playlist. */
    int countByGroup(long userId, long playlistId, long groupId);

    /** The films a user put in one custom group, in the group's order. */
    ArrayList<FilmEntity> findCustomGroupFilms(long userId, long customGroupId);

    // --- j-corerest: match lookup (TextCache) ---
    /** The playlist's rows whose TMDB id is one of the given ids. */
    default ArrayList<FilmEntity> findByTmdbIds(List<String> tmdbIds, long playlistId, long userId) {
        if (tmdbIds == null || tmdbIds.isEmpty()) return new ArrayList<>();
        return findByFilter(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM films WHERE playlistId = ? AND userId = ? AND tmdb_id IN ("
                + dbutil.RoomSql.placeholders(tmdbIds.size()) + ")", dbutil.RoomSql.concat(java.util.Arrays.asList(playlistId, userId), tmdbIds.toArray())));
    }

    /** The playlist's rows whose name matches a LIKE pattern. */
    default ArrayList<FilmEntity> searchByName(long playlistId, long userId, String pattern) {
        return findByFilter(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM films WHERE playlistId = ? AND userId = ? AND nom LIKE ? ORDER BY nom",
                new Object[] {playlistId, userId, pattern}));
    }

    /** The ids of one user's playlist's films (UpdateServiceTask). */
    ArrayList<Integer> getIds(long userId, long playlistId);

    // --- leaf-epg: group counts of the films screen (MediaGroupCountCache) ---

    /** Number of a user's films in one custom group (the films findCustomGroupFilms lists). */
    int countForCustomGroup(long userId, long customGroupId);

    /** Number of films of a user's playlist that belong to no group. */
    int countUnassigned(long userId, long playlistId);

    // ---- app-services: the global search's film title queries (SearchResultsSupplier)

    /** The playlist's films, of any user, whose name matches a LIKE pattern (no wildcard: exact, any case). */
    default ArrayList<FilmEntity> findByTitlePrefix(long playlistId, String pattern) {
        return findByFilter(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM films WHERE playlistId = ? AND nom LIKE ? ORDER BY nom",
                new Object[] {playlistId, pattern}));
    }

    // --- app-start: keyset paging of the search index (SearchIndexManager.populateFtsIndex) ---

    /**
     * The next 2000 films of a user's playlist after lastId, by id, as search-index rows: rank id,
     * startMs userId, endMs playlistId, sessionId groupId, title nom, subtitle description,
     * imageUrl acteurs. Empty at the end.
     */
    default ArrayList<app.epg.ContentMeta> findSearchRowsAfter(long userId, long playlistId, long lastId) {
        ArrayList<app.epg.ContentMeta> rows = new ArrayList<>();
        for (FilmEntity f : findByFilter(new androidx.sqlite.db.SimpleSQLiteQuery("SELECT * FROM films WHERE userId = ? AND playlistId = ?"
                + " AND id > ? ORDER BY id ASC LIMIT ?", new Object[] {userId, playlistId, lastId, 2000}))) {
            app.epg.ContentMeta row = new app.epg.ContentMeta();
            row.rank = f.id;
            row.startMs = f.userId != null ? f.userId : userId;
            row.endMs = f.playlistId != null ? f.playlistId : playlistId;
            row.sessionId = f.groupId;
            row.title = f.getNom();
            row.subtitle = f.getDescription();
            row.imageUrl = f.getActeurs();
            rows.add(row);
        }
        return rows;
    }
}
