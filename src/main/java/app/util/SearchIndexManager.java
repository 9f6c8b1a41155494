/*
 * Maintains per-playlist SQLite FTS4 search indexes for films, series, channels and EPG programs,
 * and runs paged searches over them. requestIndexing records content types in pendingTypes and
 * queues the playlist once on a single-thread executor. That executor's task drains those types:
 * it purges each FTS table's old rows for the playlist, copies DAO rows in committed batches, and
 * marks finished types ready in SharedPreferences. One lock guards the pending, queued and
 * invalidated sets and the pause flag; pause, invalidation and the is_updating preference stop
 * indexing at the next check. Searches turn user text into MATCH strings and join FTS rows back to
 * content tables.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.epg.CachedValueRecord;
import app.epg.ChannelDetails;
import app.epg.ChannelRecord2;
import app.epg.ContentMeta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Table names are fixed literals concatenated into the SQL, while user text, ids and paging values
 * always travel as bound arguments.
 */
public final class SearchIndexManager {

    /**
     * Passed to isPending by searchPrograms, so only a pending EPG type, or a queued playlist,
     * blocks the resilient fallback.
     */
    public static final EnumSet<ContentType> epgOnlyTypes = EnumSet.of(ContentType.EPG);

    /**
     * Written once, under the class lock in getInstance; volatile so the unlocked first check
     * never sees a half-constructed instance.
     */
    public static volatile SearchIndexManager instance;

    /**
     * The application context, so the singleton never keeps an Activity or Service context alive.
     */
    public final Context appContext;
    public final AppDatabase database;
    /**
     * One worker thread, so indexing runs and scheduleRefresh purges submitted here execute one at
     * a time, in submission order.
     */
    public final ExecutorService indexExecutor = Executors.newSingleThreadExecutor();
    /**
     * Guards pendingTypes, queuedPlaylists, invalidatedPlaylists and paused; no DAO or database
     * call in this class is made while holding it.
     */
    public final Object lock = new Object();

    /**
     * Content types still to index, per playlist id. Entries are added by requestIndexing and when
     * a run stops on pause, and are taken whole by removePending at the start of a run.
     */
    public final HashMap<Long, EnumSet<ContentType>> pendingTypes = new HashMap<>();
    /**
     * Playlists with an indexing task submitted or running; enqueue skips them, and an id leaves
     * only through consumeQueuedPlaylist when a run ends.
     */
    public final HashSet<Long> queuedPlaylists = new HashSet<>();
    /**
     * Playlists whose indexing must stop; filled by invalidatePlaylist and cleared only by
     * requestIndexing.
     */
    public final HashSet<Long> invalidatedPlaylists = new HashSet<>();

    /**
     * Read and written under lock in this class, so no volatile is needed; while true, enqueue
     * submits nothing and running tasks stop at their next check.
     */
    public boolean paused = false;

    /**
     * Double-checked locking: the unsynchronized test avoids locking once created, and the second
     * test inside the lock keeps two racing threads from building two instances. Later calls
     * ignore their context argument.
     */
    public static SearchIndexManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchIndexManager.class) {
                if (instance == null) {
                    instance = new SearchIndexManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Resets SearchIndexPrefs whenever its stored schema_version is not 1. Clearing removes every
     * ready_ flag, so after a reset isIndexed returns false for all playlists and ensureIndexed
     * requests full rebuilds.
     */
    public SearchIndexManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.database = AppDatabase.getInstance(appContext);
        SharedPreferences prefs = appContext.getSharedPreferences("SearchIndexPrefs", Context.MODE_PRIVATE);
        int previous = prefs.getInt("schema_version", 0);
        if (previous != 1) {
            prefs.edit()
                    .clear()
                    .putInt("schema_version", 1)
                    .apply();
        }
    }

    /**
     * Clears the pause and re-enqueues every playlist that still has pending types. The id list is
     * copied under the lock and the database lookups run after releasing it. Non-positive and
     * invalidated ids are skipped, and ids whose playlist row is gone also lose their pending
     * types. enqueue receives the playlist's owner as userId, and does nothing for a playlist
     * already queued or when pause was called again in the meantime.
     */
    public void resumeIndexing(String reason) {
        ArrayList<Long> queued;
        synchronized (lock) {
            paused = false;
            queued = new ArrayList<>(pendingTypes.keySet());
        }
        Log.d("SearchIndexManager", "Indexation FTS globale reprise reason=" + reason + " pendingPlaylists=" + queued.size());
        for (Long playlistId : queued) {
            if (playlistId == null || playlistId <= 0L || isInvalidated(playlistId)) {
                continue;
            }
            PlaylistEntity playlist = database.playlistDao().getPlaylistById(playlistId);
            if (playlist == null) {
                forgetPending(playlistId);
                continue;
            }
            enqueue(playlist.getUserOwnerId(), playlistId, reason);
        }
    }

    /**
     * Title-only search over the visible channels of one playlist, ordered by name. Returns an
     * empty list when the text yields no tokens and null when the query throws, so callers can
     * tell no input from failure. The join on content_id, user_id and playlist_id finds only rows
     * that populateFtsIndex wrote with the channel's id, userId and playlistId.
     */
    public List searchChannels(long userId, long playlistId, String rawQuery, int page, int pageSize, HashSet<Long> allowedGroupIds) {
        String ftsQuery = buildFtsQuery(rawQuery, new String[]{"title"});
        if (ftsQuery.isEmpty()) return new ArrayList<>();

        // null means no group filter; an empty set becomes [-1], so only channels with a null or
        // -1 groupId pass, as toIdList shows.
        ArrayList<Object> allowedGroupIdList = toIdList(allowedGroupIds);

        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        sql.append("SELECT c.* FROM ")
                .append("chaines_tv")
                .append(" c INNER JOIN ")
                .append("channels_fts")
                .append(" ON ")
                .append("channels_fts")
                .append(".content_id = c.id AND ")
                .append("channels_fts")
                .append(".user_id = c.userId AND ")
                .append("channels_fts")
                .append(".playlist_id = c.playlistId ")
                .append("WHERE ")
                .append("channels_fts")
                .append(" MATCH ? AND c.userId = ? AND c.playlistId = ? AND c.isHidden = 0 ");
        // Arguments are added in the order their placeholders appear: MATCH, user, playlist, then
        // any group ids, then limit and offset.
        args.add(ftsQuery);
        args.add(userId);
        args.add(playlistId);
        appendGroupFilter(sql, args, "c", allowedGroupIdList);
        sql.append("ORDER BY c.nom ASC ")
                .append("LIMIT ? OFFSET ?");
        args.add(pageSize);
        // Zero-based paging: page 2 with pageSize 50 gives OFFSET 100.
        args.add(page * pageSize);

        androidx.sqlite.db.SimpleSQLiteQuery query = new androidx.sqlite.db.SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.chaineTVDao().findByQuery(query);
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Recherche FTS chaînes échouée", e);
            return null;
        }
    }

    /**
     * Same shape as searchChannels over films, newest dateAjout first. A searchField of title
     * limits a one-token query to the title column. A searchField of description passes two
     * columns, which buildFtsQuery never turns into a column filter, so such queries match any
     * indexed text column. Any other value searches all columns.
     */
    public List searchFilms(long userId, long playlistId, String rawQuery, int page, int pageSize, String searchField, HashSet<Long> allowedGroupIds) {
        String normalizedField = normalizeField(searchField);
        String[] fields = null;
        if ("title".equals(normalizedField)) {
            fields = new String[]{"title"};
        } else if ("description".equals(normalizedField)) {
            fields = new String[]{"description", "actors"};
        }
        String ftsQuery = buildFtsQuery(rawQuery, fields);
        if (ftsQuery.isEmpty()) return new ArrayList<>();

        ArrayList<Object> allowedGroupIdList = toIdList(allowedGroupIds);

        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        sql.append("SELECT f.* FROM ")
                .append("films")
                .append(" f INNER JOIN ")
                .append("films_fts")
                .append(" ON ")
                .append("films_fts")
                .append(".content_id = f.id AND ")
                .append("films_fts")
                .append(".user_id = f.userId AND ")
                .append("films_fts")
                .append(".playlist_id = f.playlistId ")
                .append("WHERE ")
                .append("films_fts")
                .append(" MATCH ? AND f.userId = ? AND f.playlistId = ? ");
        args.add(ftsQuery);
        args.add(userId);
        args.add(playlistId);
        appendGroupFilter(sql, args, "f", allowedGroupIdList);
        sql.append("ORDER BY f.dateAjout DESC ")
                .append("LIMIT ? OFFSET ?");
        args.add(pageSize);
        args.add(page * pageSize);

        androidx.sqlite.db.SimpleSQLiteQuery query = new androidx.sqlite.db.SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.filmDao().findByFilter(query);
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Recherche FTS films échouée", e);
            return null;
        }
    }

    /**
     * Searches EPG programs in up to three steps. First comes the strict FTS query joined to epg.
     * If that finds nothing, the same join runs with every token as a bare prefix. Last comes a
     * resilient query over whole channels whose FTS rows match. Returns an empty list for a
     * non-positive playlist or token-less text, and null on any query failure.
     */
    public List searchPrograms(long userId, long playlistId, String rawQuery, int page, int pageSize, String searchField, HashSet<Long> allowedGroupIds) {
        if (playlistId <= 0) return new ArrayList<>();

        String normalizedField = normalizeField(searchField);
        String[] fields = null;
        if ("title".equals(normalizedField)) {
            fields = new String[]{"title"};
        } else if ("description".equals(normalizedField)) {
            fields = new String[]{"description", "channel"};
        }
        String strictQuery = buildFtsQuery(rawQuery, fields);
        if (strictQuery.isEmpty()) return new ArrayList<>();

        // Every token gets a trailing * here, numbers included, and no column prefix. For tokens
        // news and 24 the strict query is news* 24 and the relaxed one news* 24*; for the single
        // token news with field title, strict is title:news* and relaxed is news*.
        String relaxedQuery = "";
        ArrayList<String> tokens = tokenize(rawQuery);
        if (!tokens.isEmpty()) {
            ArrayList<String> parts = new ArrayList<>(tokens.size());
            for (String t : tokens) {
                parts.add(t + "*");
            }
            relaxedQuery = String.join(" ", parts);
        }
        if (relaxedQuery.isEmpty()) relaxedQuery = strictQuery;

        ArrayList<Object> allowedGroupIdList = toIdList(allowedGroupIds);

        try {
            long directStart = SystemClock.elapsedRealtime();
            androidx.sqlite.db.SimpleSQLiteQuery directQuery = buildDirectEpgQuery(strictQuery, userId, playlistId, page, pageSize, allowedGroupIdList);
            ArrayList direct = database.epgDao().findByQuery(directQuery);
            // The relaxed pass is skipped when it would repeat the same string, for example one
            // non-numeric token searched across all fields, where both forms are news*.
            if (direct.isEmpty() && !strictQuery.equals(relaxedQuery)) {
                androidx.sqlite.db.SimpleSQLiteQuery directRelaxed = buildDirectEpgQuery(relaxedQuery, userId, playlistId, page, pageSize, allowedGroupIdList);
                direct = database.epgDao().findByQuery(directRelaxed);
            }
            long directDurationMs = SystemClock.elapsedRealtime() - directStart;
            if (!direct.isEmpty()) {
                Log.d("SearchIndexManager", "Recherche FTS programmes direct OK playlistId=" + playlistId + ", count=" + direct.size() + ", durationMs=" + directDurationMs);
                return direct;
            }
            // While EPG indexing is pending or the playlist is queued, epg_fts may hold only some
            // committed batches, so the fallback is not tried and the empty direct result is
            // returned.
            if (isPending(playlistId, epgOnlyTypes)) {
                Log.d("SearchIndexManager", "Recherche FTS programmes: index EPG en cours, fallback resilient ignore playlistId=" + playlistId + ", directMs=" + directDurationMs);
                return direct;
            }

            long resilientStart = SystemClock.elapsedRealtime();
            androidx.sqlite.db.SimpleSQLiteQuery resilientQuery = buildResilientEpgQuery(
                    relaxedQuery,
                    tokens,
                    rawQuery,
                    userId,
                    playlistId,
                    page,
                    pageSize,
                    searchField,
                    allowedGroupIdList
            );
            ArrayList resilient = database.epgDao().findByQuery(resilientQuery);
            long resilientDurationMs = SystemClock.elapsedRealtime() - resilientStart;
            if (!resilient.isEmpty()) {
                Log.d("SearchIndexManager", "Recherche FTS programmes: fallback resilient actif playlistId=" + playlistId + ", count=" + resilient.size() + ", directMs=" + directDurationMs + ", resilientMs=" + resilientDurationMs);
                return resilient;
            }
            // Reached only when both queries found nothing. If EPG is marked ready, a rebuild is
            // requested; requestIndexing clears the ready flag first, so further empty searches
            // queue no second rebuild until this one sets it again.
            if (isIndexed(playlistId, ContentType.EPG)) {
                Log.w("SearchIndexManager", "Recherche FTS programmes vide (direct + resilient), reindex EPG programme playlistId=" + playlistId);
                requestIndexing(userId, playlistId, EnumSet.of(ContentType.EPG), "search_programs_fts_empty");
            }
            return resilient;
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Recherche FTS programmes échouée", e);
            return null;
        }
    }

    /**
     * Same as searchFilms over series. The description field covers the description, actors and
     * director columns. The title column holds the row's title and subtitle joined by
     * populateFtsIndex.
     */
    public List searchSeries(long userId, long playlistId, String rawQuery, int page, int pageSize, String searchField, HashSet<Long> allowedGroupIds) {
        String normalizedField = normalizeField(searchField);
        String[] fields = null;
        if ("title".equals(normalizedField)) {
            fields = new String[]{"title"};
        } else if ("description".equals(normalizedField)) {
            fields = new String[]{"description", "actors", "director"};
        }
        String ftsQuery = buildFtsQuery(rawQuery, fields);
        if (ftsQuery.isEmpty()) return new ArrayList<>();

        ArrayList<Object> allowedGroupIdList = toIdList(allowedGroupIds);

        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        sql.append("SELECT s.* FROM ")
                .append("series")
                .append(" s INNER JOIN ")
                .append("series_fts")
                .append(" ON ")
                .append("series_fts")
                .append(".content_id = s.id AND ")
                .append("series_fts")
                .append(".user_id = s.userId AND ")
                .append("series_fts")
                .append(".playlist_id = s.playlistId ")
                .append("WHERE ")
                .append("series_fts")
                .append(" MATCH ? AND s.userId = ? AND s.playlistId = ? ");
        args.add(ftsQuery);
        args.add(userId);
        args.add(playlistId);
        appendGroupFilter(sql, args, "s", allowedGroupIdList);
        sql.append("ORDER BY s.dateAjout DESC ")
                .append("LIMIT ? OFFSET ?");
        args.add(pageSize);
        args.add(page * pageSize);

        androidx.sqlite.db.SimpleSQLiteQuery query = new androidx.sqlite.db.SimpleSQLiteQuery(sql.toString(), args.toArray());
        try {
            return database.serieDao().findSeriesRaw(query);
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Recherche FTS séries échouée", e);
            return null;
        }
    }

    /**
     * Forces the given types, or all types when null or empty, to be rebuilt for one playlist. It
     * lifts any invalidation, creates missing FTS tables, and clears the types' ready flags so
     * isIndexed stays false until the run finishes. It then adds the types to pending and
     * enqueues. If a run for the playlist is already queued, enqueue does nothing and that run
     * picks the new types up after its current list.
     */
    public void requestIndexing(long userId, long playlistId, EnumSet<ContentType> contentTypes, String reason) {
        if (playlistId <= 0 || userId <= 0) return;
        synchronized (lock) {
            invalidatedPlaylists.remove(playlistId);
        }
        createFtsTables();
        EnumSet<ContentType> types = (contentTypes == null || contentTypes.isEmpty())
                ? EnumSet.allOf(ContentType.class)
                : EnumSet.copyOf(contentTypes);

        for (ContentType type : types) {
            setIndexed(playlistId, type, false);
        }
        addPending(playlistId, types);
        enqueue(userId, playlistId, reason);
    }

    /**
     * Example: with films and series marked ready, a null set leads to a request for channels and
     * EPG only; when every requested type is ready nothing is queued.
     */
    public void ensureIndexed(long userId, long playlistId, EnumSet<ContentType> contentTypes, String reason) {
        if (playlistId <= 0 || userId <= 0) return;
        EnumSet<ContentType> types = (contentTypes == null || contentTypes.isEmpty())
                ? EnumSet.allOf(ContentType.class)
                : EnumSet.copyOf(contentTypes);
        // Only the types not yet marked ready are re-indexed
        EnumSet<ContentType> missing = EnumSet.noneOf(ContentType.class);
        for (ContentType type : types) {
            if (!isIndexed(playlistId, type)) {
                missing.add(type);
            }
        }
        if (missing.isEmpty()) return;
        requestIndexing(userId, playlistId, missing, reason);
    }

    /**
     * Stops indexing for a playlist. The invalidated mark makes isBusy true, so a running
     * populateFtsIndex aborts at its next check; pending types are dropped and every ready flag is
     * removed. FTS rows already written stay until scheduleRefresh purges them. The mark stays
     * until requestIndexing is called for the playlist, and resumeIndexing skips the playlist
     * meanwhile.
     */
    public void invalidatePlaylist(long playlistId) {
        if (playlistId <= 0) return;
        synchronized (lock) {
            invalidatedPlaylists.add(playlistId);
        }
        forgetPending(playlistId);
        SharedPreferences.Editor editor = appContext.getSharedPreferences("SearchIndexPrefs", Context.MODE_PRIVATE).edit();
        for (ContentType type : ContentType.values()) {
            editor.remove(readyKey(playlistId, type));
        }
        editor.apply();
        Log.d("SearchIndexManager", "invalidatePlaylistIndexState playlistId=" + playlistId);
    }

    /**
     * Submits at most one task per playlist: the queued mark is checked and set under the lock
     * before submission, so concurrent calls for the same id queue it once. While paused nothing
     * is submitted, and pending types wait for resumeIndexing.
     */
    public void enqueue(long userId, long playlistId, String reason) {
        synchronized (lock) {
            if (paused || queuedPlaylists.contains(playlistId)) {
                return;
            }
            queuedPlaylists.add(playlistId);
        }
        indexExecutor.execute(new androidx.media3.exoplayer.audio.h_2(this, reason, userId, playlistId, 0));
    }

    /**
     * The queued mark is removed only when shouldConsume is set. That happens on success, on
     * failure, on invalidation, on a pause, or when nothing was pending. After a pause, the
     * unfinished types go back to pending and the queued mark is removed, so resumeIndexing can
     * queue the playlist again.
     */
    private void processQueuedPlaylist(long userId, long playlistId, String reason) {
        boolean shouldConsume = false;
        try {
            createFtsTables();
            // Takes the whole pending set, so requests made during this run land in a fresh entry
            // that is checked after the loop.
            EnumSet<ContentType> typesToIndex = removePending(playlistId);
            // Nothing pending, for example after invalidatePlaylist dropped the entry, only
            // releases the queued mark.
            if (typesToIndex == null || typesToIndex.isEmpty()) {
                shouldConsume = true;
                return;
            }

            // Types run in EnumSet order, which is ordinal order: films, series, channels, then
            // EPG.
            ArrayList<ContentType> orderedTypes = new ArrayList<>(typesToIndex);
            for (int i = 0; i < orderedTypes.size(); i++) {
                ContentType type = orderedTypes.get(i);
                if (isPaused()) {
                    // A pause before type i sends types i to the end back to pending for
                    // resumeIndexing.
                    addPendingFrom(playlistId, orderedTypes, i);
                    shouldConsume = true;
                    break;
                }
                // Invalidation drops the remaining types without putting them back.
                if (isInvalidated(playlistId)) {
                    shouldConsume = true;
                    return;
                }

                boolean success = populateFtsIndex(userId, playlistId, type);
                // Stopped during populate: the current type, whose index may be partial, and all
                // later types are put back as pending.
                if (isPaused() || isInvalidated(playlistId)) {
                    addPending(playlistId, EnumSet.of(type));
                    addPendingFrom(playlistId, orderedTypes, i + 1);
                    shouldConsume = true;
                    break;
                }
                // A false result while neither paused nor invalidated, for example while the
                // is_updating preference is set or after an interrupt, ends the run. The failed
                // and later types keep ready false and are not requeued, so ensureIndexed will
                // request them again.
                if (!success) {
                    shouldConsume = true;
                    break;
                }
                // Set only after the whole type was written without a stop.
                setIndexed(playlistId, type, true);
            }

            // Types requested by requestIndexing while this task ran are put back in pending, and
            // the queued mark is kept for the run queued here, which indexes them. A pause or an
            // invalidation arriving after the last type also removes the mark.
            if (!isPaused() && !isInvalidated(playlistId)) {
                EnumSet<ContentType> pending = removePending(playlistId);
                if (pending != null && !pending.isEmpty()) {
                    addPending(playlistId, pending);
                    // Resubmitted to the same single-thread executor, so it starts after this task
                    // returns, and the queued mark stays set for it.
                    indexExecutor.execute(() -> processQueuedPlaylist(userId, playlistId, reason));
                } else {
                    shouldConsume = true;
                }
            } else {
                shouldConsume = true;
            }
        } catch (Exception e) {
            Log.e("SearchIndexManager", "Erreur indexation FTS globale", e);
            // Any exception releases the queued mark so later enqueue calls are not blocked; the
            // types taken by removePending are not put back.
            shouldConsume = true;
        } finally {
            if (shouldConsume) {
                consumeQueuedPlaylist(playlistId);
            }
        }
    }

    /**
     * Rebuilds one type's FTS rows for a playlist and returns true only when a DAO batch comes
     * back empty. Each branch purges the playlist's rows, then reads DAO batches and inserts each
     * batch in its own transaction. The largest content id inserted so far is passed to the next
     * DAO call. Returns false once isBusy reports an update, pause or invalidation, or the purge
     * fails. Batches committed before a stop stay in the table, so the index can be partial while
     * its ready flag is false.
     */
    public boolean populateFtsIndex(long userId, long playlistId, ContentType type) {
        // ContentType ordinals: 0 films, 1 series, 2 channels, 3 EPG
        switch (type.ordinal()) {
            case 2:
                if (isBusy(playlistId)) return false;
                androidx.sqlite.db.SupportSQLiteDatabase channelsDb = database.getOpenHelper().getWritableDatabase();
                // Old rows for the playlist go first, so a rebuild does not add duplicates; the
                // purge itself returns false early when the playlist is busy.
                if (!purgeFtsPlaylist(channelsDb, "channels_fts", playlistId, true)) {
                    return false;
                }
                long channelLast = 0L;
                ChaineTVDao channelDao = database.chaineTVDao();
                while (!isBusy(playlistId)) {
                    ArrayList<ChannelRecord2> channels = channelDao.listRangeByIds(userId, playlistId, channelLast);
                    if (channels.isEmpty()) return true;
                    if (isBusy(playlistId)) return false;

                    androidx.sqlite.db.SupportSQLiteStatement stmt = null;
                    channelsDb.beginTransaction();
                    try {
                        stmt = channelsDb.compileStatement(
                                "INSERT INTO " + "channels_fts" + " (" +
                                        "content_id, user_id, playlist_id, group_id, title, custom_name, group_name" +
                                        ") VALUES (?, ?, ?, ?, ?, ?, ?)"
                        );
                        for (ChannelRecord2 ch : channels) {
                            // Returning here skips setTransactionSuccessful, so endTransaction in
                            // finally rolls back this batch's inserts while earlier batches stay
                            // committed.
                            if (isBusy(playlistId)) return false;
                            // Math.max keeps the resume point at the largest id bound so far, even
                            // if a batch is not sorted.
                            channelLast = Math.max(channelLast, ch.count);
                            // Binds follow the INSERT column list; the first three values must
                            // equal the channel's id, userId and playlistId, or the join in
                            // searchChannels will not find the row.
                            stmt.bindLong(1, ch.count);
                            stmt.bindLong(2, ch.startTime);
                            stmt.bindLong(3, ch.endTime);
                            // group_id is bound as SQL NULL when the value is null.
                            bindNullableLong(stmt, 4, ch.lastPlayed);
                            stmt.bindString(5, SearchOptimizer.normalize(ch.title));
                            stmt.bindString(6, SearchOptimizer.normalize(ch.subtitle));
                            stmt.bindString(7, SearchOptimizer.normalize(ch.description));
                            stmt.executeInsert();
                            // clearBindings resets the compiled statement so it is reused for the
                            // next row of the batch.
                            stmt.clearBindings();
                        }
                        channelsDb.setTransactionSuccessful();
                    } finally {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (Exception ignored) {}
                        }
                        // Commits only if setTransactionSuccessful ran; an exception from a DAO or
                        // insert rolls back the batch and propagates to processQueuedPlaylist.
                        channelsDb.endTransaction();
                    }
                }
                // Reached only when the while condition finds the playlist busy.
                return false;
            case 0:
                if (isBusy(playlistId)) return false;
                androidx.sqlite.db.SupportSQLiteDatabase filmsDb = database.getOpenHelper().getWritableDatabase();
                if (!purgeFtsPlaylist(filmsDb, "films_fts", playlistId, true)) {
                    return false;
                }
                // Same batching as the channel branch; the three text columns receive normalized
                // values in the order title, description, actors.
                long filmLastUpdated = 0L;
                FilmDao filmDao = database.filmDao();
                while (!isBusy(playlistId)) {
                    ArrayList<ContentMeta> rows = filmDao.findSearchRowsAfter(userId, playlistId, filmLastUpdated);
                    if (rows.isEmpty()) return true;
                    if (isBusy(playlistId)) return false;

                    androidx.sqlite.db.SupportSQLiteStatement stmt = null;
                    filmsDb.beginTransaction();
                    try {
                        stmt = filmsDb.compileStatement(
                                "INSERT INTO " + "films_fts" + " (" +
                                        "content_id, user_id, playlist_id, group_id, title, description, actors" +
                                        ") VALUES (?, ?, ?, ?, ?, ?, ?)"
                        );
                        for (ContentMeta row : rows) {
                            if (isBusy(playlistId)) return false;
                            filmLastUpdated = Math.max(filmLastUpdated, row.rank);
                            stmt.bindLong(1, row.rank);
                            stmt.bindLong(2, row.startMs);
                            stmt.bindLong(3, row.endMs);
                            bindNullableLong(stmt, 4, row.sessionId);
                            stmt.bindString(5, SearchOptimizer.normalize(row.title));
                            stmt.bindString(6, SearchOptimizer.normalize(row.subtitle));
                            stmt.bindString(7, SearchOptimizer.normalize(row.imageUrl));
                            stmt.executeInsert();
                            stmt.clearBindings();
                        }
                        filmsDb.setTransactionSuccessful();
                    } finally {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (Exception ignored) {}
                        }
                        filmsDb.endTransaction();
                    }
                }
                return false;
            case 1:
                if (isBusy(playlistId)) return false;
                androidx.sqlite.db.SupportSQLiteDatabase seriesDb = database.getOpenHelper().getWritableDatabase();
                if (!purgeFtsPlaylist(seriesDb, "series_fts", playlistId, true)) {
                    return false;
                }
                long seriesLastUpdated = 0L;
                SerieDao serieDao = database.serieDao();
                while (!isBusy(playlistId)) {
                    ArrayList<ChannelDetails> rows = serieDao.findSeriesByCategoryAndPage(userId, playlistId, seriesLastUpdated);
                    if (rows.isEmpty()) return true;
                    if (isBusy(playlistId)) return false;

                    androidx.sqlite.db.SupportSQLiteStatement stmt = null;
                    seriesDb.beginTransaction();
                    try {
                        stmt = seriesDb.compileStatement(
                                "INSERT INTO " + "series_fts" + " (" +
                                        "content_id, user_id, playlist_id, group_id, title, description, actors, director" +
                                        ") VALUES (?, ?, ?, ?, ?, ?, ?, ?)"
                        );
                        for (ChannelDetails row : rows) {
                            if (isBusy(playlistId)) return false;
                            seriesLastUpdated = Math.max(seriesLastUpdated, row.count);
                            stmt.bindLong(1, row.count);
                            stmt.bindLong(2, row.startTime);
                            stmt.bindLong(3, row.endTime);
                            bindNullableLong(stmt, 4, row.lastPlayed);
                            // Title and subtitle are trimmed and joined with one space: Lost and
                            // Season 1 give Lost Season 1, an empty title gives just the subtitle,
                            // and two nulls give an empty string.
                            String title = row.title != null ? row.title.trim() : "";
                            String seasonTitle = row.subtitle != null ? row.subtitle.trim() : "";
                            String mergedTitle = title;
                            if (!seasonTitle.isEmpty()) {
                                mergedTitle = mergedTitle.isEmpty() ? seasonTitle : (mergedTitle + " " + seasonTitle);
                            }
                            stmt.bindString(5, SearchOptimizer.normalize(mergedTitle));
                            stmt.bindString(6, SearchOptimizer.normalize(row.iconUrl));
                            stmt.bindString(7, SearchOptimizer.normalize(row.description));
                            stmt.bindString(8, SearchOptimizer.normalize(row.category));
                            stmt.executeInsert();
                            stmt.clearBindings();
                        }
                        seriesDb.setTransactionSuccessful();
                    } finally {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (Exception ignored) {}
                        }
                        seriesDb.endTransaction();
                    }
                }
                return false;
            // epg_fts has no user or group columns; searches reach groups by joining chaines_tv on
            // the program's channel.
            case 3:
                if (isBusy(playlistId)) return false;
                androidx.sqlite.db.SupportSQLiteDatabase epgDb = database.getOpenHelper().getWritableDatabase();
                if (!purgeFtsPlaylist(epgDb, "epg_fts", playlistId, true)) {
                    return false;
                }
                long epgLastEndTime = 0L;
                EPGDao epgDao = database.epgDao();
                while (!isBusy(playlistId)) {
                    ArrayList<CachedValueRecord> rows = epgDao.findInRange(playlistId, epgLastEndTime);
                    if (rows.isEmpty()) return true;
                    if (isBusy(playlistId)) return false;

                    androidx.sqlite.db.SupportSQLiteStatement stmt = null;
                    epgDb.beginTransaction();
                    try {
                        stmt = epgDb.compileStatement(
                                "INSERT INTO " + "epg_fts" + " (" +
                                        "content_id, playlist_id, title, description, channel" +
                                        ") VALUES (?, ?, ?, ?, ?)"
                        );
                        for (CachedValueRecord row : rows) {
                            if (isBusy(playlistId)) return false;
                            epgLastEndTime = Math.max(epgLastEndTime, row.rowId);
                            // content_id and playlist_id must match the epg row's id and
                            // playlistId for buildDirectEpgQuery's join; a null playlist_id is
                            // bound as SQL NULL.
                            stmt.bindLong(1, row.rowId);
                            bindNullableLong(stmt, 2, row.lastModified);
                            stmt.bindString(3, SearchOptimizer.normalize(row.key));
                            stmt.bindString(4, SearchOptimizer.normalize(row.value));
                            stmt.bindString(5, SearchOptimizer.normalize(row.source));
                            stmt.executeInsert();
                            stmt.clearBindings();
                        }
                        epgDb.setTransactionSuccessful();
                    } finally {
                        if (stmt != null) {
                            try {
                                stmt.close();
                            } catch (Exception ignored) {}
                        }
                        epgDb.endTransaction();
                    }

                    // Sleeps 2 ms after each committed EPG batch; an interrupt sets the thread's
                    // interrupt flag again and ends the type with false.
                    try {
                        Thread.sleep(2L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return false;
                    }
                }
                return false;
            // Any other ordinal has no table here and counts as done.
            default:
                return true;
        }
    }

    /**
     * Deletes a playlist's rows from one FTS table in chunks of at most 2000 rowids, sleeping 4 ms
     * between chunks, and returns true once a delete removes nothing. With 4500 rows it runs
     * deletes of 2000, 2000, 500 and 0. With checkInvalidation set, isBusy is checked before each
     * chunk, and a busy playlist returns false with rows left over; an interrupt also returns
     * false.
     */
    public boolean purgeFtsPlaylist(androidx.sqlite.db.SupportSQLiteDatabase db, String table, long playlistId, boolean checkInvalidation) {
        while (true) {
            if (checkInvalidation && isBusy(playlistId)) {
                return false;
            }
            androidx.sqlite.db.SupportSQLiteStatement deleteStmt = null;
            try {
                // table is concatenated into the SQL, so it must be one of the fixed FTS table
                // names.
                deleteStmt = db.compileStatement(
                        "DELETE FROM " + table +
                                " WHERE rowid IN (SELECT rowid FROM " + table + " WHERE playlist_id = ? LIMIT ?)"
                );
                deleteStmt.bindLong(1, playlistId);
                deleteStmt.bindLong(2, 2000L);
                int deleted = deleteStmt.executeUpdateDelete();
                if (deleted <= 0) {
                    return true;
                }
                try {
                    Thread.sleep(4L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            } finally {
                if (deleteStmt != null) {
                    try {
                        deleteStmt.close();
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    /**
     * Only sets the flag; running work stops at its next isBusy or isPaused check, not at once.
     */
    public void pause(String reason) {
        synchronized (lock) {
            paused = true;
        }
        Log.d("SearchIndexManager", "Indexation FTS globale en pause reason=" + reason);
    }

    public boolean isPaused() {
        synchronized (lock) {
            return paused;
        }
    }

    /**
     * True while the is_updating flag in IPTVPrefs is set, while paused, or while the playlist is
     * invalidated; the preference is read on every call, so a change is seen at the next batch or
     * row.
     */
    public boolean isBusy(long playlistId) {
        SharedPreferences prefs = appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        return prefs.getBoolean("is_updating", false) || isPaused() || isInvalidated(playlistId);
    }

    public boolean isInvalidated(long playlistId) {
        synchronized (lock) {
            return invalidatedPlaylists.contains(playlistId);
        }
    }

    /**
     * Removes the playlist's entry and returns a copy the caller owns; null means nothing was
     * pending.
     */
    public EnumSet<ContentType> removePending(long playlistId) {
        synchronized (lock) {
            EnumSet<ContentType> types = pendingTypes.remove(playlistId);
            return types == null ? null : EnumSet.copyOf(types);
        }
    }

    /**
     * Drops pending types without touching the queued mark, so a running task keeps its mark.
     */
    public void forgetPending(long playlistId) {
        synchronized (lock) {
            pendingTypes.remove(playlistId);
        }
    }

    /**
     * Merges into the existing set; a new entry stores a copy, so the caller's set is never shared
     * with the map.
     */
    public void addPending(long playlistId, EnumSet<ContentType> contentTypes) {
        synchronized (lock) {
            EnumSet<ContentType> pending = pendingTypes.get(playlistId);
            if (pending == null) {
                pendingTypes.put(playlistId, EnumSet.copyOf(contentTypes));
            } else {
                pending.addAll(contentTypes);
            }
        }
    }

    /**
     * Example: orderedTypes [FILMS, CHANNELS, EPG] with fromIndex 1 adds CHANNELS and EPG; an
     * index at or past the end adds nothing.
     */
    public void addPendingFrom(long playlistId, ArrayList<ContentType> orderedTypes, int fromIndex) {
        if (fromIndex >= orderedTypes.size()) return;
        EnumSet<ContentType> remaining = EnumSet.noneOf(ContentType.class);
        for (int i = fromIndex; i < orderedTypes.size(); i++) {
            remaining.add(orderedTypes.get(i));
        }
        if (!remaining.isEmpty()) {
            addPending(playlistId, remaining);
        }
    }

    /**
     * Called only from processQueuedPlaylist's finally block; afterwards enqueue can submit the
     * playlist again.
     */
    private void consumeQueuedPlaylist(long playlistId) {
        synchronized (lock) {
            queuedPlaylists.remove(playlistId);
        }
    }

    /**
     * Queues a purge of the playlist's rows from all four FTS tables, after any task already
     * queued. These purges ignore pause and invalidation, and ready flags and pending types are
     * not changed.
     */
    public void scheduleRefresh(long playlistId, String reason) {
        if (playlistId <= 0) return;
        indexExecutor.execute(() -> {
            // Drops this playlist's rows from every FTS table
            androidx.sqlite.db.SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
            // Tables are created first so the deletes do not fail on a database where they are
            // missing.
            createFtsTables();
            purgeFtsPlaylist(db, "films_fts", playlistId, false);
            purgeFtsPlaylist(db, "series_fts", playlistId, false);
            purgeFtsPlaylist(db, "channels_fts", playlistId, false);
            purgeFtsPlaylist(db, "epg_fts", playlistId, false);
        });
    }

    /** Rows in the search index of one content type for a playlist; 0 when the index can't be read. */
    public int getCount(long playlistId, ContentType type) {
        // Any type other than films, series or channels maps to epg_fts.
        String table = type == ContentType.FILMS ? "films_fts"
                : type == ContentType.SERIES ? "series_fts"
                : type == ContentType.CHANNELS ? "channels_fts" : "epg_fts";
        try (android.database.Cursor cursor = database.getOpenHelper().getReadableDatabase()
                .query("SELECT COUNT(*) FROM " + table + " WHERE playlist_id = ?", new Object[]{playlistId})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Index count unavailable (" + table + ")", e);
            return 0;
        }
    }

    /**
     * Creates the four FTS4 tables when absent; IF NOT EXISTS makes it idempotent, so it is called
     * before every run. The notindexed id columns are stored for joins and filters but never
     * searched by MATCH, which covers only the text columns. Each table falls back to FTS4's
     * default tokenizer when the unicode61 form fails.
     */
    public void createFtsTables() {
        androidx.sqlite.db.SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        createFtsTable(
                db,
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + "films_fts" + " USING fts4(" +
                        "content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, " +
                        "title, description, actors, tokenize=unicode61)",
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + "films_fts" + " USING fts4(" +
                        "content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, " +
                        "title, description, actors)",
                "films_fts"
        );
        createFtsTable(
                db,
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + "series_fts" + " USING fts4(" +
                        "content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, " +
                        "title, description, actors, director, tokenize=unicode61)",
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + "series_fts" + " USING fts4(" +
                        "content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, " +
                        "title, description, actors, director)",
                "series_fts"
        );
        createFtsTable(
                db,
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + "channels_fts" + " USING fts4(" +
                        "content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, " +
                        "title, custom_name, group_name, tokenize=unicode61)",
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + "channels_fts" + " USING fts4(" +
                        "content_id notindexed, user_id notindexed, playlist_id notindexed, group_id notindexed, " +
                        "title, custom_name, group_name)",
                "channels_fts"
        );
        createFtsTable(
                db,
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + "epg_fts" + " USING fts4(" +
                        "content_id notindexed, playlist_id notindexed, title, description, channel, tokenize=unicode61)",
                "CREATE VIRTUAL TABLE IF NOT EXISTS " + "epg_fts" + " USING fts4(" +
                        "content_id notindexed, playlist_id notindexed, title, description, channel)",
                "epg_fts"
        );
    }

    /**
     * Binds SQL NULL for a null value and the long value otherwise.
     */
    public static void bindNullableLong(androidx.sqlite.db.SupportSQLiteStatement stmt, int index, Long value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindLong(index, value);
        }
    }

    /**
     * Turns user text into an FTS MATCH string of space-separated terms, which FTS4 treats as all
     * required. Non-numeric tokens get a trailing * for prefix matching, and numeric tokens must
     * match whole. Only a single non-numeric token with exactly one field gets a column filter:
     * tokens matrix with field title give title:matrix*, while tokens star and 2 give star* 2
     * across all columns. No tokens gives an empty string, which every search method treats as
     * nothing to find.
     */
    public static String buildFtsQuery(String rawQuery, String[] fields) {
        ArrayList<String> tokens = tokenize(rawQuery);
        if (tokens.isEmpty()) return "";

        ArrayList<String> parts = new ArrayList<>(tokens.size());
        for (String token : tokens) {
            parts.add(isNumeric(token) ? token : token + "*");
        }

        if (tokens.size() > 1) return String.join(" ", parts);

        if (fields == null || fields.length == 0) return String.join(" ", parts);

        for (String token : tokens) {
            if (isNumeric(token)) {
                return String.join(" ", parts);
            }
        }

        if (fields.length == 1) {
            String field = fields[0];
            ArrayList<String> fieldParts = new ArrayList<>(parts.size());
            for (String part : parts) {
                fieldParts.add(field + ":" + part);
            }
            return String.join(" ", fieldParts);
        }

        return String.join(" ", parts);
    }

    /**
     * Splits normalized text into tokens made of letters and decimal digits. Runs of any other
     * characters become one space, so quotes, hyphens, colons, asterisks and parentheses never
     * reach a MATCH or LIKE pattern. null or blank text yields an empty list.
     */
    public static ArrayList<String> tokenize(String rawQuery) {
        ArrayList<String> tokens = new ArrayList<>();
        if (rawQuery == null) return tokens;

        String normalized = SearchOptimizer.normalize(rawQuery).trim();
        if (normalized.isEmpty()) return tokens;

        normalized = normalized.replaceAll("[^\\p{L}\\p{Nd}]+", " ").trim();
        if (normalized.isEmpty()) return tokens;

        for (String token : normalized.split("\\s+")) {
            if (!token.isEmpty()) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    /**
     * Character.isDigit also accepts non-ASCII decimal digits; null or empty is not numeric.
     */
    public static boolean isNumeric(String value) {
        if (value == null || value.isEmpty()) return false;
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * null means no filter. An empty set becomes [-1], so only rows with a null or -1 groupId
     * pass. More than 900 ids returns null, so no group filter is added and every group is
     * allowed. Otherwise the ids are copied into a new list.
     */
    public static ArrayList<Object> toIdList(HashSet<Long> set) {
        if (set == null) return null;
        if (set.isEmpty()) {
            ArrayList<Object> list = new ArrayList<>();
            list.add(-1L);
            return list;
        }
        if (set.size() > 900) return null;
        return new ArrayList<>(set);
    }

    /**
     * Appends AND (alias.groupId IS NULL OR alias.groupId IN (?,...)) with one placeholder per id,
     * adding the ids to args in the same order, so rows without a group always pass. Ids 3 and 7
     * give IN (?,?) and args gain 3 and 7.
     */
    public static void appendGroupFilter(StringBuilder sql, ArrayList<Object> args, String alias, ArrayList<Object> allowedGroupIdList) {
        if (allowedGroupIdList == null || allowedGroupIdList.isEmpty()) return;
        sql.append("AND (")
                .append(alias)
                .append(".groupId IS NULL OR ")
                .append(alias)
                .append(".groupId IN (");
        for (int i = 0; i < allowedGroupIdList.size(); i++) {
            if (i > 0) sql.append(",");
            sql.append("?");
            args.add(allowedGroupIdList.get(i));
        }
        sql.append(")) ");
    }

    /**
     * Joins epg to epg_fts on id and playlist and filters by MATCH. GROUP BY title and channel
     * returns one row per title and channel, newest start first, so repeated airings show once.
     * With a group filter, programs are also joined to chaines_tv by matching the trimmed,
     * lowercased tvgId against the channel. That join drops programs with no matching channel or
     * whose channel is outside the allowed groups.
     */
    public static androidx.sqlite.db.SimpleSQLiteQuery buildDirectEpgQuery(String query, long userId, long playlistId, int page, int pageSize, ArrayList<Object> allowedGroupIdList) {
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        sql.append("SELECT e.* FROM ")
                .append("epg")
                .append(" e INNER JOIN ")
                .append("epg_fts")
                .append(" ON ")
                .append("epg_fts")
                .append(".content_id = e.id AND ")
                .append("epg_fts")
                .append(".playlist_id = e.playlistId ");
        if (allowedGroupIdList != null && !allowedGroupIdList.isEmpty()) {
            sql.append("INNER JOIN ")
                    .append("chaines_tv")
                    .append(" c ON c.userId = ? AND c.playlistId = ? AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) ");
            // These arguments come before the MATCH ones because the join text precedes the WHERE
            // clause in the SQL.
            args.add(userId);
            args.add(playlistId);
        }
        sql.append("WHERE ")
                .append("epg_fts")
                .append(" MATCH ? AND e.playlistId = ? ");
        args.add(query);
        args.add(playlistId);
        if (allowedGroupIdList != null && !allowedGroupIdList.isEmpty()) {
            appendGroupFilter(sql, args, "c", allowedGroupIdList);
        }
        sql.append("GROUP BY e.title, e.channel ")
                .append("ORDER BY e.start DESC ")
                .append("LIMIT ? OFFSET ?");
        args.add(pageSize);
        args.add(page * pageSize);
        return new androidx.sqlite.db.SimpleSQLiteQuery(sql.toString(), args.toArray());
    }

    /**
     * Finds channels whose FTS rows match the relaxed query, then returns every program on those
     * channels whose own epg text contains each term, compared case-insensitively with LIKE. A
     * term inside a word, such as cup in worldcup, passes LIKE although a prefix FTS term would
     * miss it. Grouping, paging and the group filter work as in buildDirectEpgQuery.
     */
    public static androidx.sqlite.db.SimpleSQLiteQuery buildResilientEpgQuery(
            String query,
            ArrayList<String> tokens,
            String rawQuery,
            long userId,
            long playlistId,
            int page,
            int pageSize,
            String searchField,
            ArrayList<Object> allowedGroupIdList
    ) {
        StringBuilder sql = new StringBuilder();
        ArrayList<Object> args = new ArrayList<>();
        // Channel names are compared trimmed and lowercased on both sides of the join.
        sql.append("SELECT e.* FROM ")
                .append("epg")
                .append(" e INNER JOIN (SELECT DISTINCT LOWER(TRIM(channel)) AS channel_norm FROM ")
                .append("epg_fts")
                .append(" WHERE ")
                .append("epg_fts")
                .append(" MATCH ? AND playlist_id = ? ) matched ON matched.channel_norm = LOWER(TRIM(e.channel)) ");
        args.add(query);
        args.add(playlistId);
        if (allowedGroupIdList != null && !allowedGroupIdList.isEmpty()) {
            sql.append("INNER JOIN ")
                    .append("chaines_tv")
                    .append(" c ON c.userId = ? AND c.playlistId = ? AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) ");
            args.add(userId);
            args.add(playlistId);
        }
        sql.append("WHERE e.playlistId = ? ");
        args.add(playlistId);

        if (allowedGroupIdList != null && !allowedGroupIdList.isEmpty()) {
            appendGroupFilter(sql, args, "c", allowedGroupIdList);
        }

        ArrayList<String> terms = new ArrayList<>();
        if (!tokens.isEmpty()) {
            for (String token : tokens) {
                if (token == null) continue;
                String normalized = token.trim().toLowerCase(Locale.ROOT);
                if (!normalized.isEmpty()) terms.add(normalized);
            }
        }
        // Falls back to tokenizing rawQuery when the caller passes no usable tokens.
        if (terms.isEmpty()) {
            for (String token : tokenize(rawQuery)) {
                if (token == null) continue;
                String normalized = token.trim().toLowerCase(Locale.ROOT);
                if (!normalized.isEmpty()) terms.add(normalized);
            }
        }

        // Each term adds one AND clause: terms news and 24 with the default field give two clauses
        // of three LIKEs each, six arguments in all. Tokens hold only letters and digits, so they
        // add no % or _ wildcards. desc is quoted because it is an SQL keyword.
        if (!terms.isEmpty()) {
            String field = normalizeField(searchField);
            for (String term : terms) {
                String like = "%" + term + "%";
                if ("title".equals(field)) {
                    sql.append("AND LOWER(e.title) LIKE ? ");
                    args.add(like);
                } else if ("description".equals(field)) {
                    sql.append("AND (LOWER(e.`desc`) LIKE ? OR LOWER(e.channel) LIKE ?) ");
                    args.add(like);
                    args.add(like);
                } else {
                    sql.append("AND (LOWER(e.title) LIKE ? OR LOWER(e.`desc`) LIKE ? OR LOWER(e.channel) LIKE ?) ");
                    args.add(like);
                    args.add(like);
                    args.add(like);
                }
            }
        }

        sql.append("GROUP BY e.title, e.channel ")
                .append("ORDER BY e.start DESC ")
                .append("LIMIT ? OFFSET ? ");
        args.add(pageSize);
        args.add(page * pageSize);
        return new androidx.sqlite.db.SimpleSQLiteQuery(sql.toString(), args.toArray());
    }

    /**
     * null becomes all; callers treat any value other than title or description after trimming and
     * lowercasing as every column.
     */
    public static String normalizeField(String searchField) {
        if (searchField == null) return "all";
        return searchField.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Empties a whole FTS table for all playlists; failures are logged and never thrown.
     */
    public static void clearFtsTable(androidx.sqlite.db.SupportSQLiteDatabase db, String table) {
        androidx.sqlite.db.SupportSQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement("DELETE FROM " + table);
            stmt.executeUpdateDelete();
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Impossible de vider la table FTS " + table, e);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Runs ftsSql and, on failure, fallbackSql. If both fail only an error is logged; the table
     * may then not exist, later queries on it throw, and the search methods return null.
     */
    public static void createFtsTable(androidx.sqlite.db.SupportSQLiteDatabase db, String ftsSql, String fallbackSql, String tableName) {
        try {
            db.execSQL(ftsSql);
        } catch (Exception e) {
            Log.w("SearchIndexManager", "Création FTS échouée (" + tableName + "), fallback sans tokenizer", e);
            try {
                db.execSQL(fallbackSql);
            } catch (Exception ex) {
                Log.e("SearchIndexManager", "Impossible de créer la table FTS: " + tableName, ex);
            }
        }
    }

    /**
     * apply writes to disk in the background, while the in-memory value read by isIndexed changes
     * at once.
     */
    public void setIndexed(long playlistId, ContentType contentType, boolean indexed) {
        appContext.getSharedPreferences("SearchIndexPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean(readyKey(playlistId, contentType), indexed)
                .apply();
    }

    /**
     * false for non-positive ids and for keys never written or removed by invalidatePlaylist.
     */
    public boolean isIndexed(long playlistId, ContentType contentType) {
        if (playlistId <= 0) return false;
        return appContext.getSharedPreferences("SearchIndexPrefs", Context.MODE_PRIVATE)
                .getBoolean(readyKey(playlistId, contentType), false);
    }

    /**
     * True if any requested type, or any type when the set is null or empty, is pending. Also true
     * whenever the playlist is queued or running, whatever types that run holds.
     */
    public boolean isPending(long playlistId, EnumSet<ContentType> contentTypes) {
        if (playlistId <= 0) return false;
        synchronized (lock) {
            EnumSet<ContentType> requested = (contentTypes == null || contentTypes.isEmpty())
                    ? EnumSet.allOf(ContentType.class)
                    : EnumSet.copyOf(contentTypes);
            EnumSet<ContentType> pending = pendingTypes.get(playlistId);
            if (pending != null) {
                for (ContentType type : requested) {
                    if (pending.contains(type)) {
                        return true;
                    }
                }
            }
            return queuedPlaylists.contains(playlistId);
        }
    }

    /**
     * Example: EPG with playlist 42 gives ready_epg_42; the name is lowercased with Locale.ROOT so
     * the key does not depend on the device locale.
     */
    public static String readyKey(long playlistId, ContentType contentType) {
        return "ready_" + contentType.name().toLowerCase(Locale.ROOT) + "_" + playlistId;
    }
}
