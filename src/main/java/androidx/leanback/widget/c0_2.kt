/*
 * Serves either as one of several Room data-access objects or as one of two cloud playlist-sync
 * helpers, depending on which constructor and role number built the instance. The five untyped
 * slots then hold that role's database, adapters, prepared statements, executor or sync
 * collaborators, and instance methods cast the slot they need. Read methods acquire a pooled
 * RoomSQLiteQuery, bind their arguments, run it on the AppDatabase_Impl in a_3, copy cursor rows
 * into entities, and close the cursor and release the query in a finally block. Write methods open
 * a transaction, run an adapter or a shared compiled statement, then mark the transaction
 * successful and end it, so a throwing write is rolled back. For sync, U starts a session on the
 * manager in a_3 and pulls through the repository instance in b via W, which calls the
 * pullPlaylists Cloud Function; X builds a push payload on the executor in e before continuing.
 */
package androidx.leanback.widget

import android.content.Context
import android.database.Cursor
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query as dbQuery
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.functions.FirebaseFunctions
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import com.albevo.wave_iptv.entity.ParentalCodeEntity
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity
import com.albevo.wave_iptv.entity.UserEntity
import common.FailureLogger
import app.epg.UpdateStatement
import app.epg.EntityInsertAdapter
import common.LocalDataSource
import app.epg.EntityWriteAdapter
import app.epg.QueryCallable
import com.albevo.wave_iptv.utils.Converters
import session.SyncSessionManager
import app.database2.FavoritesReminderSql
import app.database2.UserHistorySql
import app.remotesync.BuildPayloadTask
import app.remotesync.SyncContinuation2
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class c0_2 : ChaineFavoriteDao, ParentalCodeDao, PlaylistEpgSourceDao, UserDao {

    /**
     * The five untyped slots hold different things in each role. For example, a_3 is the database
     * in the DAO roles and the sync session manager in the sync coordinator role.
     */
    @JvmField var e: Any? = null
    /**
     * In the DAO roles b holds an insert adapter or, for parental codes, a shared statement. In
     * the sync repository role it holds the FirebaseFunctions client, and in the coordinator role
     * it holds the nested repository instance that U calls W on.
     */
    @JvmField var b: Any? = null
    /**
     * c holds an update adapter or shared statement in the DAO roles, the LocalDataSource in the
     * repository role, and the playlist DAO in the coordinator role.
     */
    @JvmField var c: Any? = null
    /**
     * In the repository role a_3 holds the application context instead. Any DAO method called on
     * an instance whose a_3 is not an AppDatabase_Impl fails its cast.
     */
    @JvmField var a_3: Any? = null
    /**
     * d holds a shared statement in the DAO roles and the playlist EPG source DAO in the
     * coordinator role. It stays null in the repository role.
     */
    @JvmField var d: Any? = null

    /**
     * Stores the arguments by position in a_3, b, c, d, e, which is not the declaration order; for
     * example c0_2(x, y, z, w, v) leaves a_3 = x and e = v. No role check happens, so the caller
     * must pass exactly the objects that the later methods will cast.
     */
    constructor(o: Any?, o1: Any?, o2: Any?, o3: Any?, o4: Any?) {
        a_3 = o
        b = o1
        c = o2
        d = o3
        e = o4
    }

    /**
     * Builds one of the two sync roles. Any i other than 5 yields the coordinator, which itself
     * constructs a role-5 repository for b, so a coordinator holds two single-thread executors:
     * its own in e and the repository's.
     */
    constructor(context: Context, i: Int) {
        when (i) {
            // Remote playlist sync repository backed by Cloud Functions
            5 -> {
                // A single-thread executor runs submitted tasks one at a time in submission order;
                // X relies on this one in the repository role.
                e = Executors.newSingleThreadExecutor()
                // Keeping the application context instead of the given one means the instance
                // never holds an Activity or Service beyond its lifetime.
                val applicationContext = context.applicationContext
                a_3 = applicationContext
                // The Functions client is bound to the europe-west1 region, so the callable name
                // used in W resolves against that region.
                b = FirebaseFunctions.getInstance("europe-west1")
                c = LocalDataSource(applicationContext, 3)
            }
            // Cloud playlist sync coordinator
            else -> {
                e = Executors.newSingleThreadExecutor()
                val applicationContext = context.applicationContext
                // a_3 carries the session manager in this role, so DAO methods that cast a_3 to
                // AppDatabase_Impl throw on a coordinator.
                a_3 = SyncSessionManager.getInstance(applicationContext)
                // The nested instance is the role-5 repository; U reaches the network only through
                // it.
                b = c0_2(applicationContext, 5)
                val database = AppDatabase.getDatabase(applicationContext)
                c = database.playlistDao()
                d = database.playlistEpgSourceDao()
            }
        }
    }


    /**
     * Builds one of the DAO roles around the given database. The slot an adapter or statement
     * lands in decides which methods can work on the instance, so moving one breaks every method
     * that casts that slot.
     */
    constructor(database: AppDatabase_Impl, i: Int) {
        when (i) {
            // Parental code DAO
            8 -> {
                this.a_3 = database
                b = FavoritesReminderSql(database, 4)
                FavoritesReminderSql(database, 5)
                c = FavoritesReminderSql(database, 6)
                d = FavoritesReminderSql(database, 7)
                // Room's EntityUpsertionAdapter tries the insert adapter first and falls back to
                // the update adapter when the insert hits a unique-constraint conflict; saveCode
                // writes through it.
                val insertAdapter = EntityInsertAdapter(database, 20)
                val updateAdapter = EntityWriteAdapter(database, 18)
                e = EntityUpsertionAdapter<Any>(insertAdapter, updateAdapter)
            }
            // Playlist EPG source DAO
            9 -> {
                this.a_3 = database
                b = EntityInsertAdapter(database, 22)
                c = EntityWriteAdapter(database, 21)
                d = FavoritesReminderSql(database, 12)
                e = FavoritesReminderSql(database, 13)
            }
            // User DAO
            10 -> {
                this.a_3 = database
                b = EntityInsertAdapter(database, 29)
                EntityWriteAdapter(database, 28)
                c = EntityWriteAdapter(database, 29)
                d = UserHistorySql(database, 0)
                e = UserHistorySql(database, 1)
            }
            // Channel favorite DAO
            else -> {
                this.a_3 = database
                EntityInsertAdapter(database, 6)
                b = EntityInsertAdapter(database, 7)
                EntityWriteAdapter(database, 8)
                c = UpdateStatement(database, 14)
                d = UpdateStatement(database, 15)
                UpdateStatement(database, 16)
                e = UpdateStatement(database, 17)
            }
        }
    }


    /**
     * Leaves all five slots null and ignores i, so any instance method called on such an object
     * fails when it casts its slot.
     */
    constructor(i: Int)

    /**
     * Lenient conversions from an untyped value; a failed parse in them turns into a default
     * instead of an exception.
     */
    companion object {
        // Reads a flag. A Boolean is returned as is, a Number is true when its integer part is
        // non-zero, and anything else is true only if its text is "true" in any letter case. So
        // 0.7 gives false because toInt truncates it to 0, 2 gives true, TRUE gives true, yes
        // gives false and null gives false.
        @JvmStatic
        fun M(o: Any?): Boolean {
            if (o is Boolean) {
                return o
            }
            if (o is Number) {
                return o.toInt() != 0
            }
            if (o != null) {
                return "true".equals(o.toString(), ignoreCase = true)
            }
            return false
        }

        // Reads a whole number. A Number is truncated, so 3.9 gives 3, and anything else is parsed
        // from its text, with any failure giving 0. Null becomes the text null and so also gives
        // 0; "12" gives 12, but " 12" gives 0 because parseLong does not trim.
        @JvmStatic
        fun N(o: Any?): Long {
            if (o is Number) {
                return o.toLong()
            }
            return try {
                java.lang.Long.parseLong(o.toString())
            } catch (e: Exception) {
                0L
            }
        }

        // Turns null into the empty string and anything else into its toString text.
        @JvmStatic
        fun O(o: Any?): String {
            return if (o == null) "" else o.toString()
        }

        // True when s is non-null and still non-empty after trimming every character at or below
        // the space code. A string of spaces and tabs gives false, and a padded letter gives true.
        @JvmStatic
        fun S(s: String?): Boolean {
            return s != null && s.trim { it <= ' ' }.isNotEmpty()
        }
    }

    /**
     * Returns the enabled source to try first for the user's playlist, or null when none is
     * enabled. Rows sort by ascending priority with ascending sourceId as the tie-break, and LIMIT
     * 1 keeps the first. With enabled rows (priority 2, id 5), (1, 9) and (1, 3), the row with id
     * 3 wins; disabled rows never qualify.
     */
    override fun findSource(userId: Long, playlistId: Long): PlaylistEpgSourceEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1 ORDER BY priority ASC, sourceId ASC LIMIT 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        // Room throws here when the call comes from a coroutine context inherited from a
        // suspending transaction but not on that transaction's thread, where this blocking read
        // would escape the transaction. The other blocking methods make the same check first.
        database.assertNotSuspendingTransaction()
        // The false argument tells Room not to copy the cursor into memory, and null means no
        // cancellation signal.
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            // Column indexes are looked up by name once, before any row is read. A renamed column
            // makes getColumnIndexOrThrow throw instead of reading the wrong field.
            val sourceIdColumn = getColumnIndexOrThrow(cursor, "sourceId")
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val urlColumn = getColumnIndexOrThrow(cursor, "url")
            val priorityColumn = getColumnIndexOrThrow(cursor, "priority")
            val enabledColumn = getColumnIndexOrThrow(cursor, "enabled")
            val labelColumn = getColumnIndexOrThrow(cursor, "label")
            val createdAtColumn = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtColumn = getColumnIndexOrThrow(cursor, "updatedAt")
            var entity: PlaylistEpgSourceEntity? = null
            // moveToFirst is false on an empty result, which leaves entity null.
            if (cursor.moveToFirst()) {
                entity = PlaylistEpgSourceEntity()
                entity.sourceId = cursor.getLong(sourceIdColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.url = cursor.getString(urlColumn)
                entity.priority = cursor.getInt(priorityColumn)
                // Booleans are stored as integers, so any non-zero value reads as true.
                entity.enabled = cursor.getInt(enabledColumn) != 0
                if (cursor.isNull(labelColumn)) {
                    entity.label = null
                } else {
                    entity.label = cursor.getString(labelColumn)
                }
                entity.createdAt = cursor.getLong(createdAtColumn)
                entity.updatedAt = cursor.getLong(updatedAtColumn)
            }
            return entity
        } finally {
            // The cursor is closed and the query is then released back to Room's pool even when
            // mapping throws, so no cursor stays open and the pooled query can be reused.
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns every user sorted by name ascending, or an empty list when there are none.
     */
    override fun listAll(): ArrayList<UserEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY name ASC", 0)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val nameColumn = getColumnIndexOrThrow(cursor, "name")
            val avatarColumn = getColumnIndexOrThrow(cursor, "avatar")
            val createdAtColumn = getColumnIndexOrThrow(cursor, "created_at")
            val lastActiveAtColumn = getColumnIndexOrThrow(cursor, "last_active_at")
            // The list is presized to the row count so it does not grow while filling.
            val list = ArrayList<UserEntity>(cursor.count)
            // moveToNext starts before the first row, so the loop visits every row, and an empty
            // result gives an empty list.
            while (cursor.moveToNext()) {
                val entity = UserEntity()
                entity.userId = cursor.getLong(userIdColumn)
                entity.name = cursor.getString(nameColumn)
                entity.avatar = cursor.getString(avatarColumn)
                // A NULL timestamp is passed on as null instead of being read, because getLong
                // would turn NULL into 0; otherwise Converters.fromTimestamp receives the stored
                // long.
                entity.createdAt = Converters.fromTimestamp(
                    if (cursor.isNull(createdAtColumn)) null else cursor.getLong(createdAtColumn)
                )
                entity.lastActiveAt = Converters.fromTimestamp(
                    if (cursor.isNull(lastActiveAtColumn)) null else cursor.getLong(lastActiveAtColumn)
                )
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Inserts through the adapter in b inside a transaction. b must hold the favourite insert
     * adapter, as set by the channel favourite construction.
     */
    override fun insertFavorite(entity: ChaineFavoriteEntity) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (b as EntityInsertAdapter).insert(entity)
            // setTransactionSuccessful runs only after the write returns; if the adapter throws,
            // it is skipped, and endTransaction then rolls the write back.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns at most limit favourite channels of the user's playlist, skipping soft-deleted
     * favourites and hidden channels. The join matches channel id, user and playlist together, so
     * a favourite only pairs with the channel row of its own user and playlist.
     */
    override fun listByType(limit: Int, userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        // The ORDER BY puts favourites without a displayOrder after those with one, sorts the rest
        // by displayOrder, and breaks ties by newest addedDate. With A at order 2, C at order 1,
        // and B and D unordered but B added later, the result is C, A, B, D.
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC LIMIT ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        // limit is the third placeholder. SQLite returns no rows for 0 and treats a negative value
        // such as -1 as no limit.
        query.bindLong(3, limit.toLong())
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val idColumn = getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = getColumnIndexOrThrow(cursor, "dateAjout")
            // Column names mix snake_case, such as tv_archive, category_id and group_order, with
            // camelCase ones, and must match the table exactly.
            val tvArchiveColumn = getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = getColumnIndexOrThrow(cursor, "group_order")
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                // Nullable integer columns (groupId, tvArchiveDuration, displayOrder,
                // originalOrder) are checked with isNull first, since getLong and getInt would
                // read NULL as 0.
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.nom = cursor.getString(nomColumn)
                entity.urlStream = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration =
                    if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.isHidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupe = cursor.getString(groupeColumn)
                entity.isFavorite = cursor.getInt(isFavoriteColumn) != 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Updates the EPG source through the update adapter in c inside a transaction, so a failing
     * update leaves no partial change. c holds that adapter in the EPG source construction.
     */
    override fun updateSource(entity: PlaylistEpgSourceEntity) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (c as EntityWriteAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Runs the shared compiled statement in d with id as its only parameter inside a transaction.
     * The cast needs a FavoritesReminderSql in d, which the parental code and EPG source
     * constructions provide.
     */
    override fun deleteForPlaylist(id: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = this.d as FavoritesReminderSql
        // acquire hands out Room's reusable compiled statement. It is bound before the transaction
        // starts and released in the outer finally, so it returns to the shared slot even when
        // execution throws.
        val compiled = statement.acquire()
        compiled.bindLong(1, id)
        try {
            database.beginTransaction()
            try {
                // The count of affected rows that executeUpdateDelete returns is discarded.
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }

    /**
     * Runs the UserHistorySql statement in e for the user inside a transaction. Only the user
     * construction puts that type in e.
     */
    override fun deleteUser(userId: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = this.e as UserHistorySql
        val compiled = statement.acquire()
        compiled.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }

    /** Sets the favourite's place in the user's manual order (the statement in d). */
    override fun updateFavoriteOrder(userId: Long, playlistId: Long, chaineId: Int, displayOrder: Int) =
        updateCategory(chaineId, displayOrder, userId, playlistId)

    /** True once any kept favourite of the playlist has a manual place. */
    override fun hasManualOrder(userId: Long, playlistId: Long): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0 AND displayOrder IS NOT NULL", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            // The count covers rows whose displayOrder is set, ignoring soft-deleted ones. A count
            // of 3 gives true, 0 gives false, and an empty cursor also gives false.
            return cursor.moveToFirst() && cursor.getInt(0) > 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /** The favourite channels shown to the user, in the favourites order. */
    override fun getFavoriteChaines(userId: Long, playlistId: Long): List<ChaineTVEntity> = listFavoriteChannels(userId, playlistId)

    /**
     * Counts kept favourites that still join to a channel row of the same user and playlist, so a
     * favourite whose channel is gone is not counted. Hidden channels are counted here, while
     * listFavoriteChannels and listByType leave them out, so this count can be larger than those
     * lists.
     */
    override fun countFavorites(userId: Long, playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaine_favorites cf INNER JOIN chaines_tv c ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            // A COUNT(*) without grouping yields exactly one row; the moveToFirst guard returns 0
            // if none comes back.
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Counts all users with the same single-row COUNT(*) read.
     */
    override fun countUsers(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM users", 0)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Inserts the parental code, or updates the existing row on a key conflict, through the
     * upsertion adapter in e, inside a transaction. Only the parental code construction puts that
     * adapter in e.
     */
    override fun saveCode(entity: ParentalCodeEntity) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            @Suppress("UNCHECKED_CAST")
            (e as EntityUpsertionAdapter<Any>).upsert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the playlist's enabled EPG sources with the same filter and order as findSource. Its
     * first element is therefore the row that findSource returns for the same arguments.
     */
    override fun listForUser(userId: Long, playlistId: Long): ArrayList<PlaylistEpgSourceEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1 ORDER BY priority ASC, sourceId ASC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val sourceIdColumn = getColumnIndexOrThrow(cursor, "sourceId")
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val urlColumn = getColumnIndexOrThrow(cursor, "url")
            val priorityColumn = getColumnIndexOrThrow(cursor, "priority")
            val enabledColumn = getColumnIndexOrThrow(cursor, "enabled")
            val labelColumn = getColumnIndexOrThrow(cursor, "label")
            val createdAtColumn = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtColumn = getColumnIndexOrThrow(cursor, "updatedAt")
            val list = ArrayList<PlaylistEpgSourceEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = PlaylistEpgSourceEntity()
                entity.sourceId = cursor.getLong(sourceIdColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.url = cursor.getString(urlColumn)
                entity.priority = cursor.getInt(priorityColumn)
                entity.enabled = cursor.getInt(enabledColumn) != 0
                if (cursor.isNull(labelColumn)) {
                    entity.label = null
                } else {
                    entity.label = cursor.getString(labelColumn)
                }
                entity.createdAt = cursor.getLong(createdAtColumn)
                entity.updatedAt = cursor.getLong(updatedAtColumn)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }




    /**
     * Starts a sync session, then pulls the user's data with playlists and EPG sources included
     * and no remote uuid. caller names the calling step in the log line, and the same value is
     * handed to the follow-up step and to the failure logger.
     */
    fun U(userId: Long, sessionId: String?, caller: String?): Task<*> {
        Log.d(
            "CloudPlaylistSyncCoord",
            StringBuilder().append(caller).append("() start sessionId=").append(sessionId).append(" userId=")
                .append(userId).toString()
        )
        (a_3 as SyncSessionManager).startSession(sessionId)
        // b must hold the repository instance, as in the coordinator construction. onSuccessTask
        // runs the next step only after the pull succeeds, and the failure listener sits on the
        // chained task, so it sees a failure of either the pull or that step. A null caller
        // becomes the text null for the follow-up step.
        return ((b as c0_2).W(userId, sessionId, null, true) as Task<Any>)
            .onSuccessTask(androidx.media3.exoplayer.analytics.w_2(this, userId, caller.toString(), 6))
            .addOnFailureListener(FailureLogger(caller, 10))
    }


    /**
     * Calls the pullPlaylists Cloud Function and hands its completed task to SyncContinuation2,
     * together with the trimmed uuid, the user and the include flag. continueWithTask runs that
     * continuation on failure as well as on success, so a failed call reaches it instead of
     * skipping it.
     */
    fun W(userId: Long, sessionId: String?, remoteUuid: String?, includePlaylistsAndEpgSources: Boolean): Task<*> {
        // A null uuid becomes the empty string and surrounding spaces are trimmed, so " ab " is
        // passed on as ab; an empty result is logged as none.
        val trimmedUuid = remoteUuid?.trim { it <= ' ' } ?: ""
        Log.d(
            "PlaylistSyncRemoteRepo",
            StringBuilder("pullPlaylists() start sessionId=").append(sessionId ?: "null").append(" targetUserId=").append(userId)
                .append(" remoteUuid=").append(if (trimmedUuid.isEmpty()) "none" else trimmedUuid)
                .append(" includePlaylistsAndEpgSources=").append(includePlaylistsAndEpgSources).toString()
        )
        val map = HashMap<String, Any>()
        // sessionId is sent only when it has visible characters; null, empty or all-space values
        // leave the request map empty.
        if (sessionId != null && sessionId.trim { it <= ' ' }.isNotEmpty()) {
            map["sessionId"] = sessionId
        }
        return (b as FirebaseFunctions).getHttpsCallable("pullPlaylists").call(map)
            .continueWithTask(SyncContinuation2(this, trimmedUuid, userId, includePlaylistsAndEpgSources) as com.google.android.gms.tasks.Continuation<com.google.firebase.functions.HttpsCallableResult, Task<Any?>>)
    }

    /**
     * Builds the push payload off the caller's thread, then hands the result to SyncContinuation2
     * with the session id, forceFull and the user. BuildPayloadTask receives the negation of
     * forceFull, so forceFull true passes false. A null playlistId is allowed and is logged as
     * null.
     */
    fun X(sessionId: String?, userId: Long, playlistId: Long?, forceFull: Boolean): Task<*> {
        Log.d(
            "PlaylistSyncRemoteRepo",
            StringBuilder("pushPlaylists() start sessionId=").append(sessionId ?: "null").append(" userId=").append(userId)
                .append(" playlistId=").append(playlistId).append(" forceFull=").append(forceFull).toString()
        )
        val callable = BuildPayloadTask(this, userId, playlistId, !forceFull)
        // Tasks.call runs the callable on the single-thread executor in e, so overlapping pushes
        // build their payloads one after another. A throw in the callable fails the task, and
        // continueWithTask still passes that failure on.
        return Tasks.call(e as ExecutorService, callable)
            .continueWithTask(SyncContinuation2(this, sessionId, forceFull, userId) as com.google.android.gms.tasks.Continuation<Any?, Task<Any?>>)
    }



    /**
     * Runs the statement in c for one channel of the user's playlist inside a transaction. The
     * bind order (user, playlist, channel) must match that statement's placeholders, and c holds
     * it only in the channel favourite construction.
     */
    override fun removeFavorite(chaineId: Int, userId: Long, playlistId: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = c as UpdateStatement
        val compiled = statement.acquire()
        compiled.bindLong(1, userId)
        compiled.bindLong(2, playlistId)
        compiled.bindLong(3, chaineId.toLong())
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }


    /**
     * True when a kept favourite row exists for the channel. COUNT(*) > 0 yields 0 or 1, read here
     * as false or true, so a soft-deleted row gives false.
     */
    override fun isFavorite(chaineId: Int, userId: Long, playlistId: Long): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? AND isDeleted = 0", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, chaineId.toLong())
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }


    /**
     * Runs the UpdateStatement in e with user and playlist bound, inside a transaction. The
     * two-argument deleteForUser runs the same statement with the same bindings.
     */
    override fun deleteAllForPlaylist(userId: Long, playlistId: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = this.e as UpdateStatement
        val compiled = statement.acquire()
        compiled.bindLong(1, userId)
        compiled.bindLong(2, playlistId)
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }


    /**
     * Returns the playlist's favourite rows flagged dirty, whether or not they are soft-deleted,
     * so deletions still marked dirty come back too.
     */
    override fun listByUser(userId: Long, playlistId: Long): ArrayList<ChaineFavoriteEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val chaineIdColumn = getColumnIndexOrThrow(cursor, "chaineId")
            val addedDateColumn = getColumnIndexOrThrow(cursor, "addedDate")
            val displayOrderColumn = getColumnIndexOrThrow(cursor, "displayOrder")
            val updatedAtColumn = getColumnIndexOrThrow(cursor, "updatedAt")
            val isDeletedColumn = getColumnIndexOrThrow(cursor, "isDeleted")
            val dirtyColumn = getColumnIndexOrThrow(cursor, "dirty")
            val list = ArrayList<ChaineFavoriteEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineFavoriteEntity()
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.chaineId = cursor.getInt(chaineIdColumn)
                entity.addedDate = Converters.fromTimestamp(
                    if (cursor.isNull(addedDateColumn)) null else cursor.getLong(addedDateColumn)
                )
                if (cursor.isNull(displayOrderColumn)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderColumn)
                }
                entity.updatedAt = cursor.getLong(updatedAtColumn)
                entity.isDeleted = cursor.getInt(isDeletedColumn) != 0
                entity.dirty = cursor.getInt(dirtyColumn) != 0
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns the favourite row for one channel, or null if there is none. Unlike isFavorite it
     * does not filter on isDeleted, so a soft-deleted row is returned with isDeleted set to true.
     */
    override fun findFavorite(chaineId: Int, userId: Long, playlistId: Long): ChaineFavoriteEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? LIMIT 1", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, chaineId.toLong())
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val chaineIdColumn = getColumnIndexOrThrow(cursor, "chaineId")
            val addedDateColumn = getColumnIndexOrThrow(cursor, "addedDate")
            val displayOrderColumn = getColumnIndexOrThrow(cursor, "displayOrder")
            val updatedAtColumn = getColumnIndexOrThrow(cursor, "updatedAt")
            val isDeletedColumn = getColumnIndexOrThrow(cursor, "isDeleted")
            val dirtyColumn = getColumnIndexOrThrow(cursor, "dirty")
            var entity: ChaineFavoriteEntity? = null
            if (cursor.moveToFirst()) {
                entity = ChaineFavoriteEntity()
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.chaineId = cursor.getInt(chaineIdColumn)
                entity.addedDate = Converters.fromTimestamp(
                    if (cursor.isNull(addedDateColumn)) null else cursor.getLong(addedDateColumn)
                )
                if (cursor.isNull(displayOrderColumn)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderColumn)
                }
                entity.updatedAt = cursor.getLong(updatedAtColumn)
                entity.isDeleted = cursor.getInt(isDeletedColumn) != 0
                entity.dirty = cursor.getInt(dirtyColumn) != 0
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns every favourite row of the playlist, whether deleted or dirty or not. The query has
     * no ORDER BY, so the row order is not fixed.
     */
    override fun listByPlaylist(userId: Long, playlistId: Long): ArrayList<ChaineFavoriteEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val chaineIdColumn = getColumnIndexOrThrow(cursor, "chaineId")
            val addedDateColumn = getColumnIndexOrThrow(cursor, "addedDate")
            val displayOrderColumn = getColumnIndexOrThrow(cursor, "displayOrder")
            val updatedAtColumn = getColumnIndexOrThrow(cursor, "updatedAt")
            val isDeletedColumn = getColumnIndexOrThrow(cursor, "isDeleted")
            val dirtyColumn = getColumnIndexOrThrow(cursor, "dirty")
            val list = ArrayList<ChaineFavoriteEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineFavoriteEntity()
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.chaineId = cursor.getInt(chaineIdColumn)
                entity.addedDate = Converters.fromTimestamp(
                    if (cursor.isNull(addedDateColumn)) null else cursor.getLong(addedDateColumn)
                )
                if (cursor.isNull(displayOrderColumn)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderColumn)
                }
                entity.updatedAt = cursor.getLong(updatedAtColumn)
                entity.isDeleted = cursor.getInt(isDeletedColumn) != 0
                entity.dirty = cursor.getInt(dirtyColumn) != 0
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /** Every favourite row of the user's playlist. */
    override fun listAll(userId: Long, playlistId: Long): ArrayList<ChaineFavoriteEntity> = listByPlaylist(userId, playlistId)

    /**
     * Returns the channel ids of kept favourites, in no fixed order. A NULL chaineId becomes a
     * null element instead of being read as 0.
     */
    override fun listFavoriteIds(userId: Long, playlistId: Long): ArrayList<Int?> {
        val query = RoomSQLiteQuery.acquire("SELECT chaineId FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val list = ArrayList<Int?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }


    /**
     * Counts all EPG sources of the playlist, disabled ones too, so the result can exceed the size
     * of listForUser, which keeps only enabled rows.
     */
    override fun countSources(userId: Long, playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM playlist_epg_source WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns the user with the latest last_active_at, or null when there are no users. SQLite
     * sorts NULL below every value, so in this descending order users never marked active come
     * last and are returned only when no user has a timestamp.
     */
    override fun findActiveUser(): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY last_active_at DESC LIMIT 1", 0)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val nameColumn = getColumnIndexOrThrow(cursor, "name")
            val avatarColumn = getColumnIndexOrThrow(cursor, "avatar")
            val createdAtColumn = getColumnIndexOrThrow(cursor, "created_at")
            val lastActiveAtColumn = getColumnIndexOrThrow(cursor, "last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                entity = UserEntity()
                entity.userId = cursor.getLong(userIdColumn)
                entity.name = cursor.getString(nameColumn)
                entity.avatar = cursor.getString(avatarColumn)
                entity.createdAt = Converters.fromTimestamp(
                    if (cursor.isNull(createdAtColumn)) null else cursor.getLong(createdAtColumn)
                )
                entity.lastActiveAt = Converters.fromTimestamp(
                    if (!cursor.isNull(lastActiveAtColumn)) cursor.getLong(lastActiveAtColumn) else null
                )
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }


    /**
     * Returns the user's parental code row, or null if there is none. The query has no LIMIT, so
     * the first cursor row is taken and any further rows are ignored.
     */
    override fun findByUser(userId: Long): ParentalCodeEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM parental_codes WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val pinCodeColumn = getColumnIndexOrThrow(cursor, "pinCode")
            val isActiveColumn = getColumnIndexOrThrow(cursor, "isActive")
            val failedAttemptsColumn = getColumnIndexOrThrow(cursor, "failedAttempts")
            val lastUpdatedColumn = getColumnIndexOrThrow(cursor, "lastUpdated")
            var entity: ParentalCodeEntity? = null
            if (cursor.moveToFirst()) {
                entity = ParentalCodeEntity()
                entity.userId = cursor.getLong(userIdColumn)
                if (cursor.isNull(pinCodeColumn)) {
                    entity.pinCode = null
                } else {
                    entity.pinCode = cursor.getString(pinCodeColumn)
                }
                entity.isActive = cursor.getInt(isActiveColumn) != 0
                entity.failedAttempts = cursor.getInt(failedAttemptsColumn)
                entity.lastUpdated = Converters.fromTimestamp(
                    if (!cursor.isNull(lastUpdatedColumn)) cursor.getLong(lastUpdatedColumn) else null
                )
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns LiveData that Room recomputes, by running the QueryCallable built here, whenever the
     * users table is invalidated. There is no thread check because the query runs later, while the
     * LiveData is observed.
     */
    override fun observeUser(userId: Long): LiveData<UserEntity?> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        // Only the users table is watched, so changes to other tables never trigger a
        // recomputation.
        val tables = arrayOf("users")
        @Suppress("UNCHECKED_CAST")
        val callable = QueryCallable(this, query, 1) as java.util.concurrent.Callable<UserEntity?>
        // false means the computation does not run inside a transaction.
        return database.invalidationTracker.createLiveData(tables, false, callable)
    }

    /**
     * Same filter, order and mapping as listByType but without the LIMIT: kept favourites whose
     * channel is not hidden, unordered favourites last, then displayOrder ascending, then newest
     * first. getFavoriteChaines forwards here.
     */
    override fun listFavoriteChannels(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val idColumn = getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = getColumnIndexOrThrow(cursor, "group_order")
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.nom = cursor.getString(nomColumn)
                entity.urlStream = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration =
                    if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.isHidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupe = cursor.getString(groupeColumn)
                entity.isFavorite = cursor.getInt(isFavoriteColumn) != 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Runs the UserHistorySql statement in d with the user id inside a transaction. d holds that
     * type only in the user construction.
     */
    override fun markActive(userId: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = this.d as UserHistorySql
        val compiled = statement.acquire()
        compiled.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }

    /**
     * Inserts the user through the adapter in b and returns the new row id. rowId is returned only
     * after endTransaction; if the insert throws, the exception leaves before the return, so no
     * unassigned id escapes.
     */
    override fun insertUser(entity: UserEntity): Long {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        val rowId: Long
        try {
            rowId = (b as EntityInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return rowId
    }

    /**
     * Returns the user with this id, or null, using the same column mapping as findActiveUser.
     */
    override fun findById(userId: Long): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val nameColumn = getColumnIndexOrThrow(cursor, "name")
            val avatarColumn = getColumnIndexOrThrow(cursor, "avatar")
            val createdAtColumn = getColumnIndexOrThrow(cursor, "created_at")
            val lastActiveAtColumn = getColumnIndexOrThrow(cursor, "last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                entity = UserEntity()
                entity.userId = cursor.getLong(userIdColumn)
                entity.name = cursor.getString(nameColumn)
                entity.avatar = cursor.getString(avatarColumn)
                entity.createdAt = Converters.fromTimestamp(
                    if (cursor.isNull(createdAtColumn)) null else cursor.getLong(createdAtColumn)
                )
                entity.lastActiveAt = Converters.fromTimestamp(
                    if (!cursor.isNull(lastActiveAtColumn)) cursor.getLong(lastActiveAtColumn) else null
                )
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns every EPG source of the playlist, disabled ones included, ordered by priority and
     * then sourceId. listForUser returns the enabled subset in the same order.
     */
    override fun listForPlaylist(userId: Long, playlistId: Long): ArrayList<PlaylistEpgSourceEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM playlist_epg_source WHERE userId = ? AND playlistId = ? ORDER BY priority ASC, sourceId ASC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val sourceIdColumn = getColumnIndexOrThrow(cursor, "sourceId")
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val urlColumn = getColumnIndexOrThrow(cursor, "url")
            val priorityColumn = getColumnIndexOrThrow(cursor, "priority")
            val enabledColumn = getColumnIndexOrThrow(cursor, "enabled")
            val labelColumn = getColumnIndexOrThrow(cursor, "label")
            val createdAtColumn = getColumnIndexOrThrow(cursor, "createdAt")
            val updatedAtColumn = getColumnIndexOrThrow(cursor, "updatedAt")
            val list = ArrayList<PlaylistEpgSourceEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = PlaylistEpgSourceEntity()
                entity.sourceId = cursor.getLong(sourceIdColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                entity.url = cursor.getString(urlColumn)
                entity.priority = cursor.getInt(priorityColumn)
                entity.enabled = cursor.getInt(enabledColumn) != 0
                if (cursor.isNull(labelColumn)) {
                    entity.label = null
                } else {
                    entity.label = cursor.getString(labelColumn)
                }
                entity.createdAt = cursor.getLong(createdAtColumn)
                entity.updatedAt = cursor.getLong(updatedAtColumn)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Updates the user through the adapter in c inside a transaction. c holds an
     * EntityWriteAdapter in the user construction.
     */
    override fun updateUser(entity: UserEntity) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (c as EntityWriteAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Runs the UpdateStatement in d with displayOrder bound first, then user, playlist and
     * channel. updateFavoriteOrder forwards here with its arguments reordered, so
     * updateFavoriteOrder(1, 2, 42, 0) binds 0, 1, 2, 42 in that order.
     */
    override fun updateCategory(chaineId: Int, displayOrder: Int, userId: Long, playlistId: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = this.d as UpdateStatement
        val compiled = statement.acquire()
        compiled.bindLong(1, displayOrder.toLong())
        compiled.bindLong(2, userId)
        compiled.bindLong(3, playlistId)
        compiled.bindLong(4, chaineId.toLong())
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }

    /**
     * Runs the same FavoritesReminderSql statement in d as deleteForPlaylist, with id as its only
     * parameter.
     */
    override fun deleteForPlaylist2(id: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = this.d as FavoritesReminderSql
        val compiled = statement.acquire()
        compiled.bindLong(1, id)
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }

    /**
     * Runs the FavoritesReminderSql statement in c for the user inside a transaction. c holds that
     * type only in the parental code construction.
     */
    override fun deleteForUser(userId: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = c as FavoritesReminderSql
        val compiled = statement.acquire()
        compiled.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }

    /**
     * Runs the UpdateStatement in e with user and playlist bound, the same statement and bindings
     * as deleteAllForPlaylist.
     */
    override fun deleteForUser(userId: Long, playlistId: Long) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = this.e as UpdateStatement
        val compiled = statement.acquire()
        compiled.bindLong(1, userId)
        compiled.bindLong(2, playlistId)
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }

    /**
     * Same query and result as isFavorite: true only when a kept favourite row exists for the
     * channel.
     */
    override fun hasFavorite(chaineId: Int, userId: Long, playlistId: Long): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? AND isDeleted = 0", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, chaineId.toLong())
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Runs the FavoritesReminderSql statement in b inside a transaction, with the pin code, the
     * constant 1 and the user id as its three parameters. b holds that type only in the parental
     * code construction.
     */
    override fun updateCode(userId: Long, pinCode: String) {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = this.b as FavoritesReminderSql
        val compiled = statement.acquire()
        compiled.bindString(1, pinCode)
        compiled.bindLong(2, 1L)
        compiled.bindLong(3, userId)
        try {
            database.beginTransaction()
            try {
                compiled.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            statement.release(compiled)
        }
    }

    /**
     * Inserts the EPG source through the adapter in b and returns the row id that
     * insertAndReturnId gives, once the transaction has ended.
     */
    override fun insertSource(entity: PlaylistEpgSourceEntity): Long {
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        val rowId: Long
        try {
            rowId = (b as EntityInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return rowId
    }

    /**
     * Returns a user whose name equals the argument exactly, or null. SQLite's default comparison
     * is case-sensitive, so Abc does not match abc, and without an ORDER BY the row picked among
     * duplicate names is not fixed.
     */
    override fun findByName(name: String): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE name = ? LIMIT 1", 1)
        query.bindString(1, name)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val nameColumn = getColumnIndexOrThrow(cursor, "name")
            val avatarColumn = getColumnIndexOrThrow(cursor, "avatar")
            val createdAtColumn = getColumnIndexOrThrow(cursor, "created_at")
            val lastActiveAtColumn = getColumnIndexOrThrow(cursor, "last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                entity = UserEntity()
                entity.userId = cursor.getLong(userIdColumn)
                entity.name = cursor.getString(nameColumn)
                entity.avatar = cursor.getString(avatarColumn)
                entity.createdAt = Converters.fromTimestamp(
                    if (cursor.isNull(createdAtColumn)) null else cursor.getLong(createdAtColumn)
                )
                entity.lastActiveAt = Converters.fromTimestamp(
                    if (!cursor.isNull(lastActiveAtColumn)) cursor.getLong(lastActiveAtColumn) else null
                )
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Like listFavoriteChannels but without the isHidden filter, so hidden channels appear too, in
     * the same favourites order.
     */
    override fun listFavorites(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = a_3 as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = dbQuery(database, query, false, null)
        try {
            val idColumn = getColumnIndexOrThrow(cursor, "id")
            val userIdColumn = getColumnIndexOrThrow(cursor, "userId")
            val playlistIdColumn = getColumnIndexOrThrow(cursor, "playlistId")
            val groupIdColumn = getColumnIndexOrThrow(cursor, "groupId")
            val nomColumn = getColumnIndexOrThrow(cursor, "nom")
            val urlStreamColumn = getColumnIndexOrThrow(cursor, "urlStream")
            val logoUrlColumn = getColumnIndexOrThrow(cursor, "logoUrl")
            val tvgIdColumn = getColumnIndexOrThrow(cursor, "tvgId")
            val dateAjoutColumn = getColumnIndexOrThrow(cursor, "dateAjout")
            val tvArchiveColumn = getColumnIndexOrThrow(cursor, "tv_archive")
            val tvArchiveDurationColumn = getColumnIndexOrThrow(cursor, "tvArchiveDuration")
            val categoryIdColumn = getColumnIndexOrThrow(cursor, "category_id")
            val displayOrderColumn = getColumnIndexOrThrow(cursor, "displayOrder")
            val originalOrderColumn = getColumnIndexOrThrow(cursor, "originalOrder")
            val customNameColumn = getColumnIndexOrThrow(cursor, "customName")
            val isHiddenColumn = getColumnIndexOrThrow(cursor, "isHidden")
            val idGroupeColumn = getColumnIndexOrThrow(cursor, "idGroupe")
            val groupeColumn = getColumnIndexOrThrow(cursor, "groupe")
            val isFavoriteColumn = getColumnIndexOrThrow(cursor, "isFavorite")
            val groupOrderColumn = getColumnIndexOrThrow(cursor, "group_order")
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idColumn)
                entity.userId = cursor.getLong(userIdColumn)
                entity.playlistId = cursor.getLong(playlistIdColumn)
                if (cursor.isNull(groupIdColumn)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdColumn)
                }
                entity.nom = cursor.getString(nomColumn)
                entity.urlStream = cursor.getString(urlStreamColumn)
                entity.logoUrl = cursor.getString(logoUrlColumn)
                entity.tvgId = cursor.getString(tvgIdColumn)
                entity.dateAjout = cursor.getInt(dateAjoutColumn)
                entity.tvArchive = cursor.getInt(tvArchiveColumn)
                entity.tvArchiveDuration =
                    if (cursor.isNull(tvArchiveDurationColumn)) null else cursor.getInt(tvArchiveDurationColumn)
                entity.setCategoryId(cursor.getString(categoryIdColumn))
                if (cursor.isNull(displayOrderColumn)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderColumn)
                }
                if (cursor.isNull(originalOrderColumn)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderColumn)
                }
                entity.setCustomName(cursor.getString(customNameColumn))
                entity.isHidden = cursor.getInt(isHiddenColumn) != 0
                entity.idGroupe = cursor.getInt(idGroupeColumn)
                entity.groupe = cursor.getString(groupeColumn)
                entity.isFavorite = cursor.getInt(isFavoriteColumn) != 0
                entity.groupOrder = cursor.getInt(groupOrderColumn)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }
}
