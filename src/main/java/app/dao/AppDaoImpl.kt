package app.dao

import android.content.pm.ResolveInfo
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as dbQuery
import androidx.room.util.appendPlaceholders
import androidx.sqlite.db.SupportSQLiteQuery
import app.database2.EpgAndGroupSql
import app.database2.FavoritesReminderSql
import app.epg.EntityInsertAdapter
import app.epg.EntityWriteAdapter
import app.epg.QueryCallable
import app.epg.SqlStatementProvider
import app.epg.CachedValueRecord
import app.epg.CredentialRecord
import app.epg.UpdateInfo
import app.util.AppUtils
import app.util.PlayerOptionListener
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.entity.FilmProgressEntity
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.entity.SerieFavoriteEntity
import com.albevo.wave_iptv.utils.Converters
import java.util.ArrayList
import common.EpgChannelRow

/**
 * Room implementation shared by seven DAOs of AppDatabase; [kind] tells which one an instance is:
 * 13 EPG, 24 episode progress, 25 film progress, 26 movie favourites, 27 playlist sync mapping,
 * 28 recordings, 29 serie favourites. Kinds 12, 14 and 15 are the "open with" player chooser of
 * the details screens (see the five-argument constructor).
 */
class AppDaoImpl : PlayerOptionListener, EPGDao, EpisodeProgressDao, FilmProgressDao,
    MovieFavoriteDao, PlaylistSyncMappingDao, RecordingDao, SerieFavoriteDao {

    /**
     * Fixed for the life of the instance. Besides choosing the writers in the database
     * constructor, it is read again at call time: isFavorite, listByUser and listByPlaylist treat
     * 26 as movies and any other value as series, and onOptionSelected treats 15, 12 and 14 as
     * their own screens and every other value as the serie details screen. For those reads a wrong
     * kind changes the table or screen used rather than failing.
     */
    @JvmField
    val kind: Int

    // The database for the DAO kinds; the primary Uri for the chooser.
    @JvmField
    var database: Any? = null

    // The chooser's search text.
    @JvmField
    var dataSource: Any? = null

    // The chooser's screen.
    @JvmField
    var owner: Any? = null

    // The chooser's fallback Uri.
    @JvmField
    var helper: Any? = null

    // Writers of the DAO kinds, made in the constructor.
    private var insertAdapter: EntityInsertionAdapter<*>? = null
    /**
     * Filled for kinds 27 and 28 only. updateRecording and updateMapping reach it through
     * updateOf, whose cast throws while the field is still null, so on any other kind those calls
     * fail before any SQL runs.
     */
    private var updateAdapter: EntityDeletionOrUpdateAdapter<*>? = null
    /**
     * Filled for kind 28 only; deleteRecording is its sole reader and casts it inline.
     */
    private var deleteAdapter: EntityDeletionOrUpdateAdapter<*>? = null
    /**
     * Filled for kinds 24, 25 and 27. Each one pairs an insertion adapter with an update adapter:
     * Room's upsertion adapter first tries the insert and, when that fails on a uniqueness
     * conflict, updates the existing row with the same entity instead.
     */
    private var upsertAdapter: EntityUpsertionAdapter<*>? = null
    /**
     * Filled for kinds 24, 25, 26 and 29. Callers bind it by hand through execute or saveProgress,
     * so the number, types and order of the arguments they pass must match this kind's statement
     * exactly; nothing here checks the count.
     */
    private var removeStatement: SharedSQLiteStatement? = null
    /**
     * Filled by every branch of the database constructor except 28, the else branch included. Only
     * the delete-by-user and delete-by-playlist methods read it, all through execute.
     */
    private var deleteStatement: SharedSQLiteStatement? = null

    /**
     * The DAO kinds. Their writers are the app's shared Room adapters and statements, picked by
     * number: EntityInsertAdapter (inserts), EntityWriteAdapter (updates and deletes),
     * EpgAndGroupSql, FavoritesReminderSql and SqlStatementProvider (shared statements).
     */
    constructor(database: AppDatabase_Impl, kind: Int) {
        // kind is a val, so each constructor assigns it exactly once, before anything else can
        // read it.
        this.kind = kind
        // Stored in the untyped field that the chooser constructor reuses for a Uri; the db getter
        // and the local casts in each reader turn it back into AppDatabase_Impl whenever a query
        // runs.
        this.database = database
        // The numbers passed to EntityInsertAdapter, EntityWriteAdapter and the statement classes
        // select one shared Room writer each and are independent of kind: kind 24, for instance,
        // uses insert adapter 13 and write adapter 11.
        when (kind) {
            24 -> {
                // upsertProgress for episodes casts this adapter to
                // EntityUpsertionAdapter<EpisodeProgressEntity>, so both adapters picked here must
                // read and bind that entity; an adapter for another entity would only fail once
                // the upsert runs.
                upsertAdapter = EntityUpsertionAdapter<Any>(EntityInsertAdapter(database, 13), EntityWriteAdapter(database, 11))
                // Soft-deletes one episode's progress, stamped with the given time.
                removeStatement = EpgAndGroupSql(database, 12)
                // Soft-deletes the progress of a user in a playlist.
                deleteStatement = EpgAndGroupSql(database, 14)
            }
            // Film progress: the same layout as kind 24, an upsertion adapter plus a remove and a
            // delete statement, each taken from its own number.
            25 -> {
                upsertAdapter = EntityUpsertionAdapter<Any>(EntityInsertAdapter(database, 14), EntityWriteAdapter(database, 12))
                // Bound by deleteProgress with three longs: userId, playlistId and the film id, in
                // that order.
                removeStatement = EpgAndGroupSql(database, 17)
                // Bound by deleteForSerie with userId then playlistId; on this kind that call runs
                // the film progress statement.
                deleteStatement = EpgAndGroupSql(database, 19)
            }
            // Movie favourites have a plain insertion adapter and no upsert, so insertFavorite
            // follows whatever conflict rule that adapter declares when the same favourite is
            // added twice.
            26 -> {
                insertAdapter = EntityInsertAdapter(database, 19)
                // A removal is kept as a deleted, dirty row so that the sync pushes it.
                removeStatement = FavoritesReminderSql(database, 2)
                // Bound by deleteForUser with userId then playlistId.
                deleteStatement = FavoritesReminderSql(database, 3)
            }
            // Playlist sync mapping keeps its update adapter in two places, updateAdapter for
            // updateMapping and inside the upsertion adapter as its fallback, so both paths write
            // the row through the same adapter instance.
            27 -> {
                val insert = EntityInsertAdapter(database, 23)
                val update = EntityWriteAdapter(database, 22)
                updateAdapter = update
                upsertAdapter = EntityUpsertionAdapter<Any>(insert, update)
                // Read by deleteForPlaylist and deleteByPlaylistId, which both bind a single long.
                deleteStatement = FavoritesReminderSql(database, 14)
            }
            // Recordings are the only kind with a separate delete adapter and no statements; all
            // their writes go through adapters.
            28 -> {
                insertAdapter = EntityInsertAdapter(database, 24)
                updateAdapter = EntityWriteAdapter(database, 24)
                // Write adapter 23 for deletes, separate from write adapter 24 used for updates,
                // so updateRecording and deleteRecording never share an adapter.
                deleteAdapter = EntityWriteAdapter(database, 23)
            }
            // Serie favourites: the same set of writers as kind 26, an insertion adapter and two
            // statements, taken from the serie numbers.
            29 -> {
                insertAdapter = EntityInsertAdapter(database, 27)
                removeStatement = FavoritesReminderSql(database, 23)
                deleteStatement = FavoritesReminderSql(database, 24)
            }
            else -> {
                // Only the delete statement is set, so a guide instance can run deleteForPlaylist
                // or deleteByPlaylistId through execute; deleteByChannel and deleteOldPrograms
                // compile their own statements, and every insert, update or upsert method throws
                // on this kind because its adapter is null.
                deleteStatement = SqlStatementProvider(database, 13)
            }
        }
    }

    /**
     * The "open with" chooser: [owner] shows the result, the player is tried with [uri], then with
     * [otherUri], then asked to search [text].
     */
    constructor(owner: Any?, uri: Uri?, otherUri: Uri?, text: String?, kind: Int) {
        // Only the chooser fields are set; all writers stay null and database holds a Uri, so any
        // DAO method called on this instance throws, either on a null writer or on the cast of
        // database.
        this.kind = kind
        this.owner = owner
        // The primary Uri goes into the field named database; onOptionSelected casts it back to
        // Uri and hands it to the player first.
        this.database = uri
        // May be null; onOptionSelected then skips the fallback attempt.
        this.helper = otherUri
        // May be null; the search attempt is skipped then, and kinds 12 and 15 also skip an empty
        // text.
        this.dataSource = text
    }

    /**
     * The cast runs on each access, so a chooser instance throws ClassCastException here instead
     * of reaching the database.
     */
    private val db: RoomDatabase
        get() = database as AppDatabase_Impl

    /** Runs [block] in a transaction of the database. */
    private inline fun <T> inTransaction(block: () -> T): T {
        // Fetched once so that the assertion, begin, success and end all act on the same database
        // object.
        val db = this.db
        // Room forbids a blocking transaction from inside a suspending one; this throws in that
        // case before beginTransaction runs.
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        // Everything between begin and the finally belongs to one transaction, so the writes of
        // block commit or roll back together.
        try {
            val result = block()
            // Reached only when block returned normally; if it threw, this line is skipped and
            // endTransaction rolls the work back.
            db.setTransactionSuccessful()
            return result
        } finally {
            // Runs on every path out of the try, so the transaction is never left open, whether
            // block committed or threw.
            db.endTransaction()
        }
    }

    /** Runs a shared statement with the given long arguments. */
    private fun execute(statement: SharedSQLiteStatement?, vararg args: Long) {
        // A null statement means this instance's kind has no such writer; the message carries the
        // kind so the wrong instance is easy to spot.
        val shared = statement ?: throw IllegalStateException("no statement for kind $kind")
        // acquire returns the shared compiled statement, or a fresh one when the shared one is
        // busy; whichever it is must go back through release so the next caller can reuse it.
        val stmt = shared.acquire()
        // Arguments bind from index 1 in the order given: execute(s, 7L, 3L) puts 7 in the first ?
        // and 3 in the second. Strings and nulls cannot be bound through this path.
        args.forEachIndexed { i, value -> stmt.bindLong(i + 1, value) }
        try {
            // The update count from executeUpdateDelete is dropped, so callers cannot tell whether
            // any row matched.
            inTransaction { stmt.executeUpdateDelete() }
        } finally {
            // Runs after the transaction has ended, whether the statement succeeded or threw.
            shared.release(stmt)
        }
    }

    /**
     * An unchecked cast to a non-null type: a null field throws here, while a wrong entity type
     * passes and only fails once the adapter tries to bind the entity.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> insertOf(): EntityInsertionAdapter<T> = insertAdapter as EntityInsertionAdapter<T>

    /**
     * Same pattern for the update adapter; only kinds 27 and 28 have one.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> updateOf(): EntityDeletionOrUpdateAdapter<T> = updateAdapter as EntityDeletionOrUpdateAdapter<T>

    /**
     * Same pattern for the upsertion adapter of kinds 24, 25 and 27.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> upsertOf(): EntityUpsertionAdapter<T> = upsertAdapter as EntityUpsertionAdapter<T>

    /**
     * Kind 28 only. insertAndReturnId gives the new row id, which makes this the only write here
     * whose result reaches the caller.
     */
    override fun insertRecording(recording: RecordingEntity): Long =
        inTransaction { insertOf<RecordingEntity>().insertAndReturnId(recording) }

    /**
     * Kind 28's update adapter matches the stored row by the entity's key and rewrites its
     * columns; an entity whose key matches no row changes nothing and raises no error.
     */
    override fun updateRecording(recording: RecordingEntity) {
        inTransaction { updateOf<RecordingEntity>().handle(recording) }
    }

    override fun deleteRecording(recording: RecordingEntity) {
        // The only reader of deleteAdapter, so its cast sits here; on any kind but 28 the field is
        // null and the cast throws.
        @Suppress("UNCHECKED_CAST")
        val adapter = deleteAdapter as EntityDeletionOrUpdateAdapter<RecordingEntity>
        // handle runs the delete adapter's statement keyed on the recording; a recording already
        // gone deletes nothing.
        inTransaction { adapter.handle(recording) }
    }

    /**
     * Kind 27 only. A mapping whose key is new is inserted; one that collides with an existing row
     * on a unique key is updated in place.
     */
    override fun upsertMapping(mapping: PlaylistSyncMappingEntity) {
        inTransaction { upsertOf<PlaylistSyncMappingEntity>().upsert(mapping) }
    }

    /**
     * Rewrites an existing mapping only; a mapping that is not stored yet is left unsaved without
     * any error.
     */
    override fun updateMapping(mapping: PlaylistSyncMappingEntity) {
        inTransaction { updateOf<PlaylistSyncMappingEntity>().handle(mapping) }
    }

    /** Writes through the upsert adapter; a mapping with no row is inserted. */
    fun saveMapping(entity: PlaylistSyncMappingEntity) {
        upsertMapping(entity)
    }

    /**
     * Binds one long into this kind's deleteStatement; on kind 27 that is the mapping delete, on
     * the guide kind the SqlStatementProvider statement.
     */
    override fun deleteForPlaylist(remotePlaylistId: Long) {
        execute(deleteStatement, remotePlaylistId)
    }

    /**
     * Same body as deleteForPlaylist: both pass one long to deleteStatement, so which rows
     * disappear is decided by the statement the kind chose, not by this method.
     */
    override fun deleteByPlaylistId(playlistId: Long) {
        execute(deleteStatement, playlistId)
    }

    /**
     * Kind 25 only. Upserting the same film key twice leaves one row holding the second call's
     * values.
     */
    override fun upsertProgress(progress: FilmProgressEntity) {
        inTransaction { upsertOf<FilmProgressEntity>().upsert(progress) }
    }

    /**
     * Kind 24 only. Kotlin picks between the two upsertProgress overloads by argument type at
     * compile time, so the instance's kind must match the entity passed.
     */
    override fun upsertProgress(progress: EpisodeProgressEntity) {
        inTransaction { upsertOf<EpisodeProgressEntity>().upsert(progress) }
    }

    /** Bind order is userId, playlistId and then filmId, as in the statement. */
    override fun deleteProgress(itemId: Int, userId: Long, playlistId: Long) {
        // Lines up with kind 25's three-long statement; kind 24's removeStatement takes a
        // timestamp first and a string last, and saveProgress binds it for that kind. Example:
        // film 42 of user 5 in playlist 9 binds 5, 9 and 42.
        execute(removeStatement, userId, playlistId, itemId.toLong())
    }

    /** Removes the progress of a user in a playlist (episodes: kept as deleted, dirty rows). */
    override fun deleteForSerie(userId: Long, playlistId: Long) {
        // Runs whichever delete statement the kind set; with userId 5 and playlistId 9 it binds 5
        // then 9.
        execute(deleteStatement, userId, playlistId)
    }

    /**
     * Kind 26 only, in its own transaction.
     */
    override fun insertFavorite(favorite: MovieFavoriteEntity) {
        inTransaction { insertOf<MovieFavoriteEntity>().insert(favorite) }
    }

    /**
     * Kind 29 only; shares its name with the movie overload and is selected by argument type.
     */
    override fun insertFavorite(favorite: SerieFavoriteEntity) {
        inTransaction { insertOf<SerieFavoriteEntity>().insert(favorite) }
    }

    /** The binding order userId, playlistId, item id matches the statement's placeholders. */
    override fun removeFavorite(itemId: Int, userId: Long, playlistId: Long) {
        // Works on kinds 26 and 29, whose removeStatement takes three longs; on kind 27 or 28
        // removeStatement is null and execute throws. The Int item id is widened to a long for the
        // third slot.
        execute(removeStatement, userId, playlistId, itemId.toLong())
    }

    /**
     * Binds userId then playlistId to deleteStatement; which rows are affected is decided by the
     * statement of the kind in use.
     */
    override fun deleteForUser(userId: Long, playlistId: Long) {
        execute(deleteStatement, userId, playlistId)
    }

    /**
     * The chooser's dismissal needs no cleanup here; the empty body only satisfies
     * PlayerOptionListener.
     */
    override fun onDismissRequested() {
    }

    /**
     * Clears the saved progress of one episode when its series history is cleared: the row is
     * kept as a deleted, dirty row stamped [updatedAt], so that the sync pushes the removal.
     */
    override fun saveProgress(userId: Long, playlistId: Long, updatedAt: Long, episodeId: String) {
        // Same acquire, bind and release pattern as execute, written out because the episode id is
        // a string, which execute cannot bind.
        val shared = removeStatement ?: throw IllegalStateException("no statement for kind $kind")
        // Taken before the try, so release in finally always has a statement to return.
        val stmt = shared.acquire()
        // Placeholder order for this statement is updatedAt, userId, playlistId, episodeId;
        // swapping the first two would stamp the user id as the deletion time.
        stmt.bindLong(1, updatedAt)
        stmt.bindLong(2, userId)
        stmt.bindLong(3, playlistId)
        stmt.bindString(4, episodeId)
        try {
            // Runs in its own transaction; the count of affected rows is discarded as in execute.
            inTransaction { stmt.executeUpdateDelete() }
        } finally {
            shared.release(stmt)
        }
    }

    /** The number of guide programmes stored for the playlist. */
    override fun countByPlaylist(pid: Long): Int = countEntries(pid)

    /** Counts the guide programmes of the playlist [playlistId]; [userId] does not narrow it. */
    override fun countProgramsInRange(userId: Long, playlistId: Long): Int = countEntries(playlistId)

    /**
     * Compiles a fresh statement per call instead of using a shared one, and closes it in finally.
     */
    override fun deleteByChannel(playlistId: Long, name: String) {
        // Removes every programme of one channel in the playlist; the channel must match exactly,
        // with no trimming or case folding as in the search joins.
        val stmt = db.compileStatement("DELETE FROM epg WHERE playlistId = ? AND channel = ?")
        stmt.bindLong(1, playlistId)
        stmt.bindString(2, name)
        try {
            // The delete commits as one transaction; an exception rolls it back before the
            // statement is closed.
            inTransaction { stmt.executeUpdateDelete() }
        } finally {
            stmt.close()
        }
    }

    /** The programmes of a channel that start between [start] (included) and [end] (excluded). */
    override fun findByChannelAndRange(playlistId: Long, name: String, start: String, end: String): ArrayList<EPGEntity> {
        // start is compared as text, so the range only works when every stored start uses one
        // fixed-width, sortable format shared by the bounds passed in.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start >= ? AND start < ? ORDER BY start ASC", 4)
        query.bindLong(1, playlistId)
        query.bindString(2, name)
        query.bindString(3, start)
        query.bindString(4, end)
        // readEpgList runs the query, maps each row through readEpg and releases the query
        // afterwards.
        return readEpgList(query)
    }

    /** Title search over every group; the group ids are given as text. */
    override fun searchPrograms(userId: Long, playlistId: Long, groupIds: List<String>, q: String, offset: Int, limit: Int): ArrayList<EPGEntity> =
        searchProgramsAll(userId, playlistId, groupIds.mapNotNull { it.toLongOrNull() }, q, offset, limit)

    /**
     * A remote uuid should identify one mapping; if several rows share it, LIMIT 1 without ORDER
     * BY returns whichever row SQLite reads first.
     */
    override fun findByKey(remoteUuid: String): PlaylistSyncMappingEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_sync_mapping WHERE remotePlaylistUuid = ? LIMIT 1", 1)
        query.bindString(1, remoteUuid)
        // readSyncMappings releases the query; firstOrNull turns an empty result into null.
        return readSyncMappings(query).firstOrNull()
    }

    /**
     * All mappings of a local playlist, in SQLite's natural order, mapped and released by
     * readSyncMappings.
     */
    override fun listForPlaylist(playlistId: Long): ArrayList<PlaylistSyncMappingEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_sync_mapping WHERE playlistId = ?", 1)
        query.bindLong(1, playlistId)
        return readSyncMappings(query)
    }

    /** The planned recordings, the soonest first. */
    override fun listScheduled(): ArrayList<RecordingEntity> =
        ArrayList(listPending().filter { it.status == "PLANNED" }.sortedBy { it.effectiveStartUtcMillis })

    /** The next planned recording, or null. */
    override fun findNext(): RecordingEntity? = listScheduled().firstOrNull()

    /** The movie favourites of a playlist that are not deleted, the latest first. */
    override fun listRecent2(playlistId: Long, userId: Long): ArrayList<MovieFavoriteEntity> =
        ArrayList(listByPlaylist(userId, playlistId).filterIsInstance<MovieFavoriteEntity>()
            .filter { !it.isDeleted }.sortedByDescending { it.addedDate })

    /** The serie favourites of a playlist that are not deleted. */
    override fun listForPlaylist(playlistId: Long, userId: Long): ArrayList<SerieFavoriteEntity> =
        ArrayList(listByPlaylist(userId, playlistId).filterIsInstance<SerieFavoriteEntity>().filter { !it.isDeleted })

    /**
     * Shared reader for guide rows: readEpg tolerates missing columns, so the SELECT given may
     * name any subset of the epg columns.
     */
    private fun readEpgList(query: RoomSQLiteQuery): ArrayList<EPGEntity> {
        val db = this.db
        // Throws when called from inside a suspending Room transaction, as every read in this
        // class does.
        db.assertNotSuspendingTransaction()
        // false asks Room not to copy the cursor into memory first; null means no cancellation
        // signal.
        val cursor = dbQuery(db, query, false, null)
        try {
            // cursor.count only sizes the list; an empty result gives an empty list, never null.
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) result.add(readEpg(cursor))
            return result
        } finally {
            // Closed before the query is released, the same order every reader here uses.
            cursor.close()
            // Returns the query to Room's pool, where another call may reuse it; it must not be
            // touched after this.
            query.release()
        }
    }

    /**
     * Shared mapper for playlist_sync_mapping rows, used by findByKey, listForPlaylist and
     * getMappingsForUser; findByPlaylist maps the same columns on its own.
     */
    private fun readSyncMappings(query: RoomSQLiteQuery): ArrayList<PlaylistSyncMappingEntity> {
        val db = this.db
        db.assertNotSuspendingTransaction()
        val cursor = dbQuery(db, query, false, null)
        try {
            // Pre-sized by the row count; an empty result gives an empty list.
            val result = ArrayList<PlaylistSyncMappingEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val mapping = PlaylistSyncMappingEntity()
                // getColumnIndexOrThrow fails with IllegalArgumentException when a column is
                // missing, so the query passed in must select all five mapping columns.
                mapping.playlistId = cursor.getLong(getColumnIndexOrThrow(cursor, "playlistId"))
                // Read without a null check; a NULL uuid arrives as null in the entity.
                mapping.remotePlaylistUuid = cursor.getString(getColumnIndexOrThrow(cursor, "remotePlaylistUuid"))
                mapping.userId = cursor.getLong(getColumnIndexOrThrow(cursor, "userId"))
                val syncedAt = getColumnIndexOrThrow(cursor, "lastSyncedAt")
                // A NULL lastSyncedAt is passed as null to Converters.fromTimestamp rather than as
                // 0, so the entity can tell a never-synced mapping from a real time.
                mapping.lastSyncedAt = Converters.fromTimestamp(if (cursor.isNull(syncedAt)) null else cursor.getLong(syncedAt))
                // lastRevision is read as a plain long; a NULL there reads as 0.
                mapping.lastRevision = cursor.getLong(getColumnIndexOrThrow(cursor, "lastRevision"))
                result.add(mapping)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    // Tries the primary URI, then the fallback URI, then an in-app search; shows a toast if none works.
    override fun onOptionSelected(resolveInfo: ResolveInfo) {
        // Set by whichever attempt first launches the player; each later step runs only while it
        // is still false.
        var onOptionSelected = false
        // Kind 15 is the fragment screen; a fragment can be detached, which is why its toast waits
        // for an isAdded check below.
        if (this.kind == 15) {
            // Cast per call; an owner of another type throws ClassCastException here.
            val owner = this.owner as ZalriRixFragment
            // The primary Uri may be null; launchWithResolveInfo receives it unchanged, and its
            // boolean alone decides whether the fallback runs.
            onOptionSelected = AppUtils.launchWithResolveInfo(owner.requireActivity(), resolveInfo, this.database as Uri?)
            if (!onOptionSelected) {
                // A null fallback skips the second attempt entirely.
                val fallbackUri = this.helper as Uri?
                if (fallbackUri != null) {
                    onOptionSelected = AppUtils.launchWithResolveInfo(owner.requireActivity(), resolveInfo, fallbackUri)
                }
            }
            // Reached only when both Uri attempts failed or were skipped.
            if (!onOptionSelected) {
                // TextUtils.isEmpty below rejects both null and "", so a search text made only of
                // spaces still goes through.
                val searchQuery = this.dataSource as String?
                if (!TextUtils.isEmpty(searchQuery)) {
                    // Without activity info there is no package to search in, so the search step
                    // is skipped.
                    val activityInfo = resolveInfo.activityInfo
                    if (activityInfo != null) {
                        // The chosen player's package name and the text go to the fragment; its
                        // boolean counts as the launch result.
                        onOptionSelected = owner.trySearchInApp(activityInfo.packageName, searchQuery)
                    }
                }
            }
            // Returns without a toast when something launched, and also when the fragment is no
            // longer added, since requireContext would then throw.
            if (onOptionSelected || !owner.isAdded) return
            // The toast is built from the fragment's context and string resource; 0 is passed
            // unchanged as makeCustomToast's third argument.
            AppUtils.makeCustomToast(owner.requireContext(), owner.getString(R.string.toast_video_player_not_available), 0).show()
        } else {
            // Kind 12 is ContentMoreInfoActivity: the same three attempts, with the activity
            // itself as the context and no attach check before the toast.
            if (this.kind == 12) {
                // The primary Uri may be null here too.
                val primaryUri = this.database as Uri?
                val owner = this.owner as ContentMoreInfoActivity
                // The activity is passed directly as the context to launch from.
                onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, primaryUri)
                if (!onOptionSelected) {
                    // A null fallback again skips the second attempt.
                    val fallbackUri = this.helper as Uri?
                    if (fallbackUri != null) {
                        onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, fallbackUri)
                    }
                }
                if (!onOptionSelected) {
                    // Null and "" both skip the search, as on kind 15.
                    val searchQuery = this.dataSource as String?
                    if (!TextUtils.isEmpty(searchQuery)) {
                        val activityInfo2 = resolveInfo.activityInfo
                        // No activity info means no package, so the search is skipped.
                        if (activityInfo2 != null) {
                            // isEmpty has already excluded null, so the String cast cannot fail
                            // here.
                            onOptionSelected = owner.launchSearchIntent(
                                activityInfo2.packageName,
                                searchQuery as String,
                            )
                        }
                    }
                }
                // A launch from any of the three steps ends here without a toast.
                if (onOptionSelected) return
                AppUtils.makeCustomToast(owner, owner.getString(R.string.toast_video_player_not_available), 0).show()
            } else {
                // Kind 14 is FilmDetailsActivity. Unlike kinds 12 and 15, its search step tests
                // only for null, so an empty text still reaches tryOpenSearch.
                if (this.kind == 14) {
                    val primaryUri = this.database as Uri?
                    val owner = this.owner as FilmDetailsActivity
                    // First attempt with the primary Uri, which may be null.
                    onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, primaryUri)
                    if (!onOptionSelected) {
                        val fallbackUri = this.helper as Uri?
                        if (fallbackUri != null) {
                            onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, fallbackUri)
                        }
                    }
                    if (!onOptionSelected) {
                        // Only null skips the search here; "" is passed through.
                        val searchQuery = this.dataSource as String?
                        if (searchQuery != null) {
                            val activityInfo3 = resolveInfo.activityInfo
                            if (activityInfo3 != null) {
                                // tryOpenSearch gets the player's package and the text; its result
                                // counts as the launch.
                                onOptionSelected = owner.tryOpenSearch(activityInfo3.packageName, searchQuery)
                            }
                        }
                    }
                    if (onOptionSelected) return
                    AppUtils.makeCustomToast(owner, owner.getString(R.string.toast_video_player_not_available), 0).show()
                    // Explicit return so the serie details path below does not also run.
                    return
                }
                // Every kind other than 15, 12 and 14 lands here and casts owner to
                // SerieDetailsActivity; an owner of another type throws ClassCastException.
                val primaryUri = this.database as Uri?
                val owner = this.owner as SerieDetailsActivity
                // Same first attempt with the primary Uri.
                onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, primaryUri)
                if (!onOptionSelected) {
                    val fallbackUri = this.helper as Uri?
                    if (fallbackUri != null) {
                        onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, fallbackUri)
                    }
                }
                if (!onOptionSelected) {
                    // As on kind 14, only null skips the search; an empty text still reaches
                    // launchSearchIntent.
                    val searchQuery = this.dataSource as String?
                    if (searchQuery != null) {
                        val activityInfo4 = resolveInfo.activityInfo
                        if (activityInfo4 != null) {
                            onOptionSelected = owner.launchSearchIntent(
                                activityInfo4.packageName, searchQuery,
                            )
                        }
                    }
                }
                if (onOptionSelected) return
                // Shown only after all three attempts failed; as on kinds 12 and 14, no attach
                // check precedes it.
                AppUtils.makeCustomToast(owner, owner.getString(R.string.toast_video_player_not_available), 0).show()
            }
        }
    }

    /**
     * Returns the serie favourite row even when it is soft-deleted, so callers can read isDeleted;
     * isFavorite and getFavoriteSerieIds are the lookups that skip deleted rows.
     */
    override fun findFavorite(serieId: Int, userId: Long, playlistId: Long): SerieFavoriteEntity? {
        // Key order in the WHERE is userId, playlistId, serieId, and the binds below follow that
        // order.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? LIMIT 1", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, serieId.toLong())
        // A local named like the field, holding the same database after the cast; it fails on a
        // chooser instance.
        val database: RoomDatabase = database as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        // Not copied into memory and without a cancellation signal, like every read here.
        val cursor = dbQuery(database, query, false, null)
        val entity: SerieFavoriteEntity?
        try {
            // All seven indexes are resolved before any row is read, so a missing column throws
            // even when no row matches.
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val serieIdIndex = getColumnIndexOrThrow(cursor, "serieId")
            val addedDateIndex = getColumnIndexOrThrow(cursor, "addedDate")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndexOrThrow(cursor, "isDeleted")
            val dirtyIndex = getColumnIndexOrThrow(cursor, "dirty")
            var result: SerieFavoriteEntity? = null
            // No row leaves result null, which the method returns as not found.
            if (cursor.moveToFirst()) {
                result = SerieFavoriteEntity()
                result.userId = cursor.getLong(userIdIndex)
                result.playlistId = cursor.getLong(playlistIdIndex)
                result.serieId = cursor.getInt(serieIdIndex)
                // A NULL addedDate is passed as null to Converters.fromTimestamp instead of being
                // read as 0.
                result.addedDate = Converters.fromTimestamp(
                    if (!cursor.isNull(addedDateIndex)) cursor.getLong(addedDateIndex) else null
                )
                result.updatedAt = cursor.getLong(updatedAtIndex)
                // SQLite stores booleans as integers; any non-zero value reads as true.
                result.isDeleted = cursor.getInt(isDeletedIndex) != 0
                result.dirty = cursor.getInt(dirtyIndex) != 0
            }
            // Assigned inside the try so that cursor and query are released before the value is
            // returned.
            entity = result
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * Movie counterpart of findFavorite with the same shape and the same treatment of soft-deleted
     * rows.
     */
    override fun findFavorite2(movieId: Int, userId: Long, playlistId: Long): MovieFavoriteEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? LIMIT 1", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, movieId.toLong())
        val database: RoomDatabase = database as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = dbQuery(database, query, false, null)
        val entity: MovieFavoriteEntity?
        try {
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val movieIdIndex = getColumnIndexOrThrow(cursor, "movieId")
            val addedDateIndex = getColumnIndexOrThrow(cursor, "addedDate")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val isDeletedIndex = getColumnIndexOrThrow(cursor, "isDeleted")
            val dirtyIndex = getColumnIndexOrThrow(cursor, "dirty")
            var result: MovieFavoriteEntity? = null
            if (cursor.moveToFirst()) {
                result = MovieFavoriteEntity()
                result.userId = cursor.getLong(userIdIndex)
                result.playlistId = cursor.getLong(playlistIdIndex)
                // movieId is held as an Int in the entity but bound as a long in the query.
                result.movieId = cursor.getInt(movieIdIndex)
                // Converters.fromTimestamp receives null for a NULL column, as in findFavorite.
                result.addedDate = Converters.fromTimestamp(
                    if (!cursor.isNull(addedDateIndex)) cursor.getLong(addedDateIndex) else null
                )
                result.updatedAt = cursor.getLong(updatedAtIndex)
                result.isDeleted = cursor.getInt(isDeletedIndex) != 0
                result.dirty = cursor.getInt(dirtyIndex) != 0
            }
            entity = result
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * Live favourites only: isDeleted = 0 filters out rows kept for sync. The ids come back in
     * SQLite's natural order.
     */
    override fun getFavoriteSerieIds(userId: Long, playlistId: Long): ArrayList<Int?> {
        val query = RoomSQLiteQuery.acquire("SELECT serieId FROM serie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = database as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = dbQuery(database, query, false, null)
        val list: ArrayList<Int?>
        try {
            // Pre-sized by the row count, so an empty result gives an empty list.
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                // Column 0 by position because the SELECT names a single column; a NULL serieId is
                // kept as a null entry rather than dropped.
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Pages through one playlist's guide by id: rows with id greater than afterId, ascending, at
     * most 1200 per call. Passing 0 first and then the rowId of the last record of each page reads
     * the whole guide page by page, until a page comes back empty.
     */
    override fun findInRange(
        playlistId: Long,
        afterId: Long
    ): ArrayList<CachedValueRecord> {
        // The SELECT lists five columns and the loop reads them by position, so the two must
        // change together.
        val statement = RoomSQLiteQuery.acquire("SELECT id, playlistId, title, `desc`, channel FROM epg WHERE playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?", 3)
        statement.bindLong(1, playlistId)
        statement.bindLong(2, afterId)
        // The page size is bound as a parameter rather than written into the SQL text.
        statement.bindLong(3, 1200)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = dbQuery(db, statement, false, null)
        try {
            val result = ArrayList<CachedValueRecord>(cursor.getCount())
            while (cursor.moveToNext()) {
                val record = CachedValueRecord()
                // Position 0 is id.
                record.rowId = cursor.getLong(0)
                // Position 1 is playlistId, which may be NULL; it is stored as is in lastModified.
                if (cursor.isNull(1)) {
                    record.lastModified = null
                } else {
                    record.lastModified = cursor.getLong(1)
                }
                // Positions 2, 3 and 4 are title, desc and channel, stored in key, value and
                // source.
                record.key = cursor.getString(2)
                record.value = cursor.getString(3)
                record.source = cursor.getString(4)
                result.add(record)
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Series the user has favourited in the playlist and not removed, newest favourite first; the
     * join requires the series row to share id, userId and playlistId with the favourite row, so a
     * favourite whose series row is missing is skipped.
     */
    override fun listRecent(
        userId: Long,
        playlistId: Long
    ): ArrayList<SerieEntity> {
        // s.* returns only series columns, so the favourite's addedDate orders the rows but is not
        // returned.
        val statement = RoomSQLiteQuery.acquire("SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? AND sf.isDeleted = 0 ORDER BY sf.addedDate DESC", 2)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = dbQuery(db, statement, false, null)
        try {
            // Every index is resolved by the series table's column name before the loop; a missing
            // column throws even when the list would be empty.
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val nomIndex = getColumnIndexOrThrow(cursor, "nom")
            // Several entity fields are filled from columns of other names, for instance cover
            // from urlStream and group from logoUrl, and the local index names do not always match
            // their column string either, so a change must follow the string, not the variable
            // name.
            val urlStreamIndex = getColumnIndexOrThrow(cursor, "urlStream")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val logoUrlIndex = getColumnIndexOrThrow(cursor, "logoUrl")
            val groupIndex = getColumnIndexOrThrow(cursor, "groupe")
            val descriptionIndex = getColumnIndexOrThrow(cursor, "description")
            val trailerIndex = getColumnIndexOrThrow(cursor, "note")
            val idGroupeIndex = getColumnIndexOrThrow(cursor, "idGroupe")
            val episodeProgressIndex =
                getColumnIndexOrThrow(cursor, "episodeProgress")
            val episodeDurationIndex =
                getColumnIndexOrThrow(cursor, "episodeDuration")
            val saisonNIndex = getColumnIndexOrThrow(cursor, "tvgId")
            val episodeNIndex = getColumnIndexOrThrow(cursor, "qualite")
            val titreEpisodeIndex = getColumnIndexOrThrow(cursor, "isWatched")
            val genresIndex = getColumnIndexOrThrow(cursor, "backdropUrl")
            val dateSortieIndex = getColumnIndexOrThrow(cursor, "trailerUrl")
            val dureeEpisodeIndex = getColumnIndexOrThrow(cursor, "dateAjout")
            val acteursIndex = getColumnIndexOrThrow(cursor, "extension")
            val realisateurIndex = getColumnIndexOrThrow(cursor, "category_id")
            val languageIndex = getColumnIndexOrThrow(cursor, "group_order")
            val imdbIdIndex = getColumnIndexOrThrow(cursor, "tmdb_id")
            val backdropIndex = getColumnIndexOrThrow(cursor, "nomSerie")
            val firstAirYearIndex =
                getColumnIndexOrThrow(cursor, "saisonN")
            val lastAirYearIndex =
                getColumnIndexOrThrow(cursor, "episodeN")
            val studioIndex =
                getColumnIndexOrThrow(cursor, "titreEpisode")
            val networkIndex = getColumnIndexOrThrow(cursor, "genres")
            val countryIndex = getColumnIndexOrThrow(cursor, "dateSortie")
            val sortOrderIndex =
                getColumnIndexOrThrow(cursor, "dureeEpisode")
            val tagsIndex = getColumnIndexOrThrow(cursor, "acteurs")
            val realisateurColumnIndex = getColumnIndexOrThrow(cursor, "realisateur")
            val result = ArrayList<SerieEntity>(cursor.getCount())
            while (cursor.moveToNext()) {
                val entity = SerieEntity()
                entity.localId = cursor.getInt(idIndex)
                if (cursor.isNull(nomIndex)) {
                    entity.name = null
                } else {
                    entity.name = cursor.getString(nomIndex)
                }
                if (cursor.isNull(urlStreamIndex)) {
                    entity.cover = null
                } else {
                    entity.cover = cursor.getString(urlStreamIndex)
                }
                // userId and playlistId land in createdAt and updatedAt; read as longs, a NULL
                // would become 0.
                entity.createdAt = cursor.getLong(userIdIndex)
                entity.updatedAt = cursor.getLong(playlistIdIndex)
                if (cursor.isNull(groupIdIndex)) {
                    entity.lastWatched = null
                } else {
                    entity.lastWatched = cursor.getLong(groupIdIndex)
                }
                if (cursor.isNull(logoUrlIndex)) {
                    entity.group = null
                } else {
                    entity.group = cursor.getString(logoUrlIndex)
                }
                if (cursor.isNull(groupIndex)) {
                    entity.category = null
                } else {
                    entity.category = cursor.getString(groupIndex)
                }
                entity.providerId = if (cursor.isNull(descriptionIndex)) null else cursor.getString(descriptionIndex)
                entity.url = if (cursor.isNull(trailerIndex)) null else cursor.getString(trailerIndex)
                // Integer columns are read with getInt without a null check; a NULL yields 0.
                entity.seasonCount = cursor.getInt(idGroupeIndex)
                entity.accountId = cursor.getLong(episodeProgressIndex)
                entity.serverId = cursor.getLong(episodeDurationIndex)
                entity.genre = if (cursor.isNull(saisonNIndex)) null else cursor.getString(saisonNIndex)
                entity.year = if (cursor.isNull(episodeNIndex)) null else cursor.getString(episodeNIndex)
                // isWatched is stored as an integer; non-zero reads as true and fills isFavorite.
                entity.isFavorite = cursor.getInt(titreEpisodeIndex) != 0
                entity.originalTitle = if (cursor.isNull(genresIndex)) null else cursor.getString(genresIndex)
                entity.director = if (cursor.isNull(dateSortieIndex)) null else cursor.getString(dateSortieIndex)
                entity.rating = cursor.getInt(dureeEpisodeIndex)
                entity.cast = if (cursor.isNull(acteursIndex)) null else cursor.getString(acteursIndex)
                entity.plot = if (cursor.isNull(realisateurIndex)) null else cursor.getString(realisateurIndex)
                entity.episodeCount = cursor.getInt(languageIndex)
                // The imdb id is set through setImdbId, the only setter call in this mapping.
                entity.setImdbId(if (cursor.isNull(imdbIdIndex)) null else cursor.getString(imdbIdIndex))
                if (cursor.isNull(backdropIndex)) {
                    entity.backdrop = null
                } else {
                    entity.backdrop = cursor.getString(backdropIndex)
                }
                // saisonN and episodeN are read as Ints into firstAirYear and lastAirYear; NULL
                // gives 0.
                entity.firstAirYear = cursor.getInt(firstAirYearIndex)
                entity.lastAirYear = cursor.getInt(lastAirYearIndex)
                entity.studio = if (cursor.isNull(studioIndex)) null else cursor.getString(studioIndex)
                entity.network = if (cursor.isNull(networkIndex)) null else cursor.getString(networkIndex)
                entity.country = if (cursor.isNull(countryIndex)) null else cursor.getString(countryIndex)
                entity.sortOrder = cursor.getInt(sortOrderIndex)
                entity.tags = if (cursor.isNull(tagsIndex)) null else cursor.getString(tagsIndex)
                entity.language = if (cursor.isNull(realisateurColumnIndex)) null else cursor.getString(realisateurColumnIndex)
                result.add(entity)
            }
            // Returned from inside the try; the finally still closes the cursor and releases the
            // statement first.
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Runs any caller-built SupportSQLiteQuery and maps rows with readEpg, which tolerates missing
     * columns, so a query selecting only some epg columns still maps. The query is not released
     * here; the caller owns it.
     */
    override fun findByQuery(
        query: SupportSQLiteQuery
    ): ArrayList<EPGEntity> {
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // Not copied and without a cancellation signal, like the other reads.
        val cursor = dbQuery(db, query, false, null)
        try {
            val result = ArrayList<EPGEntity>(cursor.getCount())
            while (cursor.moveToNext()) {
                result.add(readEpg(cursor))
            }
            return result
        } finally {
            // Only the cursor is closed; there is no RoomSQLiteQuery of this method's own to
            // return to Room's pool.
            cursor.close()
        }
    }

    /** The recording that is starting or running now, if any. */
    fun findActiveRecording(): RecordingEntity? {
        // At most one row: among recordings marked STARTING or RECORDING, the one with the latest
        // startedAt, ties broken by the latest effective start. The statuses are literals in the
        // SQL, so nothing is bound and the argument count is 0.
        val statement = RoomSQLiteQuery.acquire("SELECT * FROM recordings WHERE status IN ('STARTING', 'RECORDING') ORDER BY startedAt DESC, effectiveStartUtcMillis DESC LIMIT 1", 0)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = dbQuery(db, statement, false, null)
        try {
            // Every recording column is resolved before reading; a missing column throws even when
            // no recording is active.
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val channelIdIndex = getColumnIndexOrThrow(cursor, "channelId")
            val channelTvgIdIndex =
                getColumnIndexOrThrow(cursor, "channelTvgId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val customGroupContextIndex =
                getColumnIndexOrThrow(cursor, "isCustomGroupContext")
            val channelNameIndex =
                getColumnIndexOrThrow(cursor, "channelName")
            val channelLogoUrlIndex =
                getColumnIndexOrThrow(cursor, "channelLogoUrl")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val descriptionIndex = getColumnIndexOrThrow(cursor, "description")
            val noteIndex = getColumnIndexOrThrow(cursor, "note")
            val programStartIndex =
                getColumnIndexOrThrow(cursor, "programStartUtcMillis")
            val programEndIndex =
                getColumnIndexOrThrow(cursor, "programEndUtcMillis")
            val startPaddingIndex =
                getColumnIndexOrThrow(cursor, "startPaddingMinutes")
            val endPaddingIndex =
                getColumnIndexOrThrow(cursor, "endPaddingMinutes")
            val effectiveStartIndex =
                getColumnIndexOrThrow(cursor, "effectiveStartUtcMillis")
            val effectiveEndIndex =
                getColumnIndexOrThrow(cursor, "effectiveEndUtcMillis")
            val epgProgramIdIndex =
                getColumnIndexOrThrow(cursor, "epgProgramId")
            val sourceUrlIndex =
                getColumnIndexOrThrow(cursor, "sourceUrl")
            val programIconUrlIndex =
                getColumnIndexOrThrow(cursor, "programIconUrl")
            val playbackUriIndex =
                getColumnIndexOrThrow(cursor, "playbackUri")
            val outputPathIndex =
                getColumnIndexOrThrow(cursor, "outputPath")
            val hlsIndex = getColumnIndexOrThrow(cursor, "isHls")
            val statusIndex = getColumnIndexOrThrow(cursor, "status")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val startedAtIndex = getColumnIndexOrThrow(cursor, "startedAt")
            val completedAtIndex =
                getColumnIndexOrThrow(cursor, "completedAt")
            val bytesRecordedIndex =
                getColumnIndexOrThrow(cursor, "bytesRecorded")
            val failureReasonIndex =
                getColumnIndexOrThrow(cursor, "failureReason")
            val result: RecordingEntity?
            if (cursor.moveToFirst()) {
                // A row exists, so this recording is returned; without one the method returns
                // null.
                val entity = RecordingEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                // channelId is read as an Int while groupId below is a long.
                entity.channelId = cursor.getInt(channelIdIndex)
                if (cursor.isNull(channelTvgIdIndex)) {
                    entity.channelTvgId = null
                } else {
                    entity.channelTvgId = cursor.getString(channelTvgIdIndex)
                }
                entity.groupId = cursor.getLong(groupIdIndex)
                // Stored as an integer; non-zero reads as true.
                entity.isCustomGroupContext = cursor.getInt(customGroupContextIndex) != 0
                if (cursor.isNull(channelNameIndex)) {
                    entity.channelName = null
                } else {
                    entity.channelName = cursor.getString(channelNameIndex)
                }
                if (cursor.isNull(channelLogoUrlIndex)) {
                    entity.channelLogoUrl = null
                } else {
                    entity.channelLogoUrl = cursor.getString(channelLogoUrlIndex)
                }
                if (cursor.isNull(titleIndex)) {
                    entity.title = null
                } else {
                    entity.title = cursor.getString(titleIndex)
                }
                if (cursor.isNull(descriptionIndex)) {
                    entity.description = null
                } else {
                    entity.description = cursor.getString(descriptionIndex)
                }
                if (cursor.isNull(noteIndex)) {
                    entity.note = null
                } else {
                    entity.note = cursor.getString(noteIndex)
                }
                // The time and padding columns are read without null checks; a NULL reads as 0.
                entity.programStartUtcMillis = cursor.getLong(programStartIndex)
                entity.programEndUtcMillis = cursor.getLong(programEndIndex)
                entity.startPaddingMinutes = cursor.getInt(startPaddingIndex)
                entity.endPaddingMinutes = cursor.getInt(endPaddingIndex)
                entity.effectiveStartUtcMillis = cursor.getLong(effectiveStartIndex)
                entity.effectiveEndUtcMillis = cursor.getLong(effectiveEndIndex)
                entity.epgProgramId = cursor.getLong(epgProgramIdIndex)
                if (cursor.isNull(sourceUrlIndex)) {
                    entity.sourceUrl = null
                } else {
                    entity.sourceUrl = cursor.getString(sourceUrlIndex)
                }
                if (cursor.isNull(programIconUrlIndex)) {
                    entity.programIconUrl = null
                } else {
                    entity.programIconUrl = cursor.getString(programIconUrlIndex)
                }
                if (cursor.isNull(playbackUriIndex)) {
                    entity.playbackUri = null
                } else {
                    entity.playbackUri = cursor.getString(playbackUriIndex)
                }
                if (cursor.isNull(outputPathIndex)) {
                    entity.outputPath = null
                } else {
                    entity.outputPath = cursor.getString(outputPathIndex)
                }
                entity.isHls = cursor.getInt(hlsIndex) != 0
                if (cursor.isNull(statusIndex)) {
                    entity.status = null
                } else {
                    entity.status = cursor.getString(statusIndex)
                }
                entity.createdAt = cursor.getLong(createdAtIndex)
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                // startedAt and completedAt are read as plain longs, so a NULL in either reads as
                // 0 rather than null.
                entity.startedAt = cursor.getLong(startedAtIndex)
                entity.completedAt = cursor.getLong(completedAtIndex)
                entity.bytesRecorded = cursor.getLong(bytesRecordedIndex)
                if (cursor.isNull(failureReasonIndex)) {
                    entity.failureReason = null
                } else {
                    entity.failureReason = cursor.getString(failureReasonIndex)
                }
                result = entity
            } else {
                // No recording is starting or recording.
                result = null
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Unsynced episode progress of a user in a playlist: rows with dirty = 1, soft-deleted ones
     * included, so removals come back alongside changes. No series filter applies, so every
     * episode of the playlist is covered.
     */
    override fun listForSerie(
        userId: Long,
        playlistId: Long,
    ): ArrayList<EpisodeProgressEntity> {
        val _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND dirty = 1"
        // Two placeholders: userId first, playlistId second.
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        // Not copied into memory, no cancellation signal.
        val _cursor = dbQuery(__db, _statement, false, null)
        try {
            // All ten column indexes are resolved before the loop.
            val _cursorIndexOfUserId = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfEpisodeId = getColumnIndexOrThrow(_cursor, "episodeId")
            val _cursorIndexOfProgress = getColumnIndexOrThrow(_cursor, "progress")
            val _cursorIndexOfDuration = getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfIsWatched = getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfLastWatchedDate = getColumnIndexOrThrow(_cursor, "lastWatchedDate")
            val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _cursorIndexOfIsDeleted = getColumnIndexOrThrow(_cursor, "isDeleted")
            val _cursorIndexOfDirty = getColumnIndexOrThrow(_cursor, "dirty")
            // Pre-sized by the row count.
            val _result = ArrayList<EpisodeProgressEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: EpisodeProgressEntity
                val _tmpUserId: Long
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                val _tmpEpisodeId: String?
                _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId)
                val _tmpProgress: Long
                _tmpProgress = _cursor.getLong(_cursorIndexOfProgress)
                val _tmpDuration: Long
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration)
                val _tmpIsWatched: Boolean
                val _tmp: Int
                // isWatched arrives as an integer; non-zero becomes true.
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _tmpIsWatched = _tmp != 0
                val _tmpLastWatchedDate: java.util.Date?
                val _tmp_1: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfLastWatchedDate)
                }
                // A NULL lastWatchedDate reaches AppUtils.toDate as null, not as 0.
                _tmpLastWatchedDate = AppUtils.toDate(_tmp_1)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                val _tmpIsDeleted: Boolean
                val _tmp_2: Int
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeleted)
                _tmpIsDeleted = _tmp_2 != 0
                val _tmpDirty: Boolean
                val _tmp_3: Int
                // Always reads as true, since the WHERE keeps only rows with dirty = 1.
                _tmp_3 = _cursor.getInt(_cursorIndexOfDirty)
                _tmpDirty = _tmp_3 != 0
                // The entity is built after every column is read, then filled field by field.
                _item = EpisodeProgressEntity()
                _item.userId = _tmpUserId
                _item.playlistId = _tmpPlaylistId
                _item.episodeId = _tmpEpisodeId
                _item.progress = _tmpProgress
                _item.duration = _tmpDuration
                _item.isWatched = _tmpIsWatched
                _item.lastWatchedDate = _tmpLastWatchedDate
                _item.updatedAt = _tmpUpdatedAt
                _item.isDeleted = _tmpIsDeleted
                _item.dirty = _tmpDirty
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Searches titles and descriptions of one playlist's programmes, keeping only those whose
     * channel is in the user's channel list for the playlist and is either ungrouped or in
     * groupIds; one row per title and channel, latest start first, paged by limit and offset.
     */
    override fun searchProgramsAll(
        userId: Long,
        playlistId: Long,
        groupIds: List<Long>,
        query: String,
        offset: Int,
        limit: Int,
    ): ArrayList<EPGEntity> {
        // The SQL is built in pieces because the number of group placeholders depends on groupIds.
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT e.* FROM epg e ")
        // The channel list is narrowed to the user and playlist inside the ON clause rather than
        // in the WHERE.
        _stringBuilder.append("INNER JOIN chaines_tv c ON c.userId = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND c.playlistId = ")
        _stringBuilder.append("?")
        // Channels match after trimming and lower-casing both sides, so ' Ch1 ' in the channel
        // list joins a programme on 'ch1'.
        _stringBuilder.append(" AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) ")
        _stringBuilder.append("WHERE e.playlistId = ")
        _stringBuilder.append("?")
        // title and desc share one OR, so a programme matching either is kept.
        _stringBuilder.append(" AND (e.title LIKE ")
        _stringBuilder.append("?")
        _stringBuilder.append(" OR e.`desc` LIKE ")
        _stringBuilder.append("?")
        // A channel with NULL groupId passes whatever groupIds holds; with an empty list IN ()
        // matches nothing, which SQLite allows.
        _stringBuilder.append(") AND (c.groupId IS NULL OR c.groupId IN (")
        val _inputSize = groupIds.size
        // One ? per group id, comma-separated; zero ids add nothing.
        appendPlaceholders(_stringBuilder, _inputSize)
        // GROUP BY title and channel collapses repeats of one show on one channel into a single
        // row; which repeat supplies the other columns is left to SQLite.
        _stringBuilder.append(")) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ")
        _stringBuilder.append("?")
        _stringBuilder.append(" OFFSET ")
        _stringBuilder.append("?")
        val _sql = _stringBuilder.toString()
        // userId, playlistId twice, the term twice, one per group id, then limit and offset: with
        // 3 ids that is 6 + 3 + 1 = 10 placeholders.
        val _argCount = 6 + _inputSize + 1
        val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex = 1
        // Fills c.userId in the join.
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        // c.playlistId here, then e.playlistId next: the same value bound twice.
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 4
        // The term is bound unchanged; callers add any % wildcards, e.g. '%news%' for a contains
        // match.
        _statement.bindString(_argIndex, query)
        _argIndex = 5
        _statement.bindString(_argIndex, query)
        // Group ids start at index 6, right after the second copy of the term.
        _argIndex = 6
        for (_item in groupIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex)
            } else {
                _statement.bindLong(_argIndex, _item)
            }
            _argIndex++
        }
        // Recomputed rather than taken from the loop counter: with 3 ids limit binds at 9 and
        // offset at 10.
        _argIndex = 6 + _inputSize
        _statement.bindLong(_argIndex, limit.toLong())
        _argIndex = 6 + _inputSize + 1
        _statement.bindLong(_argIndex, offset.toLong())
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        // Not copied, no cancellation signal.
        val _cursor = dbQuery(__db, _statement, false, null)
        try {
            // Full epg rows: every column is resolved by name before the loop.
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSourceId = getColumnIndexOrThrow(_cursor, "sourceId")
            val _cursorIndexOfChannel = getColumnIndexOrThrow(_cursor, "channel")
            val _cursorIndexOfDisplayName = getColumnIndexOrThrow(_cursor, "displayName")
            val _cursorIndexOfTitle = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfDesc = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfIcon = getColumnIndexOrThrow(_cursor, "icon")
            val _cursorIndexOfStart = getColumnIndexOrThrow(_cursor, "start")
            val _cursorIndexOfStop = getColumnIndexOrThrow(_cursor, "stop")
            val _cursorIndexOfIsEmpty = getColumnIndexOrThrow(_cursor, "isEmpty")
            val _cursorIndexOfDurationMinutes = getColumnIndexOrThrow(_cursor, "durationMinutes")
            val _cursorIndexOfStartPosition = getColumnIndexOrThrow(_cursor, "startPosition")
            // Pre-sized; empty results give an empty list.
            val _result = ArrayList<EPGEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item_1: EPGEntity
                val _tmpId: Long
                // id is read as a long without a null check.
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                val _tmpSourceId: Long?
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpSourceId = null
                } else {
                    _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId)
                }
                val _tmpChannel: String?
                _tmpChannel = _cursor.getString(_cursorIndexOfChannel)
                val _tmpDisplayName: String?
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName)
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpDesc: String?
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                val _tmpIcon: String?
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon)
                val _tmpStart: String?
                _tmpStart = _cursor.getString(_cursorIndexOfStart)
                val _tmpStop: String?
                _tmpStop = _cursor.getString(_cursorIndexOfStop)
                val _tmpIsEmpty: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsEmpty)
                _tmpIsEmpty = _tmp != 0
                val _tmpDurationMinutes: Int
                _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes)
                val _tmpStartPosition: Int
                _tmpStartPosition = _cursor.getInt(_cursorIndexOfStartPosition)
                // Built after all columns are read.
                _item_1 = EPGEntity()
                _item_1.id = _tmpId
                _item_1.playlistId = _tmpPlaylistId
                _item_1.sourceId = _tmpSourceId
                _item_1.channel = _tmpChannel
                _item_1.displayName = _tmpDisplayName
                _item_1.title = _tmpTitle
                _item_1.desc = _tmpDesc
                _item_1.icon = _tmpIcon
                _item_1.start = _tmpStart
                _item_1.startTime = _tmpStart // the search results read startTime, stopTime and description
                // A NULL desc becomes "" in description, while desc itself keeps the null.
                _item_1.description = _tmpDesc ?: ""
                // dbId repeats playlistId, null included.
                _item_1.dbId = _tmpPlaylistId
                _item_1.stop = _tmpStop
                // stop and stopTime carry the same value.
                _item_1.stopTime = _tmpStop
                _item_1.isEmpty = _tmpIsEmpty
                _item_1.durationMinutes = _tmpDurationMinutes
                _item_1.startPosition = _tmpStartPosition
                _result.add(_item_1)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Favourite films of a user in a playlist that are not soft-deleted, newest favourite first;
     * the film must share id, userId and playlistId with the favourite row, so favourites whose
     * film row is missing are skipped.
     */
    override fun listForPlaylist2(
        userId: Long,
        playlistId: Long,
    ): ArrayList<FilmEntity> {
        // f.* returns only film columns; the favourite's addedDate orders the rows but is not
        // returned.
        val _sql = "SELECT f.* FROM films f " +
            "INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId " +
            "WHERE mf.userId = ? AND mf.playlistId = ? AND mf.isDeleted = 0 ORDER BY mf.addedDate DESC"
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(__db, _statement, false, null)
        try {
            // The films table names columns in mixed styles (idGroupe, film_progress, tmdb_id);
            // each is looked up by its exact name and throws if absent.
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfIdGroupe = getColumnIndexOrThrow(_cursor, "idGroupe")
            val _cursorIndexOfNom = getColumnIndexOrThrow(_cursor, "nom")
            val _cursorIndexOfUrlStream = getColumnIndexOrThrow(_cursor, "urlStream")
            val _cursorIndexOfLogoUrl = getColumnIndexOrThrow(_cursor, "logoUrl")
            val _cursorIndexOfDescription = getColumnIndexOrThrow(_cursor, "description")
            val _cursorIndexOfNote = getColumnIndexOrThrow(_cursor, "note")
            val _cursorIndexOfGroupe = getColumnIndexOrThrow(_cursor, "groupe")
            val _cursorIndexOfCategoryId = getColumnIndexOrThrow(_cursor, "category_id")
            val _cursorIndexOfType = getColumnIndexOrThrow(_cursor, "type")
            val _cursorIndexOfTvgId = getColumnIndexOrThrow(_cursor, "tvgId")
            val _cursorIndexOfQualite = getColumnIndexOrThrow(_cursor, "qualite")
            val _cursorIndexOfLangue = getColumnIndexOrThrow(_cursor, "langue")
            val _cursorIndexOfAnnee = getColumnIndexOrThrow(_cursor, "annee")
            val _cursorIndexOfBackdropUrl = getColumnIndexOrThrow(_cursor, "backdropUrl")
            val _cursorIndexOfRealisateur = getColumnIndexOrThrow(_cursor, "realisateur")
            val _cursorIndexOfActeurs = getColumnIndexOrThrow(_cursor, "acteurs")
            val _cursorIndexOfGenres = getColumnIndexOrThrow(_cursor, "genres")
            val _cursorIndexOfDuree = getColumnIndexOrThrow(_cursor, "duree")
            val _cursorIndexOfDateSortie = getColumnIndexOrThrow(_cursor, "dateSortie")
            val _cursorIndexOfTrailerUrl = getColumnIndexOrThrow(_cursor, "trailerUrl")
            val _cursorIndexOfDateAjout = getColumnIndexOrThrow(_cursor, "dateAjout")
            val _cursorIndexOfExtension = getColumnIndexOrThrow(_cursor, "extension")
            // film_progress, film_duration and is_watched sit on the film row itself, separate
            // from the film_progress table read by the film findProgress.
            val _cursorIndexOfFilmProgress = getColumnIndexOrThrow(_cursor, "film_progress")
            val _cursorIndexOfFilmDuration = getColumnIndexOrThrow(_cursor, "film_duration")
            val _cursorIndexOfIsWatched = getColumnIndexOrThrow(_cursor, "is_watched")
            val _cursorIndexOfGroupOrder = getColumnIndexOrThrow(_cursor, "group_order")
            val _cursorIndexOfTmdbId = getColumnIndexOrThrow(_cursor, "tmdb_id")
            val _cursorIndexOfUserId = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfGroupId = getColumnIndexOrThrow(_cursor, "groupId")
            val _result = ArrayList<FilmEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: FilmEntity
                val _tmpId: Int
                // The film id is read as an Int.
                _tmpId = _cursor.getInt(_cursorIndexOfId)
                val _tmpIdGroupe: Int
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe)
                val _tmpNom: String?
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _tmpNom = null
                } else {
                    _tmpNom = _cursor.getString(_cursorIndexOfNom)
                }
                val _tmpUrlStream: String?
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _tmpUrlStream = null
                } else {
                    _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream)
                }
                val _tmpLogoUrl: String?
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _tmpLogoUrl = null
                } else {
                    _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                val _tmpDescription: String?
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                }
                val _tmpNote: String?
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote)
                }
                val _tmpGroupe: String?
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmpGroupe = null
                } else {
                    _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe)
                }
                val _tmpCategory_id: String?
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategory_id = null
                } else {
                    _tmpCategory_id = _cursor.getString(_cursorIndexOfCategoryId)
                }
                val _tmpType_code: String?
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType_code = null
                } else {
                    _tmpType_code = _cursor.getString(_cursorIndexOfType)
                }
                val _tmpTvgId: String?
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId)
                }
                val _tmpQualite: String?
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite)
                }
                val _tmpLangue: String?
                if (_cursor.isNull(_cursorIndexOfLangue)) {
                    _tmpLangue = null
                } else {
                    _tmpLangue = _cursor.getString(_cursorIndexOfLangue)
                }
                // annee is the one nullable integer here: NULL stays null instead of becoming 0.
                val _tmpAnnee: Int?
                if (_cursor.isNull(_cursorIndexOfAnnee)) {
                    _tmpAnnee = null
                } else {
                    _tmpAnnee = _cursor.getInt(_cursorIndexOfAnnee)
                }
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                val _tmpRealisateur: String?
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _tmpRealisateur = null
                } else {
                    _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur)
                }
                val _tmpActeurs: String?
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _tmpActeurs = null
                } else {
                    _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs)
                }
                val _tmpGenres: String?
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres)
                }
                val _tmpDuree: String?
                if (_cursor.isNull(_cursorIndexOfDuree)) {
                    _tmpDuree = null
                } else {
                    _tmpDuree = _cursor.getString(_cursorIndexOfDuree)
                }
                val _tmpDateSortie: String?
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _tmpDateSortie = null
                } else {
                    _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie)
                }
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                // dateAjout is read as a plain Int, so a NULL becomes 0.
                val _tmpDateAjout: Int
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout)
                val _tmpExtension: String?
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension)
                }
                val _tmpFilm_progress: Long
                // Progress and duration are plain longs; NULL reads as 0.
                _tmpFilm_progress = _cursor.getLong(_cursorIndexOfFilmProgress)
                val _tmpFilm_duration: Long
                _tmpFilm_duration = _cursor.getLong(_cursorIndexOfFilmDuration)
                val _tmpIs_watched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                // Non-zero is_watched reads as true.
                _tmpIs_watched = _tmp != 0
                val _tmpGroup_order: Int
                _tmpGroup_order = _cursor.getInt(_cursorIndexOfGroupOrder)
                val _tmpTmdb_id: String?
                if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                    _tmpTmdb_id = null
                } else {
                    _tmpTmdb_id = _cursor.getString(_cursorIndexOfTmdbId)
                }
                val _tmpUserId: Long
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                // groupId is nullable and kept as null when the column is NULL.
                val _tmpGroupId: Long?
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                // Built after every column is read; some fields are set through setters, others
                // through properties.
                _item = FilmEntity()
                _item.id = _tmpId
                _item.setIdGroupe(_tmpIdGroupe)
                _item.nom = _tmpNom
                _item.setUrlStream(_tmpUrlStream)
                _item.logoUrl = _tmpLogoUrl
                _item.description = _tmpDescription
                _item.setNote(_tmpNote)
                _item.setGroupTitle(_tmpGroupe)
                _item.setCategoryId(_tmpCategory_id)
                _item.setType(_tmpType_code)
                _item.tvgId = _tmpTvgId
                _item.setQualite(_tmpQualite)
                _item.setLangue(_tmpLangue)
                _item.annee = _tmpAnnee
                _item.backdropUrl = _tmpBackdropUrl
                _item.setRealisateur(_tmpRealisateur)
                _item.setActeurs(_tmpActeurs)
                _item.setGenres(_tmpGenres)
                _item.duree = _tmpDuree
                _item.setDateSortie(_tmpDateSortie)
                _item.setTrailerUrl(_tmpTrailerUrl)
                _item.setDateAjout(_tmpDateAjout)
                _item.extension = _tmpExtension
                _item.setFilmProgress(_tmpFilm_progress)
                _item.setFilmDuration(_tmpFilm_duration)
                _item.setWatched(_tmpIs_watched)
                _item.setGroupOrder(_tmpGroup_order)
                _item.setTmdbId(_tmpTmdb_id)
                _item.userId = _tmpUserId
                _item.playlistId = _tmpPlaylistId
                // The nullable groupId is copied as read.
                _item.groupId = _tmpGroupId
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /** The programmes airing at currentTime on the listed channels of one playlist (at most 50). */
    override fun getCurrentProgramsForChannelIdsFast(playlistId: Long, channelIds: List<String>, currentTime: String): List<EPGEntity> =
        findByChannelIds(playlistId, currentTime, channelIds)

    /**
     * Programmes airing at now on the listed channels: start <= now and stop > now, so one ending
     * exactly at now is excluded. At most 50 rows and no ORDER BY, so with more than 50 matches
     * some channels can be missing from the result.
     */
    override fun findByChannelIds(
        playlistId: Long,
        now: String,
        channelIds: List<String>,
    ): ArrayList<EPGEntity> {
        // Built in pieces because the IN list has one ? per channel.
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM epg ")
        _stringBuilder.append("WHERE playlistId = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND channel IN (")
        // An empty channel list makes IN (), which matches nothing, so the result is empty.
        val _inputSize = channelIds.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") AND start <= ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND stop > ")
        _stringBuilder.append("?")
        _stringBuilder.append(" ")
        _stringBuilder.append("LIMIT 50")
        val _sql = _stringBuilder.toString()
        // One playlist, one per channel, then now twice: with 4 channels, 7 placeholders.
        val _argCount = 3 + _inputSize
        val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        // Channel ids bind as exact strings from index 2; no trimming or case folding as in the
        // search join.
        for (_item in channelIds) {
            _statement.bindString(_argIndex, _item)
            _argIndex++
        }
        // Recomputed from the list size: with 4 channels now binds at 6 and 7.
        _argIndex = 2 + _inputSize
        _statement.bindString(_argIndex, now)
        _argIndex = 2 + _inputSize + 1
        _statement.bindString(_argIndex, now)
        val __db = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        // Not copied, no cancellation signal.
        val _cursor = dbQuery(__db, _statement, false, null)
        try {
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSourceId = getColumnIndexOrThrow(_cursor, "sourceId")
            val _cursorIndexOfChannel = getColumnIndexOrThrow(_cursor, "channel")
            val _cursorIndexOfDisplayName = getColumnIndexOrThrow(_cursor, "displayName")
            val _cursorIndexOfTitle = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfDesc = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfIcon = getColumnIndexOrThrow(_cursor, "icon")
            val _cursorIndexOfStart = getColumnIndexOrThrow(_cursor, "start")
            val _cursorIndexOfStop = getColumnIndexOrThrow(_cursor, "stop")
            val _cursorIndexOfIsEmpty = getColumnIndexOrThrow(_cursor, "isEmpty")
            val _cursorIndexOfDurationMinutes = getColumnIndexOrThrow(_cursor, "durationMinutes")
            val _cursorIndexOfStartPosition = getColumnIndexOrThrow(_cursor, "startPosition")
            // Pre-sized by row count.
            val _result = ArrayList<EPGEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item_1: EPGEntity
                val _tmpId: Long
                _tmpId = _cursor.getLong(_cursorIndexOfId)
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                val _tmpSourceId: Long?
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpSourceId = null
                } else {
                    _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId)
                }
                val _tmpChannel: String?
                _tmpChannel = _cursor.getString(_cursorIndexOfChannel)
                val _tmpDisplayName: String?
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName)
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpDesc: String?
                _tmpDesc = _cursor.getString(_cursorIndexOfDesc)
                val _tmpIcon: String?
                _tmpIcon = _cursor.getString(_cursorIndexOfIcon)
                val _tmpStart: String?
                _tmpStart = _cursor.getString(_cursorIndexOfStart)
                val _tmpStop: String?
                _tmpStop = _cursor.getString(_cursorIndexOfStop)
                val _tmpIsEmpty: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsEmpty)
                _tmpIsEmpty = _tmp != 0
                val _tmpDurationMinutes: Int
                _tmpDurationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes)
                val _tmpStartPosition: Int
                _tmpStartPosition = _cursor.getInt(_cursorIndexOfStartPosition)
                // Built after all columns are read.
                _item_1 = EPGEntity()
                _item_1.id = _tmpId
                _item_1.playlistId = _tmpPlaylistId
                _item_1.sourceId = _tmpSourceId
                _item_1.channel = _tmpChannel
                _item_1.displayName = _tmpDisplayName
                _item_1.title = _tmpTitle
                _item_1.desc = _tmpDesc
                _item_1.icon = _tmpIcon
                _item_1.imageUrl = _tmpIcon // the hub's cards read imageUrl and description
                // A NULL desc becomes "" in description; desc keeps the null.
                _item_1.description = _tmpDesc ?: ""
                _item_1.start = _tmpStart
                _item_1.startTime = _tmpStart // the panels read startTime and stopTime
                _item_1.stop = _tmpStop
                // stop and stopTime carry the same value.
                _item_1.stopTime = _tmpStop
                _item_1.isEmpty = _tmpIsEmpty
                _item_1.durationMinutes = _tmpDurationMinutes
                _item_1.startPosition = _tmpStartPosition
                _result.add(_item_1)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Looks up one programme by primary key and fills the alternate field names, rowId, dbId,
     * serverId, channelKey and so on; unlike readEpg it sets neither id, channel, start nor stop.
     */
    override fun findById2(id: Long): EPGEntity? {
        // LIMIT 1 on a primary key lookup; no row gives null.
        val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM epg WHERE id = ? LIMIT 1", 1)
        query.bindLong(1, id)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(db, query, false, null)
        val entity: EPGEntity?
        try {
            // Index names follow the entity field they feed, while the string is the column:
            // playlistId feeds dbId, sourceId feeds serverId.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(cursor, "id")
            val _columnIndexOfDbId: Int = getColumnIndexOrThrow(cursor, "playlistId")
            val _columnIndexOfServerId: Int = getColumnIndexOrThrow(cursor, "sourceId")
            val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(cursor, "channel")
            val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(cursor, "displayName")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(cursor, "title")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(cursor, "desc")
            val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(cursor, "icon")
            val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(cursor, "start")
            val _columnIndexOfStopTime: Int = getColumnIndexOrThrow(cursor, "stop")
            // isEmpty feeds reminderSet, durationMinutes feeds channelNumber and startPosition
            // feeds progressPercent.
            val _columnIndexOfReminderSet: Int = getColumnIndexOrThrow(cursor, "isEmpty")
            val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(cursor, "durationMinutes")
            val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(cursor, "startPosition")
            // moveToFirst false leaves the result null.
            if (cursor.moveToFirst()) {
                entity = EPGEntity()
                // id is read as a plain long into rowId.
                entity.rowId = cursor.getLong(_columnIndexOfId)
                if (cursor.isNull(_columnIndexOfDbId)) {
                    entity.dbId = null
                } else {
                    entity.dbId = cursor.getLong(_columnIndexOfDbId)
                }
                if (cursor.isNull(_columnIndexOfServerId)) {
                    entity.serverId = null
                } else {
                    entity.serverId = cursor.getLong(_columnIndexOfServerId)
                }
                // Text columns are read with getString, which returns null for NULL, so no null
                // checks are needed.
                entity.channelKey = cursor.getString(_columnIndexOfChannelKey)
                entity.channelName = cursor.getString(_columnIndexOfChannelName)
                entity.title = cursor.getString(_columnIndexOfTitle)
                entity.description = cursor.getString(_columnIndexOfDescription)
                entity.imageUrl = cursor.getString(_columnIndexOfImageUrl)
                entity.startTime = cursor.getString(_columnIndexOfStartTime)
                entity.stopTime = cursor.getString(_columnIndexOfStopTime)
                entity.reminderSet = cursor.getInt(_columnIndexOfReminderSet) != 0
                entity.channelNumber = cursor.getInt(_columnIndexOfChannelNumber)
                entity.progressPercent = cursor.getInt(_columnIndexOfProgressPercent)
            } else {
                entity = null
            }
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * The programme airing at nowIso on one channel: start <= nowIso and stop > nowIso, so one
     * stopping exactly at nowIso is excluded. When overlapping rows both cover the time, ORDER BY
     * start DESC returns the one that began last.
     */
    override fun findByChannelAndTimes(
        dbId: Long,
        channelKey: String,
        nowIso: String,
    ): EPGEntity? {
        val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start <= ? AND stop > ? ORDER BY start DESC LIMIT 1", 4)
        query.bindLong(1, dbId)
        query.bindString(2, channelKey)
        // nowIso fills both time bounds, binds 3 and 4.
        query.bindString(3, nowIso)
        query.bindString(4, nowIso)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(db, query, false, null)
        val entity: EPGEntity?
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(cursor, "id")
            val _columnIndexOfDbId: Int = getColumnIndexOrThrow(cursor, "playlistId")
            val _columnIndexOfServerId: Int = getColumnIndexOrThrow(cursor, "sourceId")
            val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(cursor, "channel")
            val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(cursor, "displayName")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(cursor, "title")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(cursor, "desc")
            val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(cursor, "icon")
            val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(cursor, "start")
            val _columnIndexOfStopTime: Int = getColumnIndexOrThrow(cursor, "stop")
            val _columnIndexOfReminderSet: Int = getColumnIndexOrThrow(cursor, "isEmpty")
            val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(cursor, "durationMinutes")
            val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(cursor, "startPosition")
            // No row means nothing airs at that time on that channel; null is returned.
            if (cursor.moveToFirst()) {
                entity = EPGEntity()
                entity.rowId = cursor.getLong(_columnIndexOfId)
                if (cursor.isNull(_columnIndexOfDbId)) {
                    entity.dbId = null
                } else {
                    entity.dbId = cursor.getLong(_columnIndexOfDbId)
                }
                if (cursor.isNull(_columnIndexOfServerId)) {
                    entity.serverId = null
                } else {
                    entity.serverId = cursor.getLong(_columnIndexOfServerId)
                }
                // Same alternate-name mapping as findById2.
                entity.channelKey = cursor.getString(_columnIndexOfChannelKey)
                entity.channelName = cursor.getString(_columnIndexOfChannelName)
                entity.title = cursor.getString(_columnIndexOfTitle)
                entity.description = cursor.getString(_columnIndexOfDescription)
                entity.imageUrl = cursor.getString(_columnIndexOfImageUrl)
                entity.startTime = cursor.getString(_columnIndexOfStartTime)
                entity.stopTime = cursor.getString(_columnIndexOfStopTime)
                entity.reminderSet = cursor.getInt(_columnIndexOfReminderSet) != 0
                entity.channelNumber = cursor.getInt(_columnIndexOfChannelNumber)
                entity.progressPercent = cursor.getInt(_columnIndexOfProgressPercent)
            } else {
                entity = null
            }
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * Title-or-description LIKE search of one playlist, one row per title and channel, newest
     * start first. endMs is bound as the LIMIT and startMs as the OFFSET, e.g. startMs 40 and
     * endMs 20 return rows 41 to 60.
     */
    override fun findWindowPage(
        startMs: Int,
        endMs: Int,
        dbId: Long,
        search: String,
    ): ArrayList<EPGEntity> {
        val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT e.* FROM epg e WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?", 5)
        query.bindLong(1, dbId)
        // The same search string fills both LIKE slots; any wildcards must already be in it.
        query.bindString(2, search)
        query.bindString(3, search)
        query.bindLong(4, endMs.toLong())
        query.bindLong(5, startMs.toLong())
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(db, query, false, null)
        val list: ArrayList<EPGEntity>
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(cursor, "id")
            val _columnIndexOfDbId: Int = getColumnIndexOrThrow(cursor, "playlistId")
            val _columnIndexOfServerId: Int = getColumnIndexOrThrow(cursor, "sourceId")
            val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(cursor, "channel")
            val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(cursor, "displayName")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(cursor, "title")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(cursor, "desc")
            val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(cursor, "icon")
            val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(cursor, "start")
            val _columnIndexOfStopTime: Int = getColumnIndexOrThrow(cursor, "stop")
            val _columnIndexOfReminderSet: Int = getColumnIndexOrThrow(cursor, "isEmpty")
            val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(cursor, "durationMinutes")
            val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(cursor, "startPosition")
            // Pre-sized by row count.
            list = ArrayList(cursor.count)
            // Each row maps to the alternate field names, as in findById2.
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                entity.rowId = cursor.getLong(_columnIndexOfId)
                if (cursor.isNull(_columnIndexOfDbId)) {
                    entity.dbId = null
                } else {
                    entity.dbId = cursor.getLong(_columnIndexOfDbId)
                }
                if (cursor.isNull(_columnIndexOfServerId)) {
                    entity.serverId = null
                } else {
                    entity.serverId = cursor.getLong(_columnIndexOfServerId)
                }
                entity.channelKey = cursor.getString(_columnIndexOfChannelKey)
                entity.channelName = cursor.getString(_columnIndexOfChannelName)
                entity.title = cursor.getString(_columnIndexOfTitle)
                entity.description = cursor.getString(_columnIndexOfDescription)
                entity.imageUrl = cursor.getString(_columnIndexOfImageUrl)
                entity.startTime = cursor.getString(_columnIndexOfStartTime)
                entity.stopTime = cursor.getString(_columnIndexOfStopTime)
                entity.reminderSet = cursor.getInt(_columnIndexOfReminderSet) != 0
                entity.channelNumber = cursor.getInt(_columnIndexOfChannelNumber)
                entity.progressPercent = cursor.getInt(_columnIndexOfProgressPercent)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Matches the search against desc only, with the same grouping, order and paging as
     * findWindowPage: endMs is the LIMIT and startMs the OFFSET.
     */
    override fun findWindowPageByTitle(
        startMs: Int,
        endMs: Int,
        dbId: Long,
        search: String,
    ): ArrayList<EPGEntity> {
        val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.`desc` LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?", 4)
        query.bindLong(1, dbId)
        // A single LIKE slot, so only four placeholders.
        query.bindString(2, search)
        query.bindLong(3, endMs.toLong())
        query.bindLong(4, startMs.toLong())
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(db, query, false, null)
        val list: ArrayList<EPGEntity>
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(cursor, "id")
            val _columnIndexOfDbId: Int = getColumnIndexOrThrow(cursor, "playlistId")
            val _columnIndexOfServerId: Int = getColumnIndexOrThrow(cursor, "sourceId")
            val _columnIndexOfChannelKey: Int = getColumnIndexOrThrow(cursor, "channel")
            val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(cursor, "displayName")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(cursor, "title")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(cursor, "desc")
            val _columnIndexOfImageUrl: Int = getColumnIndexOrThrow(cursor, "icon")
            val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(cursor, "start")
            val _columnIndexOfStopTime: Int = getColumnIndexOrThrow(cursor, "stop")
            val _columnIndexOfReminderSet: Int = getColumnIndexOrThrow(cursor, "isEmpty")
            val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(cursor, "durationMinutes")
            val _columnIndexOfProgressPercent: Int = getColumnIndexOrThrow(cursor, "startPosition")
            // Pre-sized by row count.
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                entity.rowId = cursor.getLong(_columnIndexOfId)
                if (cursor.isNull(_columnIndexOfDbId)) {
                    entity.dbId = null
                } else {
                    entity.dbId = cursor.getLong(_columnIndexOfDbId)
                }
                if (cursor.isNull(_columnIndexOfServerId)) {
                    entity.serverId = null
                } else {
                    entity.serverId = cursor.getLong(_columnIndexOfServerId)
                }
                entity.channelKey = cursor.getString(_columnIndexOfChannelKey)
                entity.channelName = cursor.getString(_columnIndexOfChannelName)
                entity.title = cursor.getString(_columnIndexOfTitle)
                entity.description = cursor.getString(_columnIndexOfDescription)
                entity.imageUrl = cursor.getString(_columnIndexOfImageUrl)
                entity.startTime = cursor.getString(_columnIndexOfStartTime)
                entity.stopTime = cursor.getString(_columnIndexOfStopTime)
                entity.reminderSet = cursor.getInt(_columnIndexOfReminderSet) != 0
                entity.channelNumber = cursor.getInt(_columnIndexOfChannelNumber)
                entity.progressPercent = cursor.getInt(_columnIndexOfProgressPercent)
                list.add(entity)
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Counts the programmes of one playlist and one channel group that start in [startIso,
     * endIso), as LiveData recomputed whenever epg or chaines_tv changes.
     */
    override fun findSummary(
        startIso: String,
        endIso: String,
        dbId: Long,
        groupId: Long,
    ): LiveData<Int> {
        // This join compares channel and tvgId exactly, unlike the trimmed, lower-cased join of
        // the search queries, so ' Ch1 ' and 'ch1' do not match here. A programme whose channel
        // matches several chaines_tv rows of the group is counted once per such row.
        val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? AND epg.start >= ? AND epg.start < ?", 4)
        query.bindLong(1, dbId)
        query.bindLong(2, groupId)
        query.bindString(3, startIso)
        query.bindString(4, endIso)
        // The tables the invalidation tracker watches; a write to either reruns the count for
        // active observers.
        val tables: Array<String> = arrayOf("epg", "chaines_tv")
        // The cast only retypes QueryCallable for createLiveData; the query object is handed to it
        // and is not released here. The false passed to createLiveData asks Room to run the
        // callable outside a transaction.
        @Suppress("UNCHECKED_CAST")
        val callable = QueryCallable(this, query, 0) as java.util.concurrent.Callable<Int?>
        // Nothing runs here. The query executes when the returned LiveData is observed.
        return db.invalidationTracker.createLiveData(tables, false, callable)
    }

    /**
     * Kind 26 checks movie_favorites and any other kind serie_favorites, binding movieId as the
     * serie id there. Soft-deleted rows do not count.
     */
    override fun isFavorite(
        movieId: Int,
        userId: Long,
        playlistId: Long,
    ): Boolean {
        when (kind) {
            26 -> {
                // COUNT(*) > 0 yields one row holding 0 or 1.
                val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? AND isDeleted = 0", 3)
                query.bindLong(1, userId)
                query.bindLong(2, playlistId)
                // The movie id widens to a long for binding.
                query.bindLong(3, movieId.toLong())
                val db: RoomDatabase = database as AppDatabase_Impl
                db.assertNotSuspendingTransaction()
                val cursor: Cursor = dbQuery(db, query, false, null)
                try {
                    // The false fallback covers an empty cursor.
                    return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
                } finally {
                    cursor.close()
                    query.release()
                }
            }
            else -> {
                // The serie path; movieId stands for the serie id here.
                val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? AND isDeleted = 0", 3)
                query.bindLong(1, userId)
                query.bindLong(2, playlistId)
                query.bindLong(3, movieId.toLong())
                val db: RoomDatabase = database as AppDatabase_Impl
                db.assertNotSuspendingTransaction()
                val cursor: Cursor = dbQuery(db, query, false, null)
                try {
                    // Same single 0 or 1 row as the movie path.
                    return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
                } finally {
                    cursor.close()
                    query.release()
                }
            }
        }
    }

    /**
     * The episode to resume in a series: started (progress > 0), not watched and not deleted, most
     * recently watched first. Each progress row is tied to its series through the episodes table,
     * so progress for an episode missing there is skipped.
     */
    override fun findProgress(
        userId: Long,
        playlistId: Long,
        serieId: String,
    ): EpisodeProgressEntity? {
        // Under DESC, SQLite sorts a NULL lastWatchedDate last, so an undated episode is chosen
        // only if no dated one qualifies.
        val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT ep.* FROM episode_progress ep INNER JOIN episodes e ON ep.episodeId = e.id WHERE ep.userId = ? AND ep.playlistId = ? AND e.serie_id = ? AND ep.progress > 0 AND ep.isWatched = 0 AND ep.isDeleted = 0 ORDER BY ep.lastWatchedDate DESC LIMIT 1", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        // The serie id is bound as text, matching e.serie_id.
        query.bindString(3, serieId)
        val db: RoomDatabase = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(db, query, false, null)
        val entity: EpisodeProgressEntity?
        try {
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(cursor, "userId")
            val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(cursor, "playlistId")
            val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(cursor, "episodeId")
            val _columnIndexOfProgress: Int = getColumnIndexOrThrow(cursor, "progress")
            val _columnIndexOfDuration: Int = getColumnIndexOrThrow(cursor, "duration")
            val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(cursor, "isWatched")
            val _columnIndexOfLastWatchedDate: Int = getColumnIndexOrThrow(cursor, "lastWatchedDate")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(cursor, "updatedAt")
            val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(cursor, "isDeleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(cursor, "dirty")
            // No row gives null: nothing started and unfinished in that series.
            if (cursor.moveToFirst()) {
                entity = EpisodeProgressEntity()
                entity.userId = cursor.getLong(_columnIndexOfUserId)
                entity.playlistId = cursor.getLong(_columnIndexOfPlaylistId)
                entity.episodeId = cursor.getString(_columnIndexOfEpisodeId)
                entity.progress = cursor.getLong(_columnIndexOfProgress)
                entity.duration = cursor.getLong(_columnIndexOfDuration)
                entity.isWatched = cursor.getInt(_columnIndexOfIsWatched) != 0
                // A NULL lastWatchedDate reaches AppUtils.toDate as null.
                entity.lastWatchedDate =
                        AppUtils.toDate(if (!cursor.isNull(_columnIndexOfLastWatchedDate)) cursor.getLong(_columnIndexOfLastWatchedDate) else null)
                entity.updatedAt = cursor.getLong(_columnIndexOfUpdatedAt)
                entity.isDeleted = cursor.getInt(_columnIndexOfIsDeleted) != 0
                // dirty is read as stored; the query does not filter on it.
                entity.dirty = cursor.getInt(_columnIndexOfDirty) != 0
            } else {
                entity = null
            }
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * Unsynced favourites, deleted or not: movie rows on kind 26, serie rows on any other kind.
     * The element type depends on the kind, hence ArrayList<*>, and callers must cast accordingly.
     */
    override fun listByUser(userId: Long, playlistId: Long): ArrayList<*> {
        when (kind) {
            26 -> {
                // dirty = 1 selects rows with changes not yet pushed, soft deletions included.
                val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1", 2)
                query.bindLong(1, userId)
                query.bindLong(2, playlistId)
                val db: RoomDatabase = database as AppDatabase_Impl
                db.assertNotSuspendingTransaction()
                val cursor: Cursor = dbQuery(db, query, false, null)
                val list: ArrayList<MovieFavoriteEntity>
                try {
                    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(cursor, "userId")
                    val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(cursor, "playlistId")
                    val _columnIndexOfMovieId: Int = getColumnIndexOrThrow(cursor, "movieId")
                    val _columnIndexOfAddedDate: Int = getColumnIndexOrThrow(cursor, "addedDate")
                    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(cursor, "updatedAt")
                    val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(cursor, "isDeleted")
                    val _columnIndexOfDirty: Int = getColumnIndexOrThrow(cursor, "dirty")
                    // Pre-sized by row count.
                    list = ArrayList(cursor.count)
                    while (cursor.moveToNext()) {
                        val entity = MovieFavoriteEntity()
                        entity.userId = cursor.getLong(_columnIndexOfUserId)
                        entity.playlistId = cursor.getLong(_columnIndexOfPlaylistId)
                        entity.movieId = cursor.getInt(_columnIndexOfMovieId)
                        // Dates go through AppUtils.toDate here, while findFavorite converts the
                        // same column with Converters.fromTimestamp.
                        entity.addedDate =
                                AppUtils.toDate(if (cursor.isNull(_columnIndexOfAddedDate)) null else cursor.getLong(_columnIndexOfAddedDate))
                        entity.updatedAt = cursor.getLong(_columnIndexOfUpdatedAt)
                        entity.isDeleted = cursor.getInt(_columnIndexOfIsDeleted) != 0
                        entity.dirty = cursor.getInt(_columnIndexOfDirty) != 0
                        list.add(entity)
                    }
                } finally {
                    cursor.close()
                    query.release()
                }
                return list
            }
            else -> {
                // The serie path, with the same filter on dirty rows.
                val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1", 2)
                query.bindLong(1, userId)
                query.bindLong(2, playlistId)
                val db: RoomDatabase = database as AppDatabase_Impl
                db.assertNotSuspendingTransaction()
                val cursor: Cursor = dbQuery(db, query, false, null)
                val list: ArrayList<SerieFavoriteEntity>
                try {
                    val _columnIndexOfUserId: Int = getColumnIndexOrThrow(cursor, "userId")
                    val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(cursor, "playlistId")
                    val _columnIndexOfSerieId: Int = getColumnIndexOrThrow(cursor, "serieId")
                    val _columnIndexOfAddedDate: Int = getColumnIndexOrThrow(cursor, "addedDate")
                    val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(cursor, "updatedAt")
                    val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(cursor, "isDeleted")
                    val _columnIndexOfDirty: Int = getColumnIndexOrThrow(cursor, "dirty")
                    list = ArrayList(cursor.count)
                    while (cursor.moveToNext()) {
                        val entity = SerieFavoriteEntity()
                        entity.userId = cursor.getLong(_columnIndexOfUserId)
                        entity.playlistId = cursor.getLong(_columnIndexOfPlaylistId)
                        entity.serieId = cursor.getInt(_columnIndexOfSerieId)
                        // Same date conversion as the movie path.
                        entity.addedDate =
                                AppUtils.toDate(if (cursor.isNull(_columnIndexOfAddedDate)) null else cursor.getLong(_columnIndexOfAddedDate))
                        entity.updatedAt = cursor.getLong(_columnIndexOfUpdatedAt)
                        entity.isDeleted = cursor.getInt(_columnIndexOfIsDeleted) != 0
                        entity.dirty = cursor.getInt(_columnIndexOfDirty) != 0
                        list.add(entity)
                    }
                } finally {
                    cursor.close()
                    query.release()
                }
                return list
            }
        }
    }

    /**
     * Title-only LIKE search, one row per title and channel, newest start first, paged by limit
     * then offset.
     */
    override fun findWindowPageSorted(offset: Int, limit: Int, playlistId: Long, query: String): ArrayList<EPGEntity> {
        // No join on the channel list, so programmes of every channel in the playlist are
        // searched.
        val _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.title LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 4)
        var _argIndex = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, query)
        _argIndex = 3
        _statement.bindLong(_argIndex, limit.toLong())
        _argIndex = 4
        // offset binds last, after limit, matching LIMIT ? OFFSET ?.
        _statement.bindLong(_argIndex, offset.toLong())
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(db, _statement, false, null)
        try {
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSourceId = getColumnIndexOrThrow(_cursor, "sourceId")
            val _cursorIndexOfChannel = getColumnIndexOrThrow(_cursor, "channel")
            val _cursorIndexOfDisplayName = getColumnIndexOrThrow(_cursor, "displayName")
            val _cursorIndexOfTitle = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfDesc = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfIcon = getColumnIndexOrThrow(_cursor, "icon")
            val _cursorIndexOfStart = getColumnIndexOrThrow(_cursor, "start")
            val _cursorIndexOfStop = getColumnIndexOrThrow(_cursor, "stop")
            val _cursorIndexOfIsEmpty = getColumnIndexOrThrow(_cursor, "isEmpty")
            val _cursorIndexOfDurationMinutes = getColumnIndexOrThrow(_cursor, "durationMinutes")
            val _cursorIndexOfStartPosition = getColumnIndexOrThrow(_cursor, "startPosition")
            val _result = ArrayList<EPGEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item = EPGEntity()
                // Maps onto the alternate field names, as in findById2.
                _item.rowId = _cursor.getLong(_cursorIndexOfId)
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _item.dbId = _tmpPlaylistId
                val _tmpSourceId: Long?
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpSourceId = null
                } else {
                    _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId)
                }
                _item.serverId = _tmpSourceId
                _item.channelKey = _cursor.getString(_cursorIndexOfChannel)
                _item.channelName = _cursor.getString(_cursorIndexOfDisplayName)
                _item.title = _cursor.getString(_cursorIndexOfTitle)
                _item.description = _cursor.getString(_cursorIndexOfDesc)
                _item.imageUrl = _cursor.getString(_cursorIndexOfIcon)
                _item.startTime = _cursor.getString(_cursorIndexOfStart)
                _item.stopTime = _cursor.getString(_cursorIndexOfStop)
                val _tmpReminderSet: Boolean
                _tmpReminderSet = _cursor.getInt(_cursorIndexOfIsEmpty) != 0
                _item.reminderSet = _tmpReminderSet
                // durationMinutes feeds channelNumber.
                _item.channelNumber = _cursor.getInt(_cursorIndexOfDurationMinutes)
                _item.progressPercent = _cursor.getInt(_cursorIndexOfStartPosition)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun listByPlaylist(userId: Long, playlistId: Long): ArrayList<*> {
        // kind 26 serves movie favorites; every other value serves series favorites through the
        // same interface method.
        return when (kind) {
            26 -> {
                // Every favourite of the user in the playlist, soft-deleted and dirty ones
                // included; listRecent2 filters deleted rows afterwards.
                val _sql = "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ?"
                val _statement = RoomSQLiteQuery.acquire(_sql, 2)
                var _argIndex = 1
                _statement.bindLong(_argIndex, userId)
                _argIndex = 2
                _statement.bindLong(_argIndex, playlistId)
                val db = database as AppDatabase_Impl
                db.assertNotSuspendingTransaction()
                val _cursor = dbQuery(db, _statement, false, null)
                try {
                    val _cursorIndexOfUserId = getColumnIndexOrThrow(_cursor, "userId")
                    val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
                    val _cursorIndexOfMovieId = getColumnIndexOrThrow(_cursor, "movieId")
                    val _cursorIndexOfAddedDate = getColumnIndexOrThrow(_cursor, "addedDate")
                    val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updatedAt")
                    val _cursorIndexOfIsDeleted = getColumnIndexOrThrow(_cursor, "isDeleted")
                    val _cursorIndexOfDirty = getColumnIndexOrThrow(_cursor, "dirty")
                    // Pre-sized by row count.
                    val _result = ArrayList<MovieFavoriteEntity>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item = MovieFavoriteEntity()
                        _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                        _item.movieId = _cursor.getInt(_cursorIndexOfMovieId)
                        val _tmp: Long?
                        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                            _tmp = null
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfAddedDate)
                        }
                        // A NULL addedDate reaches AppUtils.toDate as null.
                        _item.addedDate = AppUtils.toDate(_tmp)
                        _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                        val _tmpIsDeleted: Boolean
                        _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0
                        _item.isDeleted = _tmpIsDeleted
                        val _tmpDirty: Boolean
                        _tmpDirty = _cursor.getInt(_cursorIndexOfDirty) != 0
                        _item.dirty = _tmpDirty
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }

            else -> {
                // The serie path; the serie listForPlaylist filters deleted rows afterwards.
                val _sql = "SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ?"
                val _statement = RoomSQLiteQuery.acquire(_sql, 2)
                var _argIndex = 1
                _statement.bindLong(_argIndex, userId)
                _argIndex = 2
                _statement.bindLong(_argIndex, playlistId)
                val db = database as AppDatabase_Impl
                db.assertNotSuspendingTransaction()
                val _cursor = dbQuery(db, _statement, false, null)
                try {
                    val _cursorIndexOfUserId = getColumnIndexOrThrow(_cursor, "userId")
                    val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
                    val _cursorIndexOfSerieId = getColumnIndexOrThrow(_cursor, "serieId")
                    val _cursorIndexOfAddedDate = getColumnIndexOrThrow(_cursor, "addedDate")
                    val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updatedAt")
                    val _cursorIndexOfIsDeleted = getColumnIndexOrThrow(_cursor, "isDeleted")
                    val _cursorIndexOfDirty = getColumnIndexOrThrow(_cursor, "dirty")
                    val _result = ArrayList<SerieFavoriteEntity>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item = SerieFavoriteEntity()
                        _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                        // serieId is read as an Int.
                        _item.serieId = _cursor.getInt(_cursorIndexOfSerieId)
                        val _tmp: Long?
                        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                            _tmp = null
                        } else {
                            _tmp = _cursor.getLong(_cursorIndexOfAddedDate)
                        }
                        _item.addedDate = AppUtils.toDate(_tmp)
                        _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                        val _tmpIsDeleted: Boolean
                        _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0
                        _item.isDeleted = _tmpIsDeleted
                        val _tmpDirty: Boolean
                        _tmpDirty = _cursor.getInt(_cursorIndexOfDirty) != 0
                        _item.dirty = _tmpDirty
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        }
    }

    /**
     * Progress of one episode unless soft-deleted. There is no LIMIT, but moveToFirst reads only
     * the first row, so a duplicate key would go unnoticed.
     */
    override fun findLatestProgress(userId: Long, dbId: Long, episodeId: String): EpisodeProgressEntity? {
        // The dbId parameter fills the playlistId slot.
        val _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ? AND isDeleted = 0"
        val _statement = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, dbId)
        _argIndex = 3
        // The episode id is text.
        _statement.bindString(_argIndex, episodeId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(db, _statement, false, null)
        try {
            val _cursorIndexOfUserId = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfEpisodeId = getColumnIndexOrThrow(_cursor, "episodeId")
            val _cursorIndexOfProgress = getColumnIndexOrThrow(_cursor, "progress")
            val _cursorIndexOfDuration = getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfIsWatched = getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfLastWatchedDate = getColumnIndexOrThrow(_cursor, "lastWatchedDate")
            val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _cursorIndexOfIsDeleted = getColumnIndexOrThrow(_cursor, "isDeleted")
            val _cursorIndexOfDirty = getColumnIndexOrThrow(_cursor, "dirty")
            // Null when there is no row or the row is soft-deleted.
            val _result: EpisodeProgressEntity?
            if (_cursor.moveToFirst()) {
                _result = EpisodeProgressEntity()
                _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.episodeId = _cursor.getString(_cursorIndexOfEpisodeId)
                _result.progress = _cursor.getLong(_cursorIndexOfProgress)
                _result.duration = _cursor.getLong(_cursorIndexOfDuration)
                val _tmpIsWatched: Boolean
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0
                _result.isWatched = _tmpIsWatched
                val _tmp: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfLastWatchedDate)
                }
                // A NULL lastWatchedDate passes to AppUtils.toDate as null.
                _result.lastWatchedDate = AppUtils.toDate(_tmp)
                _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                val _tmpIsDeleted: Boolean
                _tmpIsDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0
                _result.isDeleted = _tmpIsDeleted
                val _tmpDirty: Boolean
                _tmpDirty = _cursor.getInt(_cursorIndexOfDirty) != 0
                _result.dirty = _tmpDirty
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Progress of one film, with no isDeleted or dirty filter; only the seven columns named below
     * are mapped, and any others of the row are ignored.
     */
    override fun findProgress(filmId: Int, userId: Long, playlistId: Long): FilmProgressEntity? {
        // Three placeholders in the order userId, playlistId, filmId.
        val _sql = "SELECT * FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The Int film id widens to a long.
        _statement.bindLong(_argIndex, filmId.toLong())
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(db, _statement, false, null)
        try {
            val _cursorIndexOfUserId = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfFilmId = getColumnIndexOrThrow(_cursor, "filmId")
            val _cursorIndexOfProgress = getColumnIndexOrThrow(_cursor, "progress")
            val _cursorIndexOfDuration = getColumnIndexOrThrow(_cursor, "duration")
            val _cursorIndexOfIsWatched = getColumnIndexOrThrow(_cursor, "isWatched")
            val _cursorIndexOfLastWatchedDate = getColumnIndexOrThrow(_cursor, "lastWatchedDate")
            // Null when no row matches.
            val _result: FilmProgressEntity?
            if (_cursor.moveToFirst()) {
                _result = FilmProgressEntity()
                _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.filmId = _cursor.getInt(_cursorIndexOfFilmId)
                _result.progress = _cursor.getLong(_cursorIndexOfProgress)
                _result.duration = _cursor.getLong(_cursorIndexOfDuration)
                val _tmpIsWatched: Boolean
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0
                _result.isWatched = _tmpIsWatched
                val _tmp: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfLastWatchedDate)
                }
                // A NULL date passes to AppUtils.toDate as null.
                _result.lastWatchedDate = AppUtils.toDate(_tmp)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * One row per channel and source in the playlist's guide, with a display name that ignores
     * NULL and blank values: the CASE turns '' and '  ' into NULL before MAX, so a channel whose
     * rows carry NULL, ' ' and 'News' reports 'News'. Channels that are NULL or empty are left
     * out, and the when has only an else branch, so kind does not affect the result.
     */
    override fun findAllByPlaylist(playlistId: Long): ArrayList<CredentialRecord> {
        when (kind) {
            else -> {
                // MAX of text picks the greatest by string order: with 'News' and 'News HD' both
                // present, 'News HD' wins.
                val _sql = "SELECT channel, MAX(CASE WHEN displayName IS NOT NULL AND TRIM(displayName) != '' THEN displayName ELSE NULL END) AS displayName, sourceId AS sourceId FROM epg WHERE playlistId = ? AND channel IS NOT NULL AND channel != '' GROUP BY channel, sourceId"
                val _statement = RoomSQLiteQuery.acquire(_sql, 1)
                var _argIndex = 1
                _statement.bindLong(_argIndex, playlistId)
                val db = database as AppDatabase_Impl
                db.assertNotSuspendingTransaction()
                val _cursor = dbQuery(db, _statement, false, null)
                try {
                    // Pre-sized by row count.
                    val _result = ArrayList<CredentialRecord>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item = CredentialRecord()
                        // Read by position in SELECT order: channel, displayName, sourceId.
                        _item.channel = _cursor.getString(0)
                        // displayName is NULL when every name of that channel was NULL or blank.
                        _item.displayName = _cursor.getString(1)
                        val _tmpSourceId: Long?
                        if (_cursor.isNull(2)) {
                            _tmpSourceId = null
                        } else {
                            _tmpSourceId = _cursor.getLong(2)
                        }
                        // sourceId may be NULL and stays null; rows with a NULL source form their
                        // own group.
                        _item.sourceId = _tmpSourceId
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        }
    }

    /**
     * Counts programmes per source in one playlist's guide, skipping rows without a source: 300
     * rows from source 1 and 120 from source 2 give two entries, (1, 300) and (2, 120). The when
     * has only an else branch.
     */
    override fun findActiveByPlaylist(playlistId: Long): ArrayList<UpdateInfo> {
        when (kind) {
            else -> {
                val _sql = "SELECT sourceId AS sourceId, COUNT(*) AS programCount FROM epg WHERE playlistId = ? AND sourceId IS NOT NULL GROUP BY sourceId"
                val _statement = RoomSQLiteQuery.acquire(_sql, 1)
                var _argIndex = 1
                _statement.bindLong(_argIndex, playlistId)
                val db = database as AppDatabase_Impl
                db.assertNotSuspendingTransaction()
                val _cursor = dbQuery(db, _statement, false, null)
                try {
                    // Pre-sized by row count.
                    val _result = ArrayList<UpdateInfo>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item = UpdateInfo()
                        val _tmpServerId: Long?
                        if (_cursor.isNull(0)) {
                            _tmpServerId = null
                        } else {
                            _tmpServerId = _cursor.getLong(0)
                        }
                        _item.sourceId = _tmpServerId
                        val _tmpProgramCount: Int
                        // Column 1 is the count, read as an Int.
                        _tmpProgramCount = _cursor.getInt(1)
                        _item.programCount = _tmpProgramCount
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        }
    }

    /**
     * Like findByChannelAndTimes but with stop >= now, so a programme ending exactly at nowTs
     * still matches. At such a boundary the next programme, which starts at nowTs, also matches
     * and is returned, since it sorts first under start DESC.
     */
    override fun findCurrentProgram(playlistId: Long, channelId: String, nowTs: String): EPGEntity? {
        val _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start <= ? AND stop >= ? ORDER BY start DESC LIMIT 1"
        val _statement = RoomSQLiteQuery.acquire(_sql, 4)
        var _argIndex = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, channelId)
        _argIndex = 3
        _statement.bindString(_argIndex, nowTs)
        _argIndex = 4
        // nowTs fills both bounds.
        _statement.bindString(_argIndex, nowTs)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(db, _statement, false, null)
        try {
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSourceId = getColumnIndexOrThrow(_cursor, "sourceId")
            val _cursorIndexOfChannel = getColumnIndexOrThrow(_cursor, "channel")
            val _cursorIndexOfDisplayName = getColumnIndexOrThrow(_cursor, "displayName")
            val _cursorIndexOfTitle = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfDesc = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfIcon = getColumnIndexOrThrow(_cursor, "icon")
            val _cursorIndexOfStart = getColumnIndexOrThrow(_cursor, "start")
            val _cursorIndexOfStop = getColumnIndexOrThrow(_cursor, "stop")
            val _cursorIndexOfIsEmpty = getColumnIndexOrThrow(_cursor, "isEmpty")
            val _cursorIndexOfDurationMinutes = getColumnIndexOrThrow(_cursor, "durationMinutes")
            val _cursorIndexOfStartPosition = getColumnIndexOrThrow(_cursor, "startPosition")
            // Null when nothing on the channel covers nowTs.
            val _result: EPGEntity?
            if (_cursor.moveToFirst()) {
                _result = EPGEntity()
                _result.rowId = _cursor.getLong(_cursorIndexOfId)
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _result.dbId = _tmpPlaylistId
                val _tmpSourceId: Long?
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpSourceId = null
                } else {
                    _tmpSourceId = _cursor.getLong(_cursorIndexOfSourceId)
                }
                _result.serverId = _tmpSourceId
                // Maps onto the alternate field names, as in findById2.
                _result.channelKey = _cursor.getString(_cursorIndexOfChannel)
                _result.channelName = _cursor.getString(_cursorIndexOfDisplayName)
                _result.title = _cursor.getString(_cursorIndexOfTitle)
                _result.description = _cursor.getString(_cursorIndexOfDesc)
                _result.imageUrl = _cursor.getString(_cursorIndexOfIcon)
                _result.startTime = _cursor.getString(_cursorIndexOfStart)
                _result.stopTime = _cursor.getString(_cursorIndexOfStop)
                val _tmpReminderSet: Boolean
                _tmpReminderSet = _cursor.getInt(_cursorIndexOfIsEmpty) != 0
                // isEmpty feeds reminderSet.
                _result.reminderSet = _tmpReminderSet
                _result.channelNumber = _cursor.getInt(_cursorIndexOfDurationMinutes)
                _result.progressPercent = _cursor.getInt(_cursorIndexOfStartPosition)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * All recordings of a user in a playlist, ordered by status rank (RECORDING 0, STARTING 1,
     * PLANNED 2, COMPLETED 3, FAILED 4, anything else 5), then soonest effective start, latest
     * completion and latest creation.
     */
    override fun listForUser(
        userId: Long,
        playlistId: Long,
    ): ArrayList<RecordingEntity> {
        // Rank outweighs time: a PLANNED recording starting at 09:00 lists before a COMPLETED one
        // that started at 08:00. A status outside the five, NULL included, ranks 5 and sorts last.
        val _sql: String =
            "SELECT * FROM recordings WHERE userId = ? AND playlistId = ? ORDER BY CASE status WHEN 'RECORDING' THEN 0 WHEN 'STARTING' THEN 1 WHEN 'PLANNED' THEN 2 WHEN 'COMPLETED' THEN 3 WHEN 'FAILED' THEN 4 ELSE 5 END, effectiveStartUtcMillis ASC, completedAt DESC, createdAt DESC"
        // Two placeholders, userId then playlistId.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = dbQuery(_db, _statement, false, null)
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_cursor, "channelId")
            val _columnIndexOfChannelTvgId: Int = getColumnIndexOrThrow(_cursor, "channelTvgId")
            val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_cursor, "groupId")
            val _columnIndexOfIsCustomGroupContext: Int = getColumnIndexOrThrow(_cursor,
                "isCustomGroupContext")
            val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_cursor, "channelName")
            val _columnIndexOfChannelLogoUrl: Int = getColumnIndexOrThrow(_cursor,
                "channelLogoUrl")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(_cursor, "note")
            val _columnIndexOfProgramStartUtcMillis: Int = getColumnIndexOrThrow(_cursor,
                "programStartUtcMillis")
            val _columnIndexOfProgramEndUtcMillis: Int = getColumnIndexOrThrow(_cursor,
                "programEndUtcMillis")
            val _columnIndexOfStartPaddingMinutes: Int = getColumnIndexOrThrow(_cursor,
                "startPaddingMinutes")
            val _columnIndexOfEndPaddingMinutes: Int = getColumnIndexOrThrow(_cursor,
                "endPaddingMinutes")
            val _columnIndexOfEffectiveStartUtcMillis: Int = getColumnIndexOrThrow(_cursor,
                "effectiveStartUtcMillis")
            val _columnIndexOfEffectiveEndUtcMillis: Int = getColumnIndexOrThrow(_cursor,
                "effectiveEndUtcMillis")
            val _columnIndexOfEpgProgramId: Int = getColumnIndexOrThrow(_cursor, "epgProgramId")
            val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_cursor, "sourceUrl")
            val _columnIndexOfProgramIconUrl: Int = getColumnIndexOrThrow(_cursor,
                "programIconUrl")
            val _columnIndexOfPlaybackUri: Int = getColumnIndexOrThrow(_cursor, "playbackUri")
            val _columnIndexOfOutputPath: Int = getColumnIndexOrThrow(_cursor, "outputPath")
            val _columnIndexOfIsHls: Int = getColumnIndexOrThrow(_cursor, "isHls")
            val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
            val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_cursor, "startedAt")
            val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_cursor, "completedAt")
            val _columnIndexOfBytesRecorded: Int = getColumnIndexOrThrow(_cursor,
                "bytesRecorded")
            val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_cursor,
                "failureReason")
            // Pre-sized by row count.
            val _result: ArrayList<RecordingEntity> = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = RecordingEntity()
                _item.id = _cursor.getLong(_columnIndexOfId)
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.channelId = _cursor.getInt(_columnIndexOfChannelId)
                if (_cursor.isNull(_columnIndexOfChannelTvgId)) {
                    _item.channelTvgId = null
                } else {
                    _item.channelTvgId = _cursor.getString(_columnIndexOfChannelTvgId)
                }
                // groupId is a plain long; a NULL reads as 0.
                _item.groupId = _cursor.getLong(_columnIndexOfGroupId)
                _item.isCustomGroupContext = _cursor.getInt(_columnIndexOfIsCustomGroupContext) != 0
                if (_cursor.isNull(_columnIndexOfChannelName)) {
                    _item.channelName = null
                } else {
                    _item.channelName = _cursor.getString(_columnIndexOfChannelName)
                }
                if (_cursor.isNull(_columnIndexOfChannelLogoUrl)) {
                    _item.channelLogoUrl = null
                } else {
                    _item.channelLogoUrl = _cursor.getString(_columnIndexOfChannelLogoUrl)
                }
                if (_cursor.isNull(_columnIndexOfTitle)) {
                    _item.title = null
                } else {
                    _item.title = _cursor.getString(_columnIndexOfTitle)
                }
                if (_cursor.isNull(_columnIndexOfDescription)) {
                    _item.description = null
                } else {
                    _item.description = _cursor.getString(_columnIndexOfDescription)
                }
                if (_cursor.isNull(_columnIndexOfNote)) {
                    _item.note = null
                } else {
                    _item.note = _cursor.getString(_columnIndexOfNote)
                }
                // Times and padding are read without null checks; NULL gives 0.
                _item.programStartUtcMillis = _cursor.getLong(_columnIndexOfProgramStartUtcMillis)
                _item.programEndUtcMillis = _cursor.getLong(_columnIndexOfProgramEndUtcMillis)
                _item.startPaddingMinutes = _cursor.getInt(_columnIndexOfStartPaddingMinutes)
                _item.endPaddingMinutes = _cursor.getInt(_columnIndexOfEndPaddingMinutes)
                _item.effectiveStartUtcMillis =
                    _cursor.getLong(_columnIndexOfEffectiveStartUtcMillis)
                _item.effectiveEndUtcMillis = _cursor.getLong(_columnIndexOfEffectiveEndUtcMillis)
                _item.epgProgramId = _cursor.getLong(_columnIndexOfEpgProgramId)
                if (_cursor.isNull(_columnIndexOfSourceUrl)) {
                    _item.sourceUrl = null
                } else {
                    _item.sourceUrl = _cursor.getString(_columnIndexOfSourceUrl)
                }
                if (_cursor.isNull(_columnIndexOfProgramIconUrl)) {
                    _item.programIconUrl = null
                } else {
                    _item.programIconUrl = _cursor.getString(_columnIndexOfProgramIconUrl)
                }
                if (_cursor.isNull(_columnIndexOfPlaybackUri)) {
                    _item.playbackUri = null
                } else {
                    _item.playbackUri = _cursor.getString(_columnIndexOfPlaybackUri)
                }
                if (_cursor.isNull(_columnIndexOfOutputPath)) {
                    _item.outputPath = null
                } else {
                    _item.outputPath = _cursor.getString(_columnIndexOfOutputPath)
                }
                // isHls is stored as an integer; non-zero reads as true.
                _item.isHls = _cursor.getInt(_columnIndexOfIsHls) != 0
                if (_cursor.isNull(_columnIndexOfStatus)) {
                    _item.status = null
                } else {
                    _item.status = _cursor.getString(_columnIndexOfStatus)
                }
                _item.createdAt = _cursor.getLong(_columnIndexOfCreatedAt)
                _item.updatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
                // startedAt and completedAt are read as plain longs, so an unset NULL reads as 0.
                _item.startedAt = _cursor.getLong(_columnIndexOfStartedAt)
                _item.completedAt = _cursor.getLong(_columnIndexOfCompletedAt)
                _item.bytesRecorded = _cursor.getLong(_columnIndexOfBytesRecorded)
                if (_cursor.isNull(_columnIndexOfFailureReason)) {
                    _item.failureReason = null
                } else {
                    _item.failureReason = _cursor.getString(_columnIndexOfFailureReason)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * One recording by primary key, every column mapped, null when absent.
     */
    override fun findById(id: Long): RecordingEntity? {
        // LIMIT 1 on the primary key, one placeholder.
        val _sql: String = "SELECT * FROM recordings WHERE id = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        val _argIndex: Int = 1
        _statement.bindLong(_argIndex, id)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = dbQuery(_db, _statement, false, null)
        try {
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _columnIndexOfChannelId: Int = getColumnIndexOrThrow(_cursor, "channelId")
            val _columnIndexOfChannelTvgId: Int = getColumnIndexOrThrow(_cursor, "channelTvgId")
            val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_cursor, "groupId")
            val _columnIndexOfIsCustomGroupContext: Int = getColumnIndexOrThrow(_cursor,
                "isCustomGroupContext")
            val _columnIndexOfChannelName: Int = getColumnIndexOrThrow(_cursor, "channelName")
            val _columnIndexOfChannelLogoUrl: Int = getColumnIndexOrThrow(_cursor,
                "channelLogoUrl")
            val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_cursor, "description")
            val _columnIndexOfNote: Int = getColumnIndexOrThrow(_cursor, "note")
            val _columnIndexOfProgramStartUtcMillis: Int = getColumnIndexOrThrow(_cursor,
                "programStartUtcMillis")
            val _columnIndexOfProgramEndUtcMillis: Int = getColumnIndexOrThrow(_cursor,
                "programEndUtcMillis")
            val _columnIndexOfStartPaddingMinutes: Int = getColumnIndexOrThrow(_cursor,
                "startPaddingMinutes")
            val _columnIndexOfEndPaddingMinutes: Int = getColumnIndexOrThrow(_cursor,
                "endPaddingMinutes")
            val _columnIndexOfEffectiveStartUtcMillis: Int = getColumnIndexOrThrow(_cursor,
                "effectiveStartUtcMillis")
            val _columnIndexOfEffectiveEndUtcMillis: Int = getColumnIndexOrThrow(_cursor,
                "effectiveEndUtcMillis")
            val _columnIndexOfEpgProgramId: Int = getColumnIndexOrThrow(_cursor, "epgProgramId")
            val _columnIndexOfSourceUrl: Int = getColumnIndexOrThrow(_cursor, "sourceUrl")
            val _columnIndexOfProgramIconUrl: Int = getColumnIndexOrThrow(_cursor,
                "programIconUrl")
            val _columnIndexOfPlaybackUri: Int = getColumnIndexOrThrow(_cursor, "playbackUri")
            val _columnIndexOfOutputPath: Int = getColumnIndexOrThrow(_cursor, "outputPath")
            val _columnIndexOfIsHls: Int = getColumnIndexOrThrow(_cursor, "isHls")
            val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_cursor, "status")
            val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_cursor, "createdAt")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _columnIndexOfStartedAt: Int = getColumnIndexOrThrow(_cursor, "startedAt")
            val _columnIndexOfCompletedAt: Int = getColumnIndexOrThrow(_cursor, "completedAt")
            val _columnIndexOfBytesRecorded: Int = getColumnIndexOrThrow(_cursor,
                "bytesRecorded")
            val _columnIndexOfFailureReason: Int = getColumnIndexOrThrow(_cursor,
                "failureReason")
            // Null unless moveToFirst finds the row.
            val _result: RecordingEntity?
            if (_cursor.moveToFirst()) {
                _result = RecordingEntity()
                _result.id = _cursor.getLong(_columnIndexOfId)
                _result.userId = _cursor.getLong(_columnIndexOfUserId)
                _result.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _result.channelId = _cursor.getInt(_columnIndexOfChannelId)
                if (_cursor.isNull(_columnIndexOfChannelTvgId)) {
                    _result.channelTvgId = null
                } else {
                    _result.channelTvgId = _cursor.getString(_columnIndexOfChannelTvgId)
                }
                _result.groupId = _cursor.getLong(_columnIndexOfGroupId)
                _result.isCustomGroupContext =
                    _cursor.getInt(_columnIndexOfIsCustomGroupContext) != 0
                if (_cursor.isNull(_columnIndexOfChannelName)) {
                    _result.channelName = null
                } else {
                    _result.channelName = _cursor.getString(_columnIndexOfChannelName)
                }
                if (_cursor.isNull(_columnIndexOfChannelLogoUrl)) {
                    _result.channelLogoUrl = null
                } else {
                    _result.channelLogoUrl = _cursor.getString(_columnIndexOfChannelLogoUrl)
                }
                if (_cursor.isNull(_columnIndexOfTitle)) {
                    _result.title = null
                } else {
                    _result.title = _cursor.getString(_columnIndexOfTitle)
                }
                if (_cursor.isNull(_columnIndexOfDescription)) {
                    _result.description = null
                } else {
                    _result.description = _cursor.getString(_columnIndexOfDescription)
                }
                if (_cursor.isNull(_columnIndexOfNote)) {
                    _result.note = null
                } else {
                    _result.note = _cursor.getString(_columnIndexOfNote)
                }
                _result.programStartUtcMillis = _cursor.getLong(_columnIndexOfProgramStartUtcMillis)
                _result.programEndUtcMillis = _cursor.getLong(_columnIndexOfProgramEndUtcMillis)
                _result.startPaddingMinutes = _cursor.getInt(_columnIndexOfStartPaddingMinutes)
                _result.endPaddingMinutes = _cursor.getInt(_columnIndexOfEndPaddingMinutes)
                _result.effectiveStartUtcMillis =
                    _cursor.getLong(_columnIndexOfEffectiveStartUtcMillis)
                _result.effectiveEndUtcMillis = _cursor.getLong(_columnIndexOfEffectiveEndUtcMillis)
                _result.epgProgramId = _cursor.getLong(_columnIndexOfEpgProgramId)
                if (_cursor.isNull(_columnIndexOfSourceUrl)) {
                    _result.sourceUrl = null
                } else {
                    _result.sourceUrl = _cursor.getString(_columnIndexOfSourceUrl)
                }
                if (_cursor.isNull(_columnIndexOfProgramIconUrl)) {
                    _result.programIconUrl = null
                } else {
                    _result.programIconUrl = _cursor.getString(_columnIndexOfProgramIconUrl)
                }
                if (_cursor.isNull(_columnIndexOfPlaybackUri)) {
                    _result.playbackUri = null
                } else {
                    _result.playbackUri = _cursor.getString(_columnIndexOfPlaybackUri)
                }
                if (_cursor.isNull(_columnIndexOfOutputPath)) {
                    _result.outputPath = null
                } else {
                    _result.outputPath = _cursor.getString(_columnIndexOfOutputPath)
                }
                _result.isHls = _cursor.getInt(_columnIndexOfIsHls) != 0
                if (_cursor.isNull(_columnIndexOfStatus)) {
                    _result.status = null
                } else {
                    _result.status = _cursor.getString(_columnIndexOfStatus)
                }
                _result.createdAt = _cursor.getLong(_columnIndexOfCreatedAt)
                _result.updatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
                _result.startedAt = _cursor.getLong(_columnIndexOfStartedAt)
                _result.completedAt = _cursor.getLong(_columnIndexOfCompletedAt)
                _result.bytesRecorded = _cursor.getLong(_columnIndexOfBytesRecorded)
                if (_cursor.isNull(_columnIndexOfFailureReason)) {
                    _result.failureReason = null
                } else {
                    _result.failureReason = _cursor.getString(_columnIndexOfFailureReason)
                }
            } else {
                _result = null
            }
            // Returned from inside the try; the finally closes the cursor and releases the
            // statement first.
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Counts the guide programmes of a playlist; countByPlaylist and countProgramsInRange both
     * call this.
     */
    override fun countEntries(playlistId: Long): Int {
        // COUNT without GROUP BY returns exactly one row, so a playlist with no programmes gives 0
        // rather than no row.
        val _sql: String = "SELECT COUNT(id) FROM epg WHERE playlistId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        val _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = dbQuery(_db, _statement, false, null)
        try {
            // The 0 fallback covers an empty cursor.
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Every episode progress row of the user in the playlist, soft-deleted and clean ones
     * included; listForSerie returns only the dirty subset.
     */
    override fun listForUser2(
        userId: Long,
        playlistId: Long,
    ): ArrayList<EpisodeProgressEntity> {
        // No ORDER BY, so rows come in SQLite's natural order.
        val _sql: String = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = dbQuery(_db, _statement, false, null)
        try {
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episodeId")
            val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_cursor, "progress")
            val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_cursor, "duration")
            val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_cursor, "isWatched")
            val _columnIndexOfLastWatchedDate: Int = getColumnIndexOrThrow(_cursor,
                "lastWatchedDate")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_cursor, "isDeleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
            // Pre-sized by row count.
            val _result: ArrayList<EpisodeProgressEntity> = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = EpisodeProgressEntity()
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.episodeId = _cursor.getString(_columnIndexOfEpisodeId)
                _item.progress = _cursor.getLong(_columnIndexOfProgress)
                _item.duration = _cursor.getLong(_columnIndexOfDuration)
                _item.isWatched = _cursor.getInt(_columnIndexOfIsWatched) != 0
                // A NULL lastWatchedDate passes to AppUtils.toDate as null.
                _item.lastWatchedDate = AppUtils.toDate(
                    if (_cursor.isNull(_columnIndexOfLastWatchedDate)) null
                    else _cursor.getLong(_columnIndexOfLastWatchedDate))
                _item.updatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
                _item.isDeleted = _cursor.getInt(_columnIndexOfIsDeleted) != 0
                _item.dirty = _cursor.getInt(_columnIndexOfDirty) != 0
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Non-deleted progress rows for all episodes of one series, found through the episodes table
     * by serie_id; unlike findProgress it keeps watched and zero-progress rows and returns them
     * all, unordered.
     */
    override fun listByKey(
        userId: Long,
        playlistId: Long,
        serieId: String,
    ): ArrayList<EpisodeProgressEntity> {
        // Progress rows whose episode is not in episodes are left out by the inner join.
        val _sql: String =
            "SELECT ep.* FROM episode_progress ep INNER JOIN episodes e ON ep.episodeId = e.id WHERE ep.userId = ? AND ep.playlistId = ? AND e.serie_id = ? AND ep.isDeleted = 0"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The serie id is bound as text.
        _statement.bindString(_argIndex, serieId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = dbQuery(_db, _statement, false, null)
        try {
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episodeId")
            val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_cursor, "progress")
            val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_cursor, "duration")
            val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_cursor, "isWatched")
            val _columnIndexOfLastWatchedDate: Int = getColumnIndexOrThrow(_cursor,
                "lastWatchedDate")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_cursor, "isDeleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
            // Pre-sized by row count.
            val _result: ArrayList<EpisodeProgressEntity> = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = EpisodeProgressEntity()
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.episodeId = _cursor.getString(_columnIndexOfEpisodeId)
                _item.progress = _cursor.getLong(_columnIndexOfProgress)
                _item.duration = _cursor.getLong(_columnIndexOfDuration)
                _item.isWatched = _cursor.getInt(_columnIndexOfIsWatched) != 0
                _item.lastWatchedDate = AppUtils.toDate(
                    if (_cursor.isNull(_columnIndexOfLastWatchedDate)) null
                    else _cursor.getLong(_columnIndexOfLastWatchedDate))
                _item.updatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
                _item.isDeleted = _cursor.getInt(_columnIndexOfIsDeleted) != 0
                _item.dirty = _cursor.getInt(_columnIndexOfDirty) != 0
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Progress of one episode by its full key, soft-deleted or not; findLatestProgress is the
     * variant that skips deleted rows.
     */
    override fun findByEpisode(
        userId: Long,
        playlistId: Long,
        episodeId: String,
    ): EpisodeProgressEntity? {
        // No LIMIT; moveToFirst reads only the first row.
        val _sql: String =
            "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindString(_argIndex, episodeId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = dbQuery(_db, _statement, false, null)
        try {
            val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
            val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
            val _columnIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episodeId")
            val _columnIndexOfProgress: Int = getColumnIndexOrThrow(_cursor, "progress")
            val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_cursor, "duration")
            val _columnIndexOfIsWatched: Int = getColumnIndexOrThrow(_cursor, "isWatched")
            val _columnIndexOfLastWatchedDate: Int = getColumnIndexOrThrow(_cursor,
                "lastWatchedDate")
            val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_cursor, "isDeleted")
            val _columnIndexOfDirty: Int = getColumnIndexOrThrow(_cursor, "dirty")
            // Null when no row exists.
            val _result: EpisodeProgressEntity?
            if (_cursor.moveToFirst()) {
                _result = EpisodeProgressEntity()
                _result.userId = _cursor.getLong(_columnIndexOfUserId)
                _result.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                _result.episodeId = _cursor.getString(_columnIndexOfEpisodeId)
                _result.progress = _cursor.getLong(_columnIndexOfProgress)
                _result.duration = _cursor.getLong(_columnIndexOfDuration)
                _result.isWatched = _cursor.getInt(_columnIndexOfIsWatched) != 0
                _result.lastWatchedDate = AppUtils.toDate(
                    if (_cursor.isNull(_columnIndexOfLastWatchedDate)) null
                    else _cursor.getLong(_columnIndexOfLastWatchedDate))
                _result.updatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
                _result.isDeleted = _cursor.getInt(_columnIndexOfIsDeleted) != 0
                _result.dirty = _cursor.getInt(_columnIndexOfDirty) != 0
            } else {
                // No progress stored for this episode.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Active recordings (PLANNED, STARTING, RECORDING) whose effective window overlaps a time
     * range, one id excluded, soonest start first. A row overlaps when it starts before the first
     * bound and ends after the second: start 10 and end 20 overlap bounds 25 and 15, since 10 < 25
     * and 20 > 15.
     */
    override fun listForPlaylist(
        userId: Long,
        playlistId: Long,
        excludeRecordingId: Long,
    ): ArrayList<RecordingEntity> {
        // The statement filters on no user or playlist column; the statuses are literals, so three
        // placeholders remain.
        val _sql = "SELECT * FROM recordings WHERE status IN ('PLANNED', 'STARTING', 'RECORDING') AND effectiveStartUtcMillis < ? AND effectiveEndUtcMillis > ? AND id != ? ORDER BY effectiveStartUtcMillis ASC"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        // Binds follow placeholder order: playlistId fills the effectiveStartUtcMillis bound, and
        // userId the effectiveEndUtcMillis bound.
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 3
        // The excluded recording id; an id that matches no row excludes nothing.
        _stmt.bindLong(_argIndex, excludeRecordingId)
        val __db: RoomDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(__db, _stmt, false, null)
        try {
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfUserId = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfChannelId = getColumnIndexOrThrow(_cursor, "channelId")
            val _cursorIndexOfChannelTvgId = getColumnIndexOrThrow(_cursor, "channelTvgId")
            val _cursorIndexOfGroupId = getColumnIndexOrThrow(_cursor, "groupId")
            val _cursorIndexOfIsCustomGroupContext = getColumnIndexOrThrow(_cursor, "isCustomGroupContext")
            val _cursorIndexOfChannelName = getColumnIndexOrThrow(_cursor, "channelName")
            val _cursorIndexOfChannelLogoUrl = getColumnIndexOrThrow(_cursor, "channelLogoUrl")
            val _cursorIndexOfTitle = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfDescription = getColumnIndexOrThrow(_cursor, "description")
            val _cursorIndexOfNote = getColumnIndexOrThrow(_cursor, "note")
            val _cursorIndexOfProgramStartUtcMillis = getColumnIndexOrThrow(_cursor, "programStartUtcMillis")
            val _cursorIndexOfProgramEndUtcMillis = getColumnIndexOrThrow(_cursor, "programEndUtcMillis")
            val _cursorIndexOfStartPaddingMinutes = getColumnIndexOrThrow(_cursor, "startPaddingMinutes")
            val _cursorIndexOfEndPaddingMinutes = getColumnIndexOrThrow(_cursor, "endPaddingMinutes")
            val _cursorIndexOfEffectiveStartUtcMillis = getColumnIndexOrThrow(_cursor, "effectiveStartUtcMillis")
            val _cursorIndexOfEffectiveEndUtcMillis = getColumnIndexOrThrow(_cursor, "effectiveEndUtcMillis")
            val _cursorIndexOfEpgProgramId = getColumnIndexOrThrow(_cursor, "epgProgramId")
            val _cursorIndexOfSourceUrl = getColumnIndexOrThrow(_cursor, "sourceUrl")
            val _cursorIndexOfProgramIconUrl = getColumnIndexOrThrow(_cursor, "programIconUrl")
            val _cursorIndexOfPlaybackUri = getColumnIndexOrThrow(_cursor, "playbackUri")
            val _cursorIndexOfOutputPath = getColumnIndexOrThrow(_cursor, "outputPath")
            val _cursorIndexOfIsHls = getColumnIndexOrThrow(_cursor, "isHls")
            val _cursorIndexOfStatus = getColumnIndexOrThrow(_cursor, "status")
            val _cursorIndexOfCreatedAt = getColumnIndexOrThrow(_cursor, "createdAt")
            val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updatedAt")
            val _cursorIndexOfStartedAt = getColumnIndexOrThrow(_cursor, "startedAt")
            val _cursorIndexOfCompletedAt = getColumnIndexOrThrow(_cursor, "completedAt")
            val _cursorIndexOfBytesRecorded = getColumnIndexOrThrow(_cursor, "bytesRecorded")
            val _cursorIndexOfFailureReason = getColumnIndexOrThrow(_cursor, "failureReason")
            // Pre-sized by row count.
            val _result = ArrayList<RecordingEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: RecordingEntity
                _item = RecordingEntity()
                _item.id = _cursor.getLong(_cursorIndexOfId)
                _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.channelId = _cursor.getInt(_cursorIndexOfChannelId)
                if (_cursor.isNull(_cursorIndexOfChannelTvgId)) {
                    _item.channelTvgId = null
                } else {
                    _item.channelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId)
                }
                _item.groupId = _cursor.getLong(_cursorIndexOfGroupId)
                val _tmp_1: Boolean
                // Non-zero reads as true.
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsCustomGroupContext) != 0
                _item.isCustomGroupContext = _tmp_1
                if (_cursor.isNull(_cursorIndexOfChannelName)) {
                    _item.channelName = null
                } else {
                    _item.channelName = _cursor.getString(_cursorIndexOfChannelName)
                }
                if (_cursor.isNull(_cursorIndexOfChannelLogoUrl)) {
                    _item.channelLogoUrl = null
                } else {
                    _item.channelLogoUrl = _cursor.getString(_cursorIndexOfChannelLogoUrl)
                }
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _item.title = null
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfTitle)
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription)
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.note = null
                } else {
                    _item.note = _cursor.getString(_cursorIndexOfNote)
                }
                _item.programStartUtcMillis = _cursor.getLong(_cursorIndexOfProgramStartUtcMillis)
                _item.programEndUtcMillis = _cursor.getLong(_cursorIndexOfProgramEndUtcMillis)
                _item.startPaddingMinutes = _cursor.getInt(_cursorIndexOfStartPaddingMinutes)
                _item.endPaddingMinutes = _cursor.getInt(_cursorIndexOfEndPaddingMinutes)
                _item.effectiveStartUtcMillis = _cursor.getLong(_cursorIndexOfEffectiveStartUtcMillis)
                _item.effectiveEndUtcMillis = _cursor.getLong(_cursorIndexOfEffectiveEndUtcMillis)
                _item.epgProgramId = _cursor.getLong(_cursorIndexOfEpgProgramId)
                if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
                    _item.sourceUrl = null
                } else {
                    _item.sourceUrl = _cursor.getString(_cursorIndexOfSourceUrl)
                }
                if (_cursor.isNull(_cursorIndexOfProgramIconUrl)) {
                    _item.programIconUrl = null
                } else {
                    _item.programIconUrl = _cursor.getString(_cursorIndexOfProgramIconUrl)
                }
                if (_cursor.isNull(_cursorIndexOfPlaybackUri)) {
                    _item.playbackUri = null
                } else {
                    _item.playbackUri = _cursor.getString(_cursorIndexOfPlaybackUri)
                }
                if (_cursor.isNull(_cursorIndexOfOutputPath)) {
                    _item.outputPath = null
                } else {
                    _item.outputPath = _cursor.getString(_cursorIndexOfOutputPath)
                }
                val _tmp_2: Boolean
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsHls) != 0
                _item.isHls = _tmp_2
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _item.status = null
                } else {
                    _item.status = _cursor.getString(_cursorIndexOfStatus)
                }
                _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt)
                _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                _item.startedAt = _cursor.getLong(_cursorIndexOfStartedAt)
                _item.completedAt = _cursor.getLong(_cursorIndexOfCompletedAt)
                _item.bytesRecorded = _cursor.getLong(_cursorIndexOfBytesRecorded)
                if (_cursor.isNull(_cursorIndexOfFailureReason)) {
                    _item.failureReason = null
                } else {
                    _item.failureReason = _cursor.getString(_cursorIndexOfFailureReason)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * Up to 500 programmes of one channel, earliest start first, mapped onto the alternate field
     * names.
     */
    override fun findByChannel(
        userId: Long,
        channel: String,
    ): ArrayList<EPGEntity> {
        // The first placeholder is the playlist filter; it is bound from the userId parameter.
        val _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? ORDER BY start LIMIT 500"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        // The channel must match exactly.
        _stmt.bindString(_argIndex, channel)
        val __db: RoomDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(__db, _stmt, false, null)
        try {
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSourceId = getColumnIndexOrThrow(_cursor, "sourceId")
            val _cursorIndexOfChannel = getColumnIndexOrThrow(_cursor, "channel")
            val _cursorIndexOfDisplayName = getColumnIndexOrThrow(_cursor, "displayName")
            val _cursorIndexOfTitle = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfDesc = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfIcon = getColumnIndexOrThrow(_cursor, "icon")
            val _cursorIndexOfStart = getColumnIndexOrThrow(_cursor, "start")
            val _cursorIndexOfStop = getColumnIndexOrThrow(_cursor, "stop")
            val _cursorIndexOfIsEmpty = getColumnIndexOrThrow(_cursor, "isEmpty")
            val _cursorIndexOfDurationMinutes = getColumnIndexOrThrow(_cursor, "durationMinutes")
            val _cursorIndexOfStartPosition = getColumnIndexOrThrow(_cursor, "startPosition")
            // Pre-sized by row count.
            val _result = ArrayList<EPGEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: EPGEntity
                _item = EPGEntity()
                _item.rowId = _cursor.getLong(_cursorIndexOfId)
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _item.dbId = null
                } else {
                    _item.dbId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _item.serverId = null
                } else {
                    _item.serverId = _cursor.getLong(_cursorIndexOfSourceId)
                }
                // channel feeds channelKey and displayName feeds channelName.
                _item.channelKey = _cursor.getString(_cursorIndexOfChannel)
                _item.channelName = _cursor.getString(_cursorIndexOfDisplayName)
                _item.title = _cursor.getString(_cursorIndexOfTitle)
                _item.description = _cursor.getString(_cursorIndexOfDesc)
                _item.imageUrl = _cursor.getString(_cursorIndexOfIcon)
                _item.startTime = _cursor.getString(_cursorIndexOfStart)
                _item.stopTime = _cursor.getString(_cursorIndexOfStop)
                val _tmp: Boolean
                _tmp = _cursor.getInt(_cursorIndexOfIsEmpty) != 0
                _item.reminderSet = _tmp
                _item.channelNumber = _cursor.getInt(_cursorIndexOfDurationMinutes)
                _item.progressPercent = _cursor.getInt(_cursorIndexOfStartPosition)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * The mapping of a local playlist, the first row if several exist.
     */
    override fun findByPlaylist(playlistId: Long): PlaylistSyncMappingEntity? {
        // LIMIT 1 without ORDER BY; which row wins among duplicates is up to SQLite.
        val _sql = "SELECT * FROM playlist_sync_mapping WHERE playlistId = ? LIMIT 1"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _stmt.bindLong(_argIndex, playlistId)
        val __db: RoomDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(__db, _stmt, false, null)
        try {
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfRemotePlaylistUuid = getColumnIndexOrThrow(_cursor, "remotePlaylistUuid")
            val _cursorIndexOfUserId = getColumnIndexOrThrow(_cursor, "userId")
            val _cursorIndexOfLastSyncedAt = getColumnIndexOrThrow(_cursor, "lastSyncedAt")
            val _cursorIndexOfLastRevision = getColumnIndexOrThrow(_cursor, "lastRevision")
            // Null when the playlist has no mapping.
            val _result: PlaylistSyncMappingEntity?
            if (_cursor.moveToFirst()) {
                val _tmp: PlaylistSyncMappingEntity
                _tmp = PlaylistSyncMappingEntity()
                _tmp.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _tmp.remotePlaylistUuid = _cursor.getString(_cursorIndexOfRemotePlaylistUuid)
                _tmp.userId = _cursor.getLong(_cursorIndexOfUserId)
                val _tmp_1: Long?
                if (_cursor.isNull(_cursorIndexOfLastSyncedAt)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfLastSyncedAt)
                }
                // lastSyncedAt goes through AppUtils.fromTimestamp here, while readSyncMappings
                // uses Converters.fromTimestamp for the same column; a NULL passes as null either
                // way.
                _tmp.lastSyncedAt = AppUtils.fromTimestamp(_tmp_1)
                _tmp.lastRevision = _cursor.getLong(_cursorIndexOfLastRevision)
                _result = _tmp
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * The first programme on the channel starting at or after afterTime; one already running at
     * afterTime is not returned unless it started exactly then.
     */
    override fun findNextProgram(
        userId: Long,
        channel: String,
        afterTime: String,
    ): EPGEntity? {
        val _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start >= ? ORDER BY start ASC LIMIT 1"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        // The playlist placeholder is bound from the userId parameter, as in findByChannel.
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindString(_argIndex, channel)
        _argIndex = 3
        // Compared as text against start, so afterTime must use the stored format.
        _stmt.bindString(_argIndex, afterTime)
        val __db: RoomDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(__db, _stmt, false, null)
        try {
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow(_cursor, "playlistId")
            val _cursorIndexOfSourceId = getColumnIndexOrThrow(_cursor, "sourceId")
            val _cursorIndexOfChannel = getColumnIndexOrThrow(_cursor, "channel")
            val _cursorIndexOfDisplayName = getColumnIndexOrThrow(_cursor, "displayName")
            val _cursorIndexOfTitle = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfDesc = getColumnIndexOrThrow(_cursor, "desc")
            val _cursorIndexOfIcon = getColumnIndexOrThrow(_cursor, "icon")
            val _cursorIndexOfStart = getColumnIndexOrThrow(_cursor, "start")
            val _cursorIndexOfStop = getColumnIndexOrThrow(_cursor, "stop")
            val _cursorIndexOfIsEmpty = getColumnIndexOrThrow(_cursor, "isEmpty")
            val _cursorIndexOfDurationMinutes = getColumnIndexOrThrow(_cursor, "durationMinutes")
            val _cursorIndexOfStartPosition = getColumnIndexOrThrow(_cursor, "startPosition")
            // Null when nothing later is scheduled on that channel.
            val _result: EPGEntity?
            if (_cursor.moveToFirst()) {
                val _tmp: EPGEntity
                _tmp = EPGEntity()
                _tmp.rowId = _cursor.getLong(_cursorIndexOfId)
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmp.dbId = null
                } else {
                    _tmp.dbId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmp.serverId = null
                } else {
                    _tmp.serverId = _cursor.getLong(_cursorIndexOfSourceId)
                }
                _tmp.channelKey = _cursor.getString(_cursorIndexOfChannel)
                _tmp.channelName = _cursor.getString(_cursorIndexOfDisplayName)
                _tmp.title = _cursor.getString(_cursorIndexOfTitle)
                _tmp.description = _cursor.getString(_cursorIndexOfDesc)
                _tmp.imageUrl = _cursor.getString(_cursorIndexOfIcon)
                _tmp.startTime = _cursor.getString(_cursorIndexOfStart)
                _tmp.stopTime = _cursor.getString(_cursorIndexOfStop)
                val _tmp_1: Boolean
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsEmpty) != 0
                _tmp.reminderSet = _tmp_1
                _tmp.channelNumber = _cursor.getInt(_cursorIndexOfDurationMinutes)
                _tmp.progressPercent = _cursor.getInt(_cursorIndexOfStartPosition)
                _result = _tmp
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * Movie counterpart of getFavoriteSerieIds: live favourites only, in SQLite's natural order.
     */
    override fun listFavoriteMovieIds(
        userId: Long,
        playlistId: Long,
    ): ArrayList<Int?> {
        val _sql = "SELECT movieId FROM movie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0"
        val _stmt = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        val __db: RoomDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(__db, _stmt, false, null)
        try {
            // Pre-sized by row count.
            val _result = ArrayList<Int?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                // Column 0 by position; a NULL movieId is kept as a null entry.
                val _item: Int?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getInt(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * Batch load for the guide grid: programmes of many channels starting in [startTime, endTime),
     * ordered by channel then start so each channel's rows are contiguous and in time order.
     */
    override fun findByChannelsAndRange(
        userId: Long,
        channels: ArrayList<String>,
        startTime: String,
        endTime: String,
    ): ArrayList<EPGEntity> {
        // The column list is explicit: SUBSTR keeps at most the first 1024 characters of each
        // description, and displayName is not selected, so channelName stays unset on these
        // entities.
        val _stringBuilder = StringBuilder("SELECT id, playlistId, sourceId, channel, title, SUBSTR(`desc`, 1, 1024) AS `desc`, icon, `start`, `stop`, isEmpty, durationMinutes, startPosition FROM epg WHERE playlistId = ? AND channel IN (")
        // Channels go into IN () one ? each; an empty list matches nothing.
        val _inputSize = channels.size
        // One placeholder per channel inside the IN (...) list.
        appendPlaceholders(_stringBuilder, _inputSize)
        // start is compared as text on both bounds, so a programme already running at startTime is
        // not included.
        val _sql = _stringBuilder.append(") AND start >= ").append("?").append(" AND start < ").append("?").append(" ORDER BY channel, start").toString()
        // One playlist, one per channel, then two times: with 5 channels, 8 placeholders.
        val _argCount = _inputSize + 3
        val _stmt = RoomSQLiteQuery.acquire(_sql, _argCount)
        // The playlist placeholder is bound from the userId parameter.
        _stmt.bindLong(1, userId)
        var _argIndex = 2
        for (_item in channels) {
            _stmt.bindString(_argIndex, _item)
            _argIndex += 1
        }
        // With 5 channels startTime binds at 7 and endTime at 8, the last index.
        _stmt.bindString(_inputSize + 2, startTime)
        _stmt.bindString(_argCount, endTime)
        val __db: RoomDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = dbQuery(__db, _stmt, false, null)
        try {
            // Fixed positions matching the explicit SELECT list; adding or reordering a column
            // there means renumbering here.
            val _cursorIndexOfId = 0
            val _cursorIndexOfPlaylistId = 1
            val _cursorIndexOfSourceId = 2
            val _cursorIndexOfChannel = 3
            val _cursorIndexOfTitle = 4
            val _cursorIndexOfDesc = 5
            val _cursorIndexOfIcon = 6
            val _cursorIndexOfStart = 7
            val _cursorIndexOfStop = 8
            val _cursorIndexOfIsEmpty = 9
            val _cursorIndexOfDurationMinutes = 10
            val _cursorIndexOfStartPosition = 11
            // Pre-sized by row count.
            val _result = ArrayList<EPGEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: EPGEntity
                _item = EPGEntity()
                val _tmpRowId: Long
                _tmpRowId = _cursor.getLong(_cursorIndexOfId)
                _item.rowId = _tmpRowId
                val _tmpDbId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpDbId = null
                } else {
                    _tmpDbId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _item.dbId = _tmpDbId
                val _tmpServerId: Long?
                if (_cursor.isNull(_cursorIndexOfSourceId)) {
                    _tmpServerId = null
                } else {
                    _tmpServerId = _cursor.getLong(_cursorIndexOfSourceId)
                }
                _item.serverId = _tmpServerId
                val _tmpChannelKey: String?
                _tmpChannelKey = _cursor.getString(_cursorIndexOfChannel)
                _item.channelKey = _tmpChannelKey
                val _tmpTitle: String?
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                _item.title = _tmpTitle
                val _tmpDescription: String?
                _tmpDescription = _cursor.getString(_cursorIndexOfDesc)
                // Holds at most 1024 characters, the cut made in SQL.
                _item.description = _tmpDescription
                val _tmpImageUrl: String?
                _tmpImageUrl = _cursor.getString(_cursorIndexOfIcon)
                _item.imageUrl = _tmpImageUrl
                val _tmpStartTime: String?
                _tmpStartTime = _cursor.getString(_cursorIndexOfStart)
                _item.startTime = _tmpStartTime
                _item.start = _tmpStartTime // the guide's batch loader reads start and stop
                val _tmpStopTime: String?
                _tmpStopTime = _cursor.getString(_cursorIndexOfStop)
                // stopTime and stop carry the same value.
                _item.stopTime = _tmpStopTime
                _item.stop = _tmpStopTime
                val _tmpReminderSet: Boolean
                _tmpReminderSet = _cursor.getInt(_cursorIndexOfIsEmpty) != 0
                _item.reminderSet = _tmpReminderSet
                val _tmpChannelNumber: Int
                _tmpChannelNumber = _cursor.getInt(_cursorIndexOfDurationMinutes)
                _item.channelNumber = _tmpChannelNumber
                val _tmpProgressPercent: Int
                _tmpProgressPercent = _cursor.getInt(_cursorIndexOfStartPosition)
                _item.progressPercent = _tmpProgressPercent
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _stmt.release()
        }
    }

    /**
     * Programmes of one channel that overlap [start, end): they stop after start and begin before
     * end, so a programme running across start is included, e.g. one from 09:00 to 11:00 for a
     * window from 10:00 to 12:00.
     */
    override fun findByTitleRange(playlistId: Long, channelId: String, start: String, end: String): ArrayList<EPGEntity> {
        // Differs from findByChannelAndRange, which keeps only programmes starting inside the
        // window.
        val sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND stop > ? AND start < ? ORDER BY start ASC"
        val statement = RoomSQLiteQuery.acquire(sql, 4)
        statement.bindLong(1, playlistId)
        statement.bindString(2, channelId)
        // All bounds are text and must share the stored start and stop format.
        statement.bindString(3, start)
        statement.bindString(4, end)
        val database = database as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = dbQuery(database, statement, false, null)
        return try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val channelIndex = getColumnIndexOrThrow(cursor, "channel")
            val displayNameIndex = getColumnIndexOrThrow(cursor, "displayName")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val descIndex = getColumnIndexOrThrow(cursor, "desc")
            val iconIndex = getColumnIndexOrThrow(cursor, "icon")
            val startIndex = getColumnIndexOrThrow(cursor, "start")
            val stopIndex = getColumnIndexOrThrow(cursor, "stop")
            val isEmptyIndex = getColumnIndexOrThrow(cursor, "isEmpty")
            val durationMinutesIndex = getColumnIndexOrThrow(cursor, "durationMinutes")
            val startPositionIndex = getColumnIndexOrThrow(cursor, "startPosition")
            // Pre-sized by row count.
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                entity.rowId = cursor.getLong(idIndex)
                if (cursor.isNull(playlistIdIndex)) {
                    entity.dbId = null
                } else {
                    entity.dbId = cursor.getLong(playlistIdIndex)
                }
                if (cursor.isNull(sourceIdIndex)) {
                    entity.serverId = null
                } else {
                    entity.serverId = cursor.getLong(sourceIdIndex)
                }
                entity.channelKey = cursor.getString(channelIndex)
                entity.channelName = cursor.getString(displayNameIndex)
                entity.title = cursor.getString(titleIndex)
                entity.description = cursor.getString(descIndex)
                entity.imageUrl = cursor.getString(iconIndex)
                entity.startTime = cursor.getString(startIndex)
                entity.stopTime = cursor.getString(stopIndex)
                entity.reminderSet = cursor.getInt(isEmptyIndex) != 0
                entity.channelNumber = cursor.getInt(durationMinutesIndex)
                entity.progressPercent = cursor.getInt(startPositionIndex)
                result.add(entity)
            }
            result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun searchProgramsFiltered(
        userId: Long,
        playlistId: Long,
        categoryIds: List<Long?>,
        titleQuery: String,
        offset: Int,
        limit: Int
    ): ArrayList<EPGEntity> {
        // Each category id needs its own "?" inside IN (...), so the text is split here and the
        // placeholders are appended by appendPlaceholders before the closing brackets.
        val builder = StringBuilder("SELECT e.* FROM epg e INNER JOIN chaines_tv c ON c.userId = ? AND c.playlistId = ? AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) WHERE e.playlistId = ? AND e.title LIKE ? AND (c.groupId IS NULL OR c.groupId IN (")
        // The number of group placeholders, which also shifts the limit and offset indexes.
        val size = categoryIds.size
        // Build category placeholders
        appendPlaceholders(builder, size)
        val sql = builder.append(")) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ").append("?")
            .append(" OFFSET ").append("?").toString()

        // Total params: userId, playlistId, playlistId, title, categoryIds..., limit, offset
        val paramCount = size + 6
        // With 2 group ids: 4 fixed values, the ids at 5 and 6, limit at 7 and offset at 8, which
        // is size + 6.
        val statement = RoomSQLiteQuery.acquire(sql, paramCount)

        statement.bindLong(1, userId)      // c.userId
        statement.bindLong(2, playlistId)  // c.playlistId
        statement.bindLong(3, playlistId)  // e.playlistId
        statement.bindString(4, titleQuery)  // e.title LIKE

        // Bind category IDs (nullable)
        var paramIndex = 5
        for (catId in categoryIds) {
            // A null id binds NULL, and c.groupId IN (NULL) never matches, so null entries add
            // nothing beyond the IS NULL test already in the SQL.
            if (catId == null) {
                statement.bindNull(paramIndex)
            } else {
                statement.bindLong(paramIndex, catId)
            }
            paramIndex++
        }

        // The index right after the ids; offset then takes the last index, paramCount.
        statement.bindLong(size + 5, limit.toLong())
        statement.bindLong(paramCount, offset.toLong())

        val database = database as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        // Not copied, no cancellation signal.
        val cursor = dbQuery(database, statement, false, null)

        return try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val sourceIdIndex = getColumnIndexOrThrow(cursor, "sourceId")
            val channelIndex = getColumnIndexOrThrow(cursor, "channel")
            val displayNameIndex = getColumnIndexOrThrow(cursor, "displayName")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val descIndex = getColumnIndexOrThrow(cursor, "desc")
            val iconIndex = getColumnIndexOrThrow(cursor, "icon")
            val startIndex = getColumnIndexOrThrow(cursor, "start")
            val stopIndex = getColumnIndexOrThrow(cursor, "stop")
            val isEmptyIndex = getColumnIndexOrThrow(cursor, "isEmpty")
            val durationMinutesIndex = getColumnIndexOrThrow(cursor, "durationMinutes")
            val startPositionIndex = getColumnIndexOrThrow(cursor, "startPosition")

            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                entity.rowId = cursor.getLong(idIndex)
                if (cursor.isNull(playlistIdIndex)) {
                    entity.dbId = null
                } else {
                    entity.dbId = cursor.getLong(playlistIdIndex)
                }
                if (cursor.isNull(sourceIdIndex)) {
                    entity.serverId = null
                } else {
                    entity.serverId = cursor.getLong(sourceIdIndex)
                }
                entity.channelKey = cursor.getString(channelIndex)
                entity.channelName = cursor.getString(displayNameIndex)
                entity.title = cursor.getString(titleIndex)
                entity.description = cursor.getString(descIndex)
                entity.imageUrl = cursor.getString(iconIndex)
                entity.startTime = cursor.getString(startIndex)
                entity.stopTime = cursor.getString(stopIndex)
                entity.reminderSet = cursor.getInt(isEmptyIndex) != 0
                entity.channelNumber = cursor.getInt(durationMinutesIndex)
                entity.progressPercent = cursor.getInt(startPositionIndex)
                result.add(entity)
            }
            result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Every recording of every user and playlist, newest created first, with no status filter;
     * listScheduled and findNext filter and re-sort this in memory.
     */
    override fun listPending(): ArrayList<RecordingEntity> {
        // No placeholders, so acquire gets 0.
        val sql = "SELECT * FROM recordings ORDER BY createdAt DESC"
        val statement = RoomSQLiteQuery.acquire(sql, 0)
        val database = database as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = dbQuery(database, statement, false, null)
        return try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val userIdIndex = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdIndex = getColumnIndexOrThrow(cursor, "playlistId")
            val channelIdIndex = getColumnIndexOrThrow(cursor, "channelId")
            val channelTvgIdIndex = getColumnIndexOrThrow(cursor, "channelTvgId")
            val groupIdIndex = getColumnIndexOrThrow(cursor, "groupId")
            val isCustomGroupContextIndex = getColumnIndexOrThrow(cursor, "isCustomGroupContext")
            val channelNameIndex = getColumnIndexOrThrow(cursor, "channelName")
            val channelLogoUrlIndex = getColumnIndexOrThrow(cursor, "channelLogoUrl")
            val titleIndex = getColumnIndexOrThrow(cursor, "title")
            val descriptionIndex = getColumnIndexOrThrow(cursor, "description")
            val noteIndex = getColumnIndexOrThrow(cursor, "note")
            val programStartUtcMillisIndex = getColumnIndexOrThrow(cursor, "programStartUtcMillis")
            val programEndUtcMillisIndex = getColumnIndexOrThrow(cursor, "programEndUtcMillis")
            val startPaddingMinutesIndex = getColumnIndexOrThrow(cursor, "startPaddingMinutes")
            val endPaddingMinutesIndex = getColumnIndexOrThrow(cursor, "endPaddingMinutes")
            val effectiveStartUtcMillisIndex = getColumnIndexOrThrow(cursor, "effectiveStartUtcMillis")
            val effectiveEndUtcMillisIndex = getColumnIndexOrThrow(cursor, "effectiveEndUtcMillis")
            val epgProgramIdIndex = getColumnIndexOrThrow(cursor, "epgProgramId")
            val sourceUrlIndex = getColumnIndexOrThrow(cursor, "sourceUrl")
            val programIconUrlIndex = getColumnIndexOrThrow(cursor, "programIconUrl")
            val playbackUriIndex = getColumnIndexOrThrow(cursor, "playbackUri")
            val outputPathIndex = getColumnIndexOrThrow(cursor, "outputPath")
            val isHlsIndex = getColumnIndexOrThrow(cursor, "isHls")
            val statusIndex = getColumnIndexOrThrow(cursor, "status")
            val createdAtIndex = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updatedAt")
            val startedAtIndex = getColumnIndexOrThrow(cursor, "startedAt")
            val completedAtIndex = getColumnIndexOrThrow(cursor, "completedAt")
            val bytesRecordedIndex = getColumnIndexOrThrow(cursor, "bytesRecorded")
            val failureReasonIndex = getColumnIndexOrThrow(cursor, "failureReason")
            // Pre-sized by row count.
            val result = ArrayList<RecordingEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = RecordingEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.channelId = cursor.getInt(channelIdIndex)
                if (cursor.isNull(channelTvgIdIndex)) {
                    entity.channelTvgId = null
                } else {
                    entity.channelTvgId = cursor.getString(channelTvgIdIndex)
                }
                // Read without a null check; NULL gives 0.
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.isCustomGroupContext = cursor.getInt(isCustomGroupContextIndex) != 0
                if (cursor.isNull(channelNameIndex)) {
                    entity.channelName = null
                } else {
                    entity.channelName = cursor.getString(channelNameIndex)
                }
                if (cursor.isNull(channelLogoUrlIndex)) {
                    entity.channelLogoUrl = null
                } else {
                    entity.channelLogoUrl = cursor.getString(channelLogoUrlIndex)
                }
                if (cursor.isNull(titleIndex)) {
                    entity.title = null
                } else {
                    entity.title = cursor.getString(titleIndex)
                }
                if (cursor.isNull(descriptionIndex)) {
                    entity.description = null
                } else {
                    entity.description = cursor.getString(descriptionIndex)
                }
                if (cursor.isNull(noteIndex)) {
                    entity.note = null
                } else {
                    entity.note = cursor.getString(noteIndex)
                }
                entity.programStartUtcMillis = cursor.getLong(programStartUtcMillisIndex)
                entity.programEndUtcMillis = cursor.getLong(programEndUtcMillisIndex)
                entity.startPaddingMinutes = cursor.getInt(startPaddingMinutesIndex)
                entity.endPaddingMinutes = cursor.getInt(endPaddingMinutesIndex)
                entity.effectiveStartUtcMillis = cursor.getLong(effectiveStartUtcMillisIndex)
                entity.effectiveEndUtcMillis = cursor.getLong(effectiveEndUtcMillisIndex)
                entity.epgProgramId = cursor.getLong(epgProgramIdIndex)
                if (cursor.isNull(sourceUrlIndex)) {
                    entity.sourceUrl = null
                } else {
                    entity.sourceUrl = cursor.getString(sourceUrlIndex)
                }
                if (cursor.isNull(programIconUrlIndex)) {
                    entity.programIconUrl = null
                } else {
                    entity.programIconUrl = cursor.getString(programIconUrlIndex)
                }
                if (cursor.isNull(playbackUriIndex)) {
                    entity.playbackUri = null
                } else {
                    entity.playbackUri = cursor.getString(playbackUriIndex)
                }
                if (cursor.isNull(outputPathIndex)) {
                    entity.outputPath = null
                } else {
                    entity.outputPath = cursor.getString(outputPathIndex)
                }
                entity.isHls = cursor.getInt(isHlsIndex) != 0
                if (cursor.isNull(statusIndex)) {
                    entity.status = null
                } else {
                    entity.status = cursor.getString(statusIndex)
                }
                // Timestamps are read as plain longs; NULL gives 0.
                entity.createdAt = cursor.getLong(createdAtIndex)
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.startedAt = cursor.getLong(startedAtIndex)
                entity.completedAt = cursor.getLong(completedAtIndex)
                entity.bytesRecorded = cursor.getLong(bytesRecordedIndex)
                if (cursor.isNull(failureReasonIndex)) {
                    entity.failureReason = null
                } else {
                    entity.failureReason = cursor.getString(failureReasonIndex)
                }
                result.add(entity)
            }
            // Returned as the value of try; the finally runs before it leaves.
            result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    // app-services (PlaylistLoadTask): the sync mappings of one user's playlists.
    override fun getMappingsForUser(userId: Long): ArrayList<PlaylistSyncMappingEntity> {
        // Same mapping as listForPlaylist, through readSyncMappings, but filtered by user instead
        // of playlist.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_sync_mapping WHERE userId = ?", 1)
        query.bindLong(1, userId)
        return readSyncMappings(query)
    }

    // Added for EpgChannelMatcher (leaf-app): the distinct XMLTV channels of a playlist's guide,
    // one row per source and channel id.
    override fun getEpgChannels(playlistId: Long): ArrayList<EpgChannelRow> {
        // MAX(displayName) keeps the greatest non-NULL name per source and channel, so of 'News'
        // and 'News HD' it keeps 'News HD'; unlike findAllByPlaylist it lets '' through and keeps
        // empty channel ids.
        val query = RoomSQLiteQuery.acquire(
            "SELECT sourceId, channel, MAX(displayName) FROM epg WHERE playlistId = ? AND channel IS NOT NULL GROUP BY sourceId, channel", 1)
        // One placeholder, the playlist.
        query.bindLong(1, playlistId)
        val db = this.db
        db.assertNotSuspendingTransaction()
        val cursor = dbQuery(db, query, false, null)
        try {
            // Pre-sized by row count.
            val result = ArrayList<EpgChannelRow>(cursor.count)
            while (cursor.moveToNext()) {
                val row = EpgChannelRow()
                // Columns by position: sourceId, channel, then the MAX of displayName.
                row.sourceId = if (cursor.isNull(0)) null else cursor.getLong(0)
                // Read without a null check; the WHERE excludes NULL channels.
                row.channelId = cursor.getString(1)
                // NULL when every name of the group is NULL.
                row.displayName = if (cursor.isNull(2)) null else cursor.getString(2)
                result.add(row)
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    companion object {
        @JvmStatic
        fun readEpg(cursor: Cursor): EPGEntity {
            // getColumnIndex returns -1 for a missing column, and each field below is only read
            // when its index is not -1, so the same mapper serves SELECT * and partial column
            // lists.
            val idIndex = getColumnIndex(cursor, "id")
            val playlistIdIndex = getColumnIndex(cursor, "playlistId")
            val sourceIdIndex = getColumnIndex(cursor, "sourceId")
            val channelIndex = getColumnIndex(cursor, "channel")
            val displayNameIndex = getColumnIndex(cursor, "displayName")
            val titleIndex = getColumnIndex(cursor, "title")
            val descIndex = getColumnIndex(cursor, "desc")
            val iconIndex = getColumnIndex(cursor, "icon")
            val startIndex = getColumnIndex(cursor, "start")
            val stopIndex = getColumnIndex(cursor, "stop")
            val isEmptyIndex = getColumnIndex(cursor, "isEmpty")
            val durationMinutesIndex = getColumnIndex(cursor, "durationMinutes")
            val startPositionIndex = getColumnIndex(cursor, "startPosition")
            val entity = EPGEntity()
            // A missing id column leaves id at the entity's default.
            if (idIndex != -1) {
                entity.id = cursor.getLong(idIndex)
            }
            // playlistId becomes null for a NULL value, while a missing column leaves the default
            // untouched.
            if (playlistIdIndex != -1) {
                if (cursor.isNull(playlistIdIndex)) {
                    entity.playlistId = null
                } else {
                    entity.playlistId = cursor.getLong(playlistIdIndex)
                }
            }
            if (sourceIdIndex != -1) {
                if (cursor.isNull(sourceIdIndex)) {
                    entity.sourceId = null
                } else {
                    entity.sourceId = cursor.getLong(sourceIdIndex)
                }
            }
            // Text columns need no null check; getString returns null for NULL.
            if (channelIndex != -1) {
                entity.channel = cursor.getString(channelIndex)
            }
            if (displayNameIndex != -1) {
                entity.displayName = cursor.getString(displayNameIndex)
            }
            if (titleIndex != -1) {
                entity.title = cursor.getString(titleIndex)
            }
            if (descIndex != -1) {
                entity.desc = cursor.getString(descIndex)
            }
            if (iconIndex != -1) {
                entity.icon = cursor.getString(iconIndex)
            }
            if (startIndex != -1) {
                entity.start = cursor.getString(startIndex)
            }
            if (stopIndex != -1) {
                entity.stop = cursor.getString(stopIndex)
            }
            // Non-zero reads as true.
            if (isEmptyIndex != -1) {
                entity.isEmpty = cursor.getInt(isEmptyIndex) != 0
            }
            if (durationMinutesIndex != -1) {
                entity.durationMinutes = cursor.getInt(durationMinutesIndex)
            }
            if (startPositionIndex != -1) {
                entity.startPosition = cursor.getInt(startPositionIndex)
            }
            // The same row under the names the player's mini EPG, its reminders and the search results read.
            entity.rowId = entity.id
            // Copied after every read, so with no start column startTime takes whatever default
            // start holds.
            entity.startTime = entity.start
            entity.stopTime = entity.stop
            // With no desc column or a NULL desc, description becomes "".
            entity.description = entity.desc ?: ""
            // dbId gets playlistId, null included.
            entity.dbId = entity.playlistId
            return entity
        }
    }

    // ---- app-services: the EPG cleanup and search queries of UpdateServiceLogic and SearchOptimizer

    override fun deleteOldPrograms(playlistId: Long, threshold: String) {
        // Deletes the playlist's programmes that started before threshold, compared as text; a
        // long programme that started before threshold but is still running is deleted too.
        val stmt = db.compileStatement("DELETE FROM epg WHERE playlistId = ? AND start < ?")
        stmt.bindLong(1, playlistId)
        // threshold must use the stored start format for the comparison to order correctly.
        stmt.bindString(2, threshold)
        try {
            // Runs as one transaction; the compiled statement is closed in finally either way.
            inTransaction { stmt.executeUpdateDelete() }
        } finally {
            stmt.close()
        }
    }

    /**
     * termSlots 1: the term fills the single title LIKE, four placeholders in all.
     */
    override fun searchAllProgramsByTitle(playlistId: Long, searchTerm: String, offset: Int, limit: Int): ArrayList<EPGEntity> =
        searchEpgPage("SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.title LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?", playlistId, searchTerm, 1, offset, limit)

    /**
     * termSlots 1 against the description.
     */
    override fun searchAllProgramsByDescription(playlistId: Long, searchTerm: String, offset: Int, limit: Int): ArrayList<EPGEntity> =
        searchEpgPage("SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.`desc` LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?", playlistId, searchTerm, 1, offset, limit)

    /**
     * termSlots 2 binds the same term to the title and the description LIKE.
     */
    override fun searchAllProgramsWithPagination(playlistId: Long, searchTerm: String, offset: Int, limit: Int): ArrayList<EPGEntity> =
        searchEpgPage("SELECT e.* FROM epg e WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?", playlistId, searchTerm, 2, offset, limit)

    /** Binds the playlist, the term [termSlots] times, then limit and offset. */
    private fun searchEpgPage(sql: String, playlistId: Long, term: String, termSlots: Int, offset: Int, limit: Int): ArrayList<EPGEntity> {
        // 3 + termSlots arguments: with termSlots 2 the term binds at 2 and 3, limit at 4 and
        // offset at 5; the sql passed in must have exactly that many placeholders in that order.
        val query = RoomSQLiteQuery.acquire(sql, 3 + termSlots)
        query.bindLong(1, playlistId)
        // The term is bound unchanged; callers add any % wildcards.
        for (i in 0 until termSlots) query.bindString(2 + i, term)
        query.bindLong(2 + termSlots, limit.toLong())
        query.bindLong(3 + termSlots, offset.toLong())
        // readEpgList maps every row through readEpg and releases the query.
        return readEpgList(query)
    }

    /** searchProgramsFiltered on the description instead of the title. */
    override fun searchByDescriptionInGroups(userId: Long, playlistId: Long, groupIds: List<Long?>, q: String, offset: Int, limit: Int): ArrayList<EPGEntity> {
        // Joins the channel list the same way as the title searches, by trimmed, lower-cased
        // tvgId, but matches the term against the description.
        val builder = StringBuilder("SELECT e.* FROM epg e INNER JOIN chaines_tv c ON c.userId = ? AND c.playlistId = ? AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) WHERE e.playlistId = ? AND e.`desc` LIKE ? AND (c.groupId IS NULL OR c.groupId IN (")
        // One ? per group id; an empty list leaves only ungrouped channels.
        appendPlaceholders(builder, groupIds.size)
        builder.append(")) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?")
        // groupIds.size + 6: userId, playlistId twice, the term, the ids, then limit and offset.
        val query = RoomSQLiteQuery.acquire(builder.toString(), groupIds.size + 6)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, playlistId)
        query.bindString(4, q)
        var index = 5
        for (id in groupIds) {
            // A null id binds NULL, which IN never matches.
            if (id == null) query.bindNull(index) else query.bindLong(index, id)
            index++
        }
        // index has moved past the ids: with 3 ids limit binds at 8 and offset at 9.
        query.bindLong(index, limit.toLong())
        query.bindLong(index + 1, offset.toLong())
        // readEpgList maps rows through readEpg and releases the query.
        return readEpgList(query)
    }
}
