/*
 * Reads and writes the films table, its favourites, its progress rows and its custom-group links
 * through four small helpers. Each method builds its SQL from shared fragments and passes it, with
 * its arguments, to films, count or execute, all of which hand off to RoomSql. Rows come back
 * through readRow, which copies each column into both the French and the English fields of
 * FilmEntity. Writes go the other way through bindFilm, whose values must stay in COLUMNS order.
 * In every call the order of the arguments has to match the order of the ? marks in the SQL.
 */
package app.epg;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;

import dbutil.RoomSql;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static dbutil.RoomSql.getInt;
import static dbutil.RoomSql.getLong;
import static dbutil.RoomSql.getString;

/**
 * Room implementation of {@link FilmDao} over the {@code films} table (French column names, see
 * the schema in epg.OpenHelperCallback). Favourites live in {@code movie_favorites}, where a
 * removal is a deleted, dirty row so that the sync pushes it; the last-watched time lives in
 * {@code film_progress}. Every value goes through a bind parameter.
 */
public final class FilmDaoImpl implements FilmDao {

    /** Rows of one page of favourites. */
    private static final int PAGE_SIZE = 20;

    /**
     * The 31 column names in bind order. bindFilm's value array, the placeholder count in insert
     * and insertAll, and the SET list that update splits from this string all depend on this exact
     * order, so adding a column means changing all of them together. dateAjout is the 24th name,
     * and bindFilm's rebinding of index 24 relies on that.
     */
    private static final String COLUMNS = "`id`,`userId`,`playlistId`,`idGroupe`,`nom`,`urlStream`,"
            + "`logoUrl`,`description`,`note`,`groupe`,`category_id`,`type`,`tvgId`,`qualite`,`langue`,"
            + "`annee`,`backdropUrl`,`realisateur`,`acteurs`,`genres`,`duree`,`dateSortie`,`trailerUrl`,"
            + "`dateAjout`,`extension`,`film_progress`,`film_duration`,`is_watched`,`group_order`,"
            + "`groupId`,`tmdb_id`";

    /** The row's place in the last import (rows are stored in the playlist's order): the films screen's playlist order. */
    private static final String POSITION = ", rowid AS playlist_position";

    /**
     * Any query that appends this fragment must pass userId and then playlistId where the fragment
     * sits in the SQL. That is usually first, but in clearFavorites both come after the updatedAt
     * value.
     */
    private static final String BY_USER_PLAYLIST = " WHERE userId = ? AND playlistId = ?";

    /**
     * Every query and statement in this class runs on this database; the DAO holds no other state.
     */
    private final RoomDatabase db;

    public FilmDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    // ---------------------------------------------------------------- reads

    @Override
    public ArrayList<FilmEntity> searchByTitle(String filmName) {
        // The term is wrapped in % on the SQL side, so any substring of nom matches, across all
        // users and playlists. A % or _ inside the term still acts as a LIKE wildcard.
        return films("SELECT * FROM films WHERE nom LIKE '%' || ? || '%' ORDER BY nom COLLATE NOCASE", filmName);
    }

    @Override
    public ArrayList<FilmEntity> findByIdsInPlaylist(List<Integer> ids, long userId, long playlistId) {
        // The arguments are the ids followed by userId and playlistId, because in this SQL the IN
        // list comes before the two id filters.
        return films("SELECT * FROM films WHERE id IN (" + RoomSql.placeholders(ids.size()) + ") AND userId = ? AND playlistId = ?",
                RoomSql.concat(ids, userId, playlistId));
    }

    @Override
    public ArrayList<FilmEntity> findByChannelIds(long userId, long playlistId, ArrayList<Long> channelIds) {
        // The order is the reverse of findByIdsInPlaylist: userId and playlistId come first,
        // because BY_USER_PLAYLIST comes before the IN list.
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " AND id IN (" + RoomSql.placeholders(channelIds.size()) + ")",
                RoomSql.concat(List.of(userId, playlistId), channelIds.toArray()));
    }

    @Override
    public ArrayList<FilmEntity> findAllForPlaylist(long playlistId) {
        return films("SELECT * FROM films WHERE playlistId = ?", playlistId);
    }

    @Override
    public ArrayList<FilmEntity> searchForUser(long userId, String query) {
        return films("SELECT * FROM films WHERE userId = ? AND nom LIKE '%' || ? || '%' ORDER BY nom COLLATE NOCASE",
                userId, query);
    }

    @Override
    public FilmEntity findFilm(int movieId, long userId, long playlistId) {
        // LIMIT 1 keeps at most one row. An empty result gives null rather than an empty list, so
        // callers have to check for it.
        ArrayList<FilmEntity> rows = films("SELECT * FROM films WHERE id = ? AND userId = ? AND playlistId = ? LIMIT 1",
                movieId, userId, playlistId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public ArrayList<FilmEntity> findRecent(long userId, long playlistId, long sinceTs) {
        // sinceTs is inclusive here (>=), unlike findBySortKey's strict >. A film added exactly at
        // sinceTs is returned here but not there.
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " AND dateAjout >= ? ORDER BY dateAjout DESC",
                userId, playlistId, sinceTs);
    }

    @Override
    public ArrayList<FilmEntity> findAllSorted(long userId, long playlistId) {
        // Sorts by group_order, then by name ignoring ASCII case. findFirst uses the same order,
        // so its single row is the first row of this list.
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " ORDER BY group_order, nom COLLATE NOCASE",
                userId, playlistId);
    }

    @Override
    public ArrayList<FilmEntity> findLatest(long userId, long playlistId) {
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " ORDER BY dateAjout DESC", userId, playlistId);
    }

    @Override
    public ArrayList<FilmEntity> findByGenre(long userId, long playlistId, String genre) {
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " AND genres LIKE '%' || ? || '%' ORDER BY nom COLLATE NOCASE",
                userId, playlistId, genre);
    }

    @Override
    public ArrayList<FilmEntity> findFirst(long userId, long playlistId) {
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " ORDER BY group_order, nom COLLATE NOCASE LIMIT 1",
                userId, playlistId);
    }

    @Override
    public ArrayList<FilmEntity> findFavorites(long userId, long playlistId) {
        return films(FAVORITES + " ORDER BY mf.addedDate DESC", userId, playlistId);
    }

    private static final String FAVORITES = "SELECT f.* FROM films f INNER JOIN movie_favorites mf"
            + " ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId"
            + " WHERE mf.userId = ? AND mf.playlistId = ? AND mf.isDeleted = 0";

    @Override
    public ArrayList<FilmEntity> searchByName(long userId, String name) {
        // Unlike searchForUser, no % is added, so name is the whole LIKE pattern. "star" matches
        // only names equal to it ignoring ASCII case, while "%star%" matches any name that
        // contains it.
        return films("SELECT * FROM films WHERE userId = ? AND nom LIKE ? ORDER BY nom COLLATE NOCASE", userId, name);
    }

    @Override
    public ArrayList<FilmEntity> findUnwatched(long userId, long playlistId) {
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " AND is_watched = 0 ORDER BY nom COLLATE NOCASE",
                userId, playlistId);
    }

    @Override
    public ArrayList<FilmEntity> findMovies(long userId, long playlistId) {
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " ORDER BY nom COLLATE NOCASE", userId, playlistId);
    }

    @Override
    public ArrayList<FilmEntity> findNewest(long userId, long playlistId) {
        // SQLite sorts NULL lowest, so in this DESC order films with no annee come after every
        // dated film. Films with the same year fall back to the newest dateAjout first.
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " ORDER BY annee DESC, dateAjout DESC",
                userId, playlistId);
    }

    @Override
    public boolean existsByUrl(String url) {
        // EXISTS yields 0 or 1, so the result is true as soon as any film of any user or playlist
        // has this stream URL.
        return count("SELECT EXISTS(SELECT 1 FROM films WHERE urlStream = ?)", url) != 0;
    }

    @Override
    public ArrayList<FilmEntity> findByPlaylist(long userId, long playlistId) {
        // POSITION adds rowid as playlist_position, which readRow turns into sortOrder.
        return films("SELECT *" + POSITION + " FROM films" + BY_USER_PLAYLIST, userId, playlistId);
    }

    /** Films added or changed after the given time (the search index's last update). */
    @Override
    public ArrayList<FilmEntity> findBySortKey(long userId, long playlistId, long sortKey) {
        // The comparison is strict: a film whose dateAjout equals sortKey is left out.
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " AND dateAjout > ?", userId, playlistId, sortKey);
    }

    @Override
    public ArrayList<FilmEntity> findByIds(long userId, ArrayList<Long> ids) {
        return films("SELECT * FROM films WHERE userId = ? AND id IN (" + RoomSql.placeholders(ids.size()) + ")",
                RoomSql.concat(List.of(userId), ids.toArray()));
    }

    @Override
    public ArrayList<FilmEntity> findByLanguage(long userId, long playlistId, String lang) {
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " AND langue = ? ORDER BY nom COLLATE NOCASE",
                userId, playlistId, lang);
    }

    /** Name search across a playlist (ContentSearch: limit, LIKE pattern, playlist). */
    @Override
    public ArrayList<FilmEntity> findByCategory(int limit, String pattern, long playlistId) {
        // pattern reaches LIKE unchanged, so the caller supplies any % wildcards. The arguments
        // are reordered from the method's (limit, pattern, playlist) to the SQL's (playlist,
        // pattern, limit).
        return films("SELECT * FROM films WHERE playlistId = ? AND nom LIKE ? ORDER BY nom COLLATE NOCASE LIMIT ?",
                playlistId, pattern, limit);
    }

    @Override
    public ArrayList<FilmEntity> getFilmsByCategoryIdForPlaylist(long playlistId, long userId, String categoryId) {
        return films("SELECT * FROM films WHERE playlistId = ? AND userId = ? AND category_id = ?",
                playlistId, userId, categoryId);
    }

    @Override
    public ArrayList<FilmEntity> getFilmsByCategoryId(String categoryId) {
        return films("SELECT * FROM films WHERE category_id = ?", categoryId);
    }

    @Override
    public ArrayList<FilmEntity> getRecentlyAdded(int limit, long userId, long playlistId) {
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " ORDER BY dateAjout DESC LIMIT ?",
                userId, playlistId, limit);
    }

    @Override
    public ArrayList<FilmEntity> getByGroup(long userId, long groupId) {
        // There is no playlist filter here: a group's films are chosen by user and groupId alone.
        // POSITION is added so readRow can fill sortOrder.
        return films("SELECT *" + POSITION + " FROM films WHERE userId = ? AND groupId = ? ORDER BY group_order, nom COLLATE NOCASE",
                userId, groupId);
    }

    /** One page of a group: the group's films in their playlist order. */
    @Override
    public ArrayList<FilmEntity> findPage(long userId, long playlistId, long groupId, int limit, int offset) {
        // The arguments follow the ? order: user, playlist, group, then limit and offset. For
        // example, limit 20 and offset 40 returns the group's 41st to 60th films in this order.
        return films("SELECT *" + POSITION + " FROM films" + BY_USER_PLAYLIST + " AND groupId = ? ORDER BY group_order, nom COLLATE NOCASE LIMIT ? OFFSET ?",
                userId, playlistId, groupId, limit, offset);
    }

    @Override
    public ArrayList<FilmEntity> findByFilter(SupportSQLiteQuery filter) {
        // The caller builds the whole query. readRow then maps each returned row by column name.
        return RoomSql.query(db, FilmDaoImpl::readRow, filter);
    }

    @Override
    public ArrayList<FilmEntity> findByUrl(String url) {
        return films("SELECT * FROM films WHERE urlStream = ?", url);
    }

    @Override
    public ArrayList<FilmEntity> findFavoritesPage(int offset, long userId, long playlistId) {
        // Pages have a fixed size of PAGE_SIZE, newest addedDate first. Offset 40 gives favourites
        // 41 to 60, and the isDeleted = 0 filter in FAVORITES leaves out soft-deleted rows.
        return films(FAVORITES + " ORDER BY mf.addedDate DESC LIMIT ? OFFSET ?", userId, playlistId, PAGE_SIZE, offset);
    }

    /** The first films of a group (TypeItemLoader: limit, user, group). */
    @Override
    public ArrayList<FilmEntity> findByNumber(int limit, long userId, long groupId) {
        // Uses the same order as findAllSorted, but spans every playlist of the user, since only
        // userId and groupId filter the rows.
        return films("SELECT * FROM films WHERE userId = ? AND groupId = ? ORDER BY group_order, nom COLLATE NOCASE LIMIT ?",
                userId, groupId, limit);
    }

    /** Name search inside one group (ContentSearch: LIKE pattern, playlist, limit, group). */
    @Override
    public ArrayList<FilmEntity> findByNameAndGroup(String pattern, long playlistId, int limit, long groupId) {
        // pattern goes to LIKE unchanged, and the arguments are reordered to match the SQL:
        // playlist, group, pattern, then limit.
        return films("SELECT * FROM films WHERE playlistId = ? AND groupId = ? AND nom LIKE ? ORDER BY nom COLLATE NOCASE LIMIT ?",
                playlistId, groupId, pattern, limit);
    }

    @Override
    public ArrayList<FilmEntity> findForUser(long userId) {
        return films("SELECT * FROM films WHERE userId = ?", userId);
    }

    // ---------------------------------------------------------------- counts

    @Override
    public int countAll(long userId, long playlistId) {
        return count("SELECT COUNT(*) FROM films" + BY_USER_PLAYLIST, userId, playlistId);
    }

    @Override
    public int countForPlaylist(long userId, long playlistId) {
        // Gives the same count as countAll; both names run one query.
        return countAll(userId, playlistId);
    }

    @Override
    public int countUnwatched(long userId, long playlistId) {
        return count("SELECT COUNT(*) FROM films" + BY_USER_PLAYLIST + " AND is_watched = 0", userId, playlistId);
    }

    @Override
    public int countWatched(long userId, long playlistId) {
        return count("SELECT COUNT(*) FROM films" + BY_USER_PLAYLIST + " AND is_watched = 1", userId, playlistId);
    }

    @Override
    public int countFavorites(long userId, long playlistId) {
        // Counting over FAVORITES as a subquery keeps the join and the isDeleted = 0 filter the
        // same as in findFavorites, so the count equals that list's length.
        return count("SELECT COUNT(*) FROM (" + FAVORITES + ")", userId, playlistId);
    }

    @Override
    public List<GroupIdCount> getGroupCountsById(long userId, long playlistId) {
        return RoomSql.query(db, c -> {
            GroupIdCount row = new GroupIdCount();
            // Films with no groupId come back as one row whose groupId is null, because GROUP BY
            // puts all NULLs together. countUnassigned counts the same films.
            row.groupId = c.isNull(0) ? null : c.getLong(0);
            row.count = c.getInt(1);
            return row;
        }, "SELECT groupId, COUNT(id) FROM films" + BY_USER_PLAYLIST + " GROUP BY groupId", userId, playlistId);
    }

    @Override
    public int getCount() {
        return count("SELECT COUNT(*) FROM films");
    }

    @Override
    public int countSince(long userId, long playlistId, long sinceTs) {
        return count("SELECT COUNT(*) FROM films" + BY_USER_PLAYLIST + " AND dateAjout >= ?", userId, playlistId, sinceTs);
    }

    // ---------------------------------------------------------------- writes

    @Override
    public void insert(FilmEntity film) {
        // Writes one film through bindAndRun. INSERT OR REPLACE replaces any row that conflicts on
        // a unique key instead of failing.
        inTransaction(() -> bindAndRun("INSERT OR REPLACE INTO `films` (" + COLUMNS + ") VALUES ("
                + RoomSql.placeholders(31) + ")", film));
    }

    @Override
    public void insertAll(List<FilmEntity> films) {
        inTransaction(() -> {
            // One statement is compiled for the whole batch and reused. clearBindings before each
            // film stops the previous film's values from carrying over, and the finally block
            // closes the statement even when an insert throws.
            SupportSQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO `films` (" + COLUMNS
                    + ") VALUES (" + RoomSql.placeholders(31) + ")");
            try {
                for (FilmEntity film : films) {
                    statement.clearBindings();
                    bindFilm(statement, film);
                    statement.executeInsert();
                }
            } finally {
                closeStatement(statement);
            }
        });
    }

    @Override
    public void update(FilmEntity film) {
        // The SET list is built from COLUMNS, so it has 31 assignments, including id, userId and
        // playlistId. bindFilm fills indexes 1 to 31, and the WHERE keys follow at 32 to 34.
        StringBuilder set = new StringBuilder();
        for (String column : COLUMNS.split(",")) {
            if (set.length() > 0) set.append(',');
            set.append(column).append(" = ?");
        }
        inTransaction(() -> {
            SupportSQLiteStatement statement = db.compileStatement("UPDATE OR ABORT `films` SET " + set
                    + " WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?");
            try {
                bindFilm(statement, film);
                statement.bindLong(32, film.id);
                // Null ids are bound as 0, the same default bindFilm writes, so a film stored with
                // a null userId is matched again under userId 0.
                statement.bindLong(33, film.userId == null ? 0 : film.userId);
                statement.bindLong(34, film.playlistId == null ? 0 : film.playlistId);
                statement.executeUpdateDelete();
            } finally {
                closeStatement(statement);
            }
        });
    }

    @Override
    public void setLastWatched(long userId, long playlistId, int movieId, long timestamp) {
        // This changes the separate film_progress table, not the films column of the same name. It
        // only updates an existing row, so a film without a progress row gets no lastWatchedDate.
        execute("UPDATE film_progress SET lastWatchedDate = ? WHERE userId = ? AND playlistId = ? AND filmId = ?",
                timestamp, userId, playlistId, movieId);
    }

    @Override
    public void setPosition(long userId, long playlistId, int movieId, long position) {
        // Writes the films.film_progress column; updateProgress makes this same call.
        execute("UPDATE films SET film_progress = ?" + BY_USER_PLAYLIST + " AND id = ?",
                position, userId, playlistId, movieId);
    }

    @Override
    public void updateProgress(long userId, long playlistId, int movieId, long position) {
        setPosition(userId, playlistId, movieId, position);
    }

    @Override
    public void updateDuration(long userId, long playlistId, int movieId, long duration) {
        execute("UPDATE films SET film_duration = ?" + BY_USER_PLAYLIST + " AND id = ?",
                duration, userId, playlistId, movieId);
    }

    @Override
    public void markWatched(int movieId, long userId, long playlistId) {
        // Only ever sets is_watched to 1, the flag that countWatched and countUnwatched read.
        execute("UPDATE films SET is_watched = 1" + BY_USER_PLAYLIST + " AND id = ?", userId, playlistId, movieId);
    }

    @Override
    public void deleteByIds(List<Long> ids, long userId, long playlistId) {
        // An empty id list returns without touching the database.
        if (ids.isEmpty()) return;
        execute("DELETE FROM films WHERE id IN (" + RoomSql.placeholders(ids.size()) + ") AND userId = ? AND playlistId = ?",
                RoomSql.concat(ids, userId, playlistId));
    }

    @Override
    public void deleteForPlaylist(long userId, long playlistId) {
        execute("DELETE FROM films" + BY_USER_PLAYLIST, userId, playlistId);
    }

    /** Removes every favourite of the playlist, kept as deleted, dirty rows for the sync. */
    @Override
    public void clearFavorites(long userId, long playlistId) {
        // Soft delete: rows are marked deleted and dirty, with updatedAt set to now, instead of
        // being removed. The isDeleted = 0 filter leaves rows that were already removed with their
        // old updatedAt, and the time is the first argument because its ? comes before
        // BY_USER_PLAYLIST.
        execute("UPDATE movie_favorites SET isDeleted = 1, dirty = 1, updatedAt = ?" + BY_USER_PLAYLIST
                + " AND isDeleted = 0", System.currentTimeMillis(), userId, playlistId);
    }

    @Override
    public void setFavorite(int movieId, long userId, long playlistId) {
        long now = System.currentTimeMillis();
        // Writes an active, dirty row with addedDate and updatedAt both set to now. If this
        // replaces an existing row, soft-deleted or not, addedDate is reset, so the film moves to
        // the top of findFavorites.
        execute("INSERT OR REPLACE INTO movie_favorites (userId, playlistId, movieId, addedDate, updatedAt, isDeleted, dirty)"
                + " VALUES (?, ?, ?, ?, ?, 0, 1)", userId, playlistId, movieId, now, now);
    }

    // --- app-settings: paging of the films screen ---

    @Override
    public ArrayList<FilmEntity> findPage(int offset, long userId, long playlistId) {
        // Paging for the films screen: offset 0 gives the first 20 films in group_order then name
        // order, and offset 20 gives the next 20.
        return films("SELECT * FROM films" + BY_USER_PLAYLIST + " ORDER BY group_order, nom COLLATE NOCASE LIMIT ? OFFSET ?",
                userId, playlistId, PAGE_SIZE, offset);
    }

    @Override
    public int countByGroup(long userId, long playlistId, long groupId) {
        return count("SELECT COUNT(*) FROM films" + BY_USER_PLAYLIST + " AND groupId = ?", userId, playlistId, groupId);
    }

    @Override
    public ArrayList<FilmEntity> findCustomGroupFilms(long userId, long customGroupId) {
        // Only entries with contentType VOD join, matched on id, user and playlist. Films keep the
        // custom group's position order, with ties broken by name.
        return films("SELECT f.* FROM films f INNER JOIN custom_group_entries c"
                + " ON f.id = c.contentId AND f.userId = c.userId AND f.playlistId = c.playlistId"
                + " WHERE c.userId = ? AND c.groupId = ? AND c.contentType = ? ORDER BY c.position, f.nom COLLATE NOCASE",
                userId, customGroupId, "VOD");
    }

    // ---------------------------------------------------------------- helpers

    private ArrayList<FilmEntity> films(String sql, Object... args) {
        // Every list query maps its rows through readRow, so all of them fill FilmEntity the same
        // way.
        return RoomSql.query(db, FilmDaoImpl::readRow, sql, args);
    }

    private int count(String sql, Object... args) {
        return RoomSql.count(db, sql, args);
    }

    private void execute(String sql, Object... args) {
        RoomSql.execute(db, sql, args);
    }

    private void inTransaction(Runnable work) {
        RoomSql.inTransaction(db, work);
    }

    private void bindAndRun(String sql, FilmEntity film) {
        // The statement is closed in the finally block whether or not the insert succeeds.
        SupportSQLiteStatement statement = db.compileStatement(sql);
        try {
            bindFilm(statement, film);
            statement.executeInsert();
        } finally {
            closeStatement(statement);
        }
    }

    private static void closeStatement(SupportSQLiteStatement statement) {
        try {
            // The IOException that close declares is swallowed, so an exception thrown inside the
            // caller's try block still propagates unchanged.
            statement.close();
        } catch (IOException ignored) {
            // Nothing more to release.
        }
    }

    private static String first(String a, String b) {
        // Returns a whenever it is not null, so an empty a still wins over b.
        return a != null ? a : b;
    }

    /** Binds the 31 columns of {@link #COLUMNS}, in order; the French fields win over the English ones. */
    private static void bindFilm(SupportSQLiteStatement st, FilmEntity f) {
        // The values go in COLUMNS order, and a null userId or playlistId becomes 0. annee is
        // getAnnee, else releaseYear when nonzero, else NULL, so a releaseYear of 0 stores no
        // year. dateAjout is addedTime when nonzero, else getDateAjout. The rebinding of index 24
        // below has to stay after this call, or this bulk bind would overwrite it.
        RoomSql.bind(st, new Object[] {
                f.id, f.userId == null ? 0L : f.userId, f.playlistId == null ? 0L : f.playlistId, f.getIdGroupe(),
                first(f.getNom(), f.name), first(f.getUrlStream(), f.streamUrl), first(f.getLogoUrl(), f.imageUrl),
                f.description, first(f.getNote(), f.rating), first(f.getGroupe(), f.getGroupTitle()),
                String.valueOf(f.categoryId), f.getType(), f.tvgId, f.getQualite(), first(f.getLangue(), f.language),
                f.getAnnee() != null ? f.getAnnee() : (f.releaseYear != 0 ? f.releaseYear : null),
                f.backdropUrl, first(f.getRealisateur(), f.director), first(f.getActeurs(), f.cast),
                first(f.getGenres(), f.genre), f.getDuree(), f.getDateSortie(), f.getTrailerUrl(),
                f.addedTime != 0 ? f.addedTime : f.getDateAjout(), f.extension,
                f.getFilmProgress(), f.getFilmDuration(), f.isWatched(), f.getGroupOrder(), f.groupId, f.getTmdbId()});
        // dateAjout is NOT NULL with a default: a film with no time gets "now".
        if (f.getDateAjout() == 0 && f.addedTime == 0) st.bindLong(24, System.currentTimeMillis());
    }

    private static FilmEntity readRow(Cursor c) {
        // Each column is copied into both the French setter and the matching English field, so
        // code reading either name sees the same value.
        FilmEntity f = new FilmEntity();
        f.id = getInt(c, "id");
        f.userId = getLong(c, "userId");
        f.playlistId = getLong(c, "playlistId");
        // The same ids under the names the tiles' favourite lookups read (as ContentBatchHandler sets them).
        f.startTime = f.userId == null ? 0L : f.userId;
        f.endTime = f.playlistId == null ? 0L : f.playlistId;
        f.groupId = getLong(c, "groupId");
        f.setIdGroupe(getInt(c, "idGroupe"));
        f.setNom(getString(c, "nom"));
        f.name = f.getNom();
        f.title = f.name;
        f.setUrlStream(getString(c, "urlStream"));
        f.streamUrl = f.getUrlStream();
        f.setLogoUrl(getString(c, "logoUrl"));
        f.imageUrl = f.getLogoUrl();
        f.description = getString(c, "description");
        f.setNote(getString(c, "note"));
        f.rating = f.getNote();
        f.setGroupe(getString(c, "groupe"));
        f.setGroupTitle(f.getGroupe());
        f.setCategoryId(getString(c, "category_id"));
        f.setType(getString(c, "type"));
        f.tvgId = getString(c, "tvgId");
        f.setQualite(getString(c, "qualite"));
        f.setLangue(getString(c, "langue"));
        f.language = f.getLangue();
        Long year = getLong(c, "annee");
        // A NULL annee gives a null annee and a releaseYear of 0, matching bindFilm, which writes
        // a releaseYear of 0 as NULL.
        f.setAnnee(year == null ? null : year.intValue());
        f.releaseYear = year == null ? 0 : year.intValue();
        f.backdropUrl = getString(c, "backdropUrl");
        f.setRealisateur(getString(c, "realisateur"));
        f.setDirector(f.getRealisateur());
        f.setActeurs(getString(c, "acteurs"));
        f.cast = f.getActeurs();
        f.setGenres(getString(c, "genres"));
        f.genre = f.getGenres();
        f.duree = getString(c, "duree");
        f.setDateSortie(getString(c, "dateSortie"));
        f.setTrailerUrl(getString(c, "trailerUrl"));
        Long added = getLong(c, "dateAjout");
        // Only addedTime receives dateAjout; a NULL reads as 0. bindFilm prefers addedTime when it
        // is nonzero, so reading a film and then updating it keeps the stored time.
        f.addedTime = added == null ? 0 : added;
        f.extension = getString(c, "extension");
        Long progress = getLong(c, "film_progress");
        f.setFilmProgress(progress == null ? 0 : progress);
        Long duration = getLong(c, "film_duration");
        f.setFilmDuration(duration == null ? 0 : duration);
        // Any nonzero is_watched counts as watched.
        f.setWatched(getInt(c, "is_watched") != 0);
        f.setGroupOrder(getInt(c, "group_order"));
        f.setTmdbId(getString(c, "tmdb_id"));
        Long position = getLong(c, "playlist_position");
        // When playlist_position reads as null, sortOrder stays null rather than 0.
        f.sortOrder = position == null ? null : position.intValue();
        return f;
    }

    // ---------------------------------------------------------------- app-services (UpdateServiceTask)

    @Override
    public ArrayList<Integer> getIds(long userId, long playlistId) {
        // Reads the first column of each row as an int.
        return RoomSql.query(db, c -> c.getInt(0), "SELECT id FROM films" + BY_USER_PLAYLIST, userId, playlistId);
    }

    // --- leaf-epg: group counts of the films screen ---

    @Override
    public int countForCustomGroup(long userId, long customGroupId) {
        // Uses the same join and VOD filter as findCustomGroupFilms, so the count equals that
        // list's length.
        return count("SELECT COUNT(*) FROM films f INNER JOIN custom_group_entries c"
                + " ON f.id = c.contentId AND f.userId = c.userId AND f.playlistId = c.playlistId"
                + " WHERE c.userId = ? AND c.groupId = ? AND c.contentType = ?", userId, customGroupId, "VOD");
    }

    @Override
    public int countUnassigned(long userId, long playlistId) {
        // Counts the films that getGroupCountsById reports under a null groupId.
        return count("SELECT COUNT(*) FROM films" + BY_USER_PLAYLIST + " AND groupId IS NULL", userId, playlistId);
    }
}
