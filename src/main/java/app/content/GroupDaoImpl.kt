/*
 * Reads and writes rows of the groups table through Room, and also tears down playlist data
 * together with the search index. The first constructor fills the Any-typed fields with Room
 * insert and write adapters and shared SQL statements. The second fills the same fields with other
 * DAOs and a CallbackRouter, so each method works only on an instance built by the constructor
 * whose objects it casts. Read methods bind their arguments into a pooled RoomSQLiteQuery, map
 * each cursor row into a GroupEntity or WatchPosition, and close the cursor in a finally block.
 * Write methods run their statement between beginTransaction and endTransaction, so it commits
 * only once setTransactionSuccessful has been reached. The deletion methods pause search indexing
 * first and resume it when their main step ends, whether that step returned or threw.
 */
package app.content

import android.database.Cursor
import android.os.SystemClock
import android.util.Log
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.database2.EpgAndGroupSql
import app.database2.WatchPosition
import app.epg.EntityInsertAdapter
import app.epg.EntityWriteAdapter
import app.playlist.NextActiveResult
import app.util.AppUtils
import app.util.CallbackRouter
import app.util.SearchIndexManager
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import java.util.Date

class GroupDaoImpl : GroupDao {
    /**
     * Both constructors store the database here, and every query, transaction and compiled
     * statement in this class goes through it. The DAO constructor passes an AppDatabase_Impl,
     * which the assignment accepts as an AppDatabase. The deletion constructor passes a plain
     * AppDatabase whose DAO getters it calls.
     */
    @JvmField val database: AppDatabase

    // The fields below hold the Room adapters and statements when built by the DAO constructor,
    // and the DAOs and the callback router when built by the deletion constructor.
    @JvmField val groupInsertAdapter: Any
    /**
     * saveGroup casts this field to EntityWriteAdapter, so saveGroup may only run on an instance
     * built by the DAO constructor. On a deletion-built instance the field holds the result of
     * epgDao() instead.
     */
    @JvmField val groupUpdateAdapter: Any
    /**
     * updateGroup casts this field to EntityWriteAdapter. It is a different adapter object from
     * groupUpdateAdapter, and updateGroup and saveGroup differ only in which of the two they call.
     */
    @JvmField val groupReplaceAdapter: Any
    /**
     * updateVisibility acquires this shared statement and binds visible first and groupId second,
     * so the statement's SQL must have exactly those two placeholders in that order.
     */
    @JvmField val updateOrderStatement: Any
    /**
     * renameGroup acquires this statement and binds the new name, or NULL, first and the group id
     * second.
     */
    @JvmField val updateNameStatement: Any
    /**
     * clearCustomName acquires this statement and binds a single value, the group id, into its
     * first placeholder.
     */
    @JvmField val deleteStatement: Any
    /**
     * deleteByCategory acquires this statement and binds type first and playlistId second, which
     * is the reverse of that method's parameter order.
     */
    @JvmField val deleteByTypeStatement: Any
    /**
     * markCustom acquires this statement and binds the literal 1 first and the group id second.
     */
    @JvmField val hideStatement: Any
    /**
     * This one field is read under two different casts. deleteUnusedGroupsForPlaylist treats it as
     * an EpgAndGroupSql, while resetAllPlaylistData and deletePlaylist treat it as a
     * CallbackRouter. So the cleanup query and the deletion methods can never both work on the
     * same instance.
     */
    val orphanCleanupStatement: Any

    /**
     * Builds each adapter and statement holder once per DAO instance. The statement holders are
     * then shared by the write methods through acquire and release, so two calls of the same write
     * method reuse one holder rather than compiling the SQL again.
     */
    constructor(__db: AppDatabase_Impl) {
        this.database = __db
        // The only insert adapter; insertNewGroup, insertGroup and findAllByIds all go through it.
        this.groupInsertAdapter = EntityInsertAdapter(__db, 15)
        this.groupUpdateAdapter = EntityWriteAdapter(__db, 13)
        this.groupReplaceAdapter = EntityWriteAdapter(__db, 14)
        this.updateOrderStatement = EpgAndGroupSql(__db, 23)
        EpgAndGroupSql(__db, 24)
        this.updateNameStatement = EpgAndGroupSql(__db, 25)
        this.deleteStatement = EpgAndGroupSql(__db, 26)
        this.deleteByTypeStatement = EpgAndGroupSql(__db, 27)
        this.hideStatement = EpgAndGroupSql(__db, 28)
        EpgAndGroupSql(__db, 20)
        EpgAndGroupSql(__db, 21)
        this.orphanCleanupStatement = EpgAndGroupSql(__db, 22)
    }

    constructor(__db: AppDatabase, callbackRouter: CallbackRouter) {
        this.database = __db
        this.groupInsertAdapter = __db.playlistDao()
        this.groupUpdateAdapter = __db.epgDao()
        this.groupReplaceAdapter = __db.episodeDao()
        this.updateOrderStatement = __db.filmDao()
        this.updateNameStatement = __db.serieDao()
        this.deleteStatement = __db.chaineTVDao()
        this.deleteByTypeStatement = __db.contentHashDao()
        this.hideStatement = __db.reminderDao()
        // The router lands in the field that the DAO constructor fills with the orphan-cleanup
        // statement. The EpgAndGroupSql cast in deleteUnusedGroupsForPlaylist therefore expects a
        // different object than this constructor stores.
        this.orphanCleanupStatement = callbackRouter
    }

    /**
     * Returns the group whose id column equals groupId, or null when no row matches. Column
     * indexes are resolved by name once, before any row is read, so a column missing from the
     * result set makes getColumnIndexOrThrow throw instead of reading a wrong column.
     */
    public override fun findById(groupId: Long): GroupEntity? {
        val _sql: String = "SELECT * FROM groups WHERE id = ?"
        // RoomSQLiteQuery objects come from a shared pool keyed by argument count, and the outer
        // finally returns this one with release(). The query must not be touched after that,
        // because another caller may already hold it.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, groupId)
            // Room throws here if this blocking query runs while a suspending (coroutine)
            // transaction is open on the calling thread. Every read in this class makes the same
            // check before querying.
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: GroupEntity?
                if (_cursor.moveToFirst()) {
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    // SQLite has no boolean type, so the flag is stored as an integer. 0 reads as
                    // false and any other value reads as true; 1 and 2 both give true. The same
                    // rule applies to isCustom and isAllPlaylists below.
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    // The entity starts empty and receives all thirteen columns, so it mirrors the
                    // stored row. The SQL column displayOrder lands in the order property, and the
                    // sorting queries below use the column name.
                    _result = GroupEntity()
                    _result.id = _tmpId
                    _result.playlistId = _tmpPlaylistId
                    _result.categoryId = _tmpCategoryId
                    _result.originalName = _tmpOriginalName
                    _result.customName = _tmpCustomName
                    _result.type = _tmpType
                    _result.order = _tmpOrder
                    _result.addedOn = _tmpAddedOn
                    _result.isVisible = _tmpIsVisible
                    _result.userId = _tmpUserId
                    _result.isCustom = _tmpIsCustom
                    _result.isAllPlaylists = _tmpIsAllPlaylists
                    _result.accentColor = _tmpAccentColor
                } else {
                    _result = null
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            // The query goes back to the pool only after the cursor from the inner try has been
            // closed. This order holds even when mapping throws.
            _statement.release()
        }
    }

    /**
     * Runs the interface's default getOrCreateGroup body inside one transaction. Whatever that
     * body reads and writes commits together, and an exception skips setTransactionSuccessful, so
     * its writes roll back. Any transactional method of this DAO that the body calls nests inside
     * this transaction. On Android a nested transaction commits only with the outer one, and an
     * inner one that ends unmarked makes the whole transaction roll back.
     */
    public override fun getOrCreateGroup(playlistId: Long, categoryId: String, type: String,
        name: String, userId: Long?, ): GroupEntity {
        database.beginTransaction()
        try {
            val _result: GroupEntity = super.getOrCreateGroup(playlistId, categoryId, type, name, userId)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Each returned item carries a group id in timestamp and an order in position. The SQL covers
     * every group used by the user's series in the playlist and keeps the smallest group_order
     * among them. Example: series rows (groupId 4, group_order 7), (4, 2), (9, 5) and (NULL, 1)
     * give the items (4, 2) and (9, 5), and the NULL row is dropped. With no ORDER BY, the order
     * of the items is up to SQLite.
     */
    public override fun listForPlaylistAndUser(userId: Long, playlistId: Long): ArrayList<WatchPosition>
        {
        val _sql: String = "SELECT groupId AS groupId, MIN(group_order) AS originalOrder FROM series WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL GROUP BY groupId"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, userId)
            _argIndex = 2
            _statement.bindLong(_argIndex, playlistId)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                // getCount sizes the list up front, and it equals the number of groups returned,
                // one per distinct groupId.
                val _result: ArrayList<WatchPosition> = ArrayList<WatchPosition>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: WatchPosition
                    _item = WatchPosition()
                    // Columns are read by position: 0 is groupId and 1 is originalOrder, as in the
                    // SELECT list. Reordering the SELECT would swap these two fields silently.
                    _item.timestamp = _cursor.getLong(0)
                    _item.position = _cursor.getInt(1)
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Returns the user's custom groups (isCustom = 1) of one type that belong to this playlist or
     * are flagged isAllPlaylists. Groups of this playlist come first, then the shared groups of
     * other playlists. Each part is sorted by displayOrder, then by display name ignoring case.
     * The display name is customName, or originalName when customName is NULL or empty.
     */
    public override fun listForUserByType(userId: Long, playlistId: Long, type: String):
            ArrayList<GroupEntity> {
        // Example for playlist 3. X is (playlist 3, order 1, customName 'b'), Y is (playlist 3,
        // order 1, customName '', originalName 'A') and Z is (playlist 8, isAllPlaylists 1, order
        // 0). The result is Y, X, Z. Y's empty custom name falls back to 'A', which sorts before
        // 'b'. Z comes last despite its lower order, because the CASE puts other playlists after
        // this one.
        val _sql: String = "SELECT * FROM groups WHERE userId = ? AND type = ? AND isCustom = 1 AND (playlistId = ? OR isAllPlaylists = 1) ORDER BY CASE WHEN playlistId = ? THEN 0 ELSE 1 END ASC, displayOrder ASC, COALESCE(NULLIF(customName, ''), originalName) COLLATE NOCASE ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 4)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, userId)
            _argIndex = 2
            _statement.bindString(_argIndex, type)
            _argIndex = 3
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 4
            // playlistId is bound twice because the SQL uses it both in the WHERE filter and in
            // the ORDER BY CASE. Placeholders are positional, so the bind order must follow the
            // SQL text: userId, type, playlistId, playlistId.
            _statement.bindLong(_argIndex, playlistId)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: ArrayList<GroupEntity> = ArrayList<GroupEntity>(_cursor.getCount())
                // Each row is mapped as in findById. The list keeps the cursor's order, which is
                // the ORDER BY above.
                while (_cursor.moveToNext()) {
                    val _item: GroupEntity
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _item = GroupEntity()
                    _item.id = _tmpId
                    _item.playlistId = _tmpPlaylistId
                    _item.categoryId = _tmpCategoryId
                    _item.originalName = _tmpOriginalName
                    _item.customName = _tmpCustomName
                    _item.type = _tmpType
                    _item.order = _tmpOrder
                    _item.addedOn = _tmpAddedOn
                    _item.isVisible = _tmpIsVisible
                    _item.userId = _tmpUserId
                    _item.isCustom = _tmpIsCustom
                    _item.isAllPlaylists = _tmpIsAllPlaylists
                    _item.accentColor = _tmpAccentColor
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Returns a group of the playlist whose originalName and type both equal the arguments, or
     * null. With LIMIT 1 and no ORDER BY, SQLite chooses which row comes back when several match.
     * customName plays no part, so a renamed group is still found by its originalName.
     */
    public override fun findByOriginalName(playlistId: Long, name: String, type: String): GroupEntity? {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? AND type = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 2
            _statement.bindString(_argIndex, name)
            _argIndex = 3
            // The binds follow the placeholders: playlistId as an integer, then name and type as
            // text.
            _statement.bindString(_argIndex, type)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: GroupEntity?
                if (_cursor.moveToFirst()) {
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _result = GroupEntity()
                    _result.id = _tmpId
                    _result.playlistId = _tmpPlaylistId
                    _result.categoryId = _tmpCategoryId
                    _result.originalName = _tmpOriginalName
                    _result.customName = _tmpCustomName
                    _result.type = _tmpType
                    _result.order = _tmpOrder
                    _result.addedOn = _tmpAddedOn
                    _result.isVisible = _tmpIsVisible
                    _result.userId = _tmpUserId
                    _result.isCustom = _tmpIsCustom
                    _result.isAllPlaylists = _tmpIsAllPlaylists
                    _result.accentColor = _tmpAccentColor
                } else {
                    _result = null
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Groups the same way as listForPlaylistAndUser but over the chaines_tv table: one item per
     * groupId used by the user's channels in the playlist. The item holds the group id in
     * timestamp and the smallest group_order in position. Channels without a group are skipped by
     * the IS NOT NULL filter.
     */
    public override fun listVisible(userId: Long, playlistId: Long): ArrayList<WatchPosition>
        {
        val _sql: String = "SELECT groupId AS groupId, MIN(group_order) AS originalOrder FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL GROUP BY groupId"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, userId)
            _argIndex = 2
            _statement.bindLong(_argIndex, playlistId)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _result: ArrayList<WatchPosition> = ArrayList<WatchPosition>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: WatchPosition
                    _item = WatchPosition()
                    // Positional reads again: column 0 holds the group id and column 1 holds
                    // MIN(group_order).
                    _item.timestamp = _cursor.getLong(0)
                    _item.position = _cursor.getInt(1)
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Returns only rows with isVisible = 1, so a group stored with 0 is left out. Groups of all
     * types are mixed and sorted by displayOrder alone, so the order among groups with equal
     * displayOrder is up to SQLite.
     */
    public override fun listForPlaylist(playlistId: Long): ArrayList<GroupEntity> {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND isVisible = 1 ORDER BY displayOrder ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: ArrayList<GroupEntity> = ArrayList<GroupEntity>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: GroupEntity
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _item = GroupEntity()
                    _item.id = _tmpId
                    _item.playlistId = _tmpPlaylistId
                    _item.categoryId = _tmpCategoryId
                    _item.originalName = _tmpOriginalName
                    _item.customName = _tmpCustomName
                    _item.type = _tmpType
                    _item.order = _tmpOrder
                    _item.addedOn = _tmpAddedOn
                    _item.isVisible = _tmpIsVisible
                    _item.userId = _tmpUserId
                    _item.isCustom = _tmpIsCustom
                    _item.isAllPlaylists = _tmpIsAllPlaylists
                    _item.accentColor = _tmpAccentColor
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Filters by playlist and type only; originalName takes no part despite the method's name.
     * Hidden groups are included. listByType delegates here, so both return the same list.
     */
    public override fun listByOriginalName(playlistId: Long, type: String): ArrayList<GroupEntity> {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND type = ? ORDER BY displayOrder ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 2
            _statement.bindString(_argIndex, type)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: ArrayList<GroupEntity> = ArrayList<GroupEntity>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: GroupEntity
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _item = GroupEntity()
                    _item.id = _tmpId
                    _item.playlistId = _tmpPlaylistId
                    _item.categoryId = _tmpCategoryId
                    _item.originalName = _tmpOriginalName
                    _item.customName = _tmpCustomName
                    _item.type = _tmpType
                    _item.order = _tmpOrder
                    _item.addedOn = _tmpAddedOn
                    _item.isVisible = _tmpIsVisible
                    _item.userId = _tmpUserId
                    _item.isCustom = _tmpIsCustom
                    _item.isAllPlaylists = _tmpIsAllPlaylists
                    _item.accentColor = _tmpAccentColor
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Returns every group of the playlist, of any type and hidden or not, sorted by displayOrder.
     * It differs from listForPlaylist only in the missing isVisible filter.
     */
    public override fun listAllForPlaylist(playlistId: Long): ArrayList<GroupEntity> {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? ORDER BY displayOrder ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: ArrayList<GroupEntity> = ArrayList<GroupEntity>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: GroupEntity
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _item = GroupEntity()
                    _item.id = _tmpId
                    _item.playlistId = _tmpPlaylistId
                    _item.categoryId = _tmpCategoryId
                    _item.originalName = _tmpOriginalName
                    _item.customName = _tmpCustomName
                    _item.type = _tmpType
                    _item.order = _tmpOrder
                    _item.addedOn = _tmpAddedOn
                    _item.isVisible = _tmpIsVisible
                    _item.userId = _tmpUserId
                    _item.isCustom = _tmpIsCustom
                    _item.isAllPlaylists = _tmpIsAllPlaylists
                    _item.accentColor = _tmpAccentColor
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Returns the custom groups (isCustom = 1) of one user and type across every playlist.
     * playlistId is neither filtered nor sorted, so groups of different playlists interleave by
     * displayOrder. Ties sort by customName ignoring case, with no fallback to originalName as in
     * listForUserByType. In ascending order SQLite puts NULL customName values first.
     */
    public override fun listByCategory(userId: Long, type: String): ArrayList<GroupEntity> {
        val _sql: String = "SELECT * FROM groups WHERE userId = ? AND type = ? AND isCustom = 1 ORDER BY displayOrder ASC, customName COLLATE NOCASE ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, userId)
            _argIndex = 2
            _statement.bindString(_argIndex, type)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: ArrayList<GroupEntity> = ArrayList<GroupEntity>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: GroupEntity
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _item = GroupEntity()
                    _item.id = _tmpId
                    _item.playlistId = _tmpPlaylistId
                    _item.categoryId = _tmpCategoryId
                    _item.originalName = _tmpOriginalName
                    _item.customName = _tmpCustomName
                    _item.type = _tmpType
                    _item.order = _tmpOrder
                    _item.addedOn = _tmpAddedOn
                    _item.isVisible = _tmpIsVisible
                    _item.userId = _tmpUserId
                    _item.isCustom = _tmpIsCustom
                    _item.isAllPlaylists = _tmpIsAllPlaylists
                    _item.accentColor = _tmpAccentColor
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Works like listByCategory but limited to one playlist. The SQL names userId before
     * playlistId, so they bind in that order even though the method takes playlistId first.
     * Swapping the two binds would compare each value against the other column.
     */
    public override fun listByPlaylistUserAndType(playlistId: Long, userId: Long, type: String): ArrayList<GroupEntity> {
        val _sql: String = "SELECT * FROM groups WHERE userId = ? AND playlistId = ? AND type = ? AND isCustom = 1 ORDER BY displayOrder ASC, customName COLLATE NOCASE ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, userId)
            _argIndex = 2
            // The second placeholder is playlistId, even though the method's first parameter is
            // playlistId.
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 3
            _statement.bindString(_argIndex, type)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: ArrayList<GroupEntity> = ArrayList<GroupEntity>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: GroupEntity
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _item = GroupEntity()
                    _item.id = _tmpId
                    _item.playlistId = _tmpPlaylistId
                    _item.categoryId = _tmpCategoryId
                    _item.originalName = _tmpOriginalName
                    _item.customName = _tmpCustomName
                    _item.type = _tmpType
                    _item.order = _tmpOrder
                    _item.addedOn = _tmpAddedOn
                    _item.isVisible = _tmpIsVisible
                    _item.userId = _tmpUserId
                    _item.isCustom = _tmpIsCustom
                    _item.isAllPlaylists = _tmpIsAllPlaylists
                    _item.accentColor = _tmpAccentColor
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Matches name against either customName or originalName within one playlist, for any type.
     * Example: 'Sport' finds a group renamed to 'Sport' and also one whose originalName is
     * 'Sport'; when both exist only one comes back. findAllByName returns all of them instead.
     */
    public override fun findByCustomName(playlistId: Long, name: String): GroupEntity? {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND (customName = ? OR originalName = ?) LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 2
            _statement.bindString(_argIndex, name)
            _argIndex = 3
            // name fills both sides of the OR, so it is bound twice, as the second and third
            // placeholders.
            _statement.bindString(_argIndex, name)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: GroupEntity?
                if (_cursor.moveToFirst()) {
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _result = GroupEntity()
                    _result.id = _tmpId
                    _result.playlistId = _tmpPlaylistId
                    _result.categoryId = _tmpCategoryId
                    _result.originalName = _tmpOriginalName
                    _result.customName = _tmpCustomName
                    _result.type = _tmpType
                    _result.order = _tmpOrder
                    _result.addedOn = _tmpAddedOn
                    _result.isVisible = _tmpIsVisible
                    _result.userId = _tmpUserId
                    _result.isCustom = _tmpIsCustom
                    _result.isAllPlaylists = _tmpIsAllPlaylists
                    _result.accentColor = _tmpAccentColor
                } else {
                    _result = null
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Looks up a group by categoryId and type within a playlist, or returns null. categoryId is
     * bound with bindString and compared as text. A group whose categoryId is NULL never matches,
     * because NULL = ? is not true in SQL.
     */
    public override fun findByCategoryAndType(playlistId: Long, categoryId: String, type: String):
            GroupEntity? {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND type = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 2
            _statement.bindString(_argIndex, categoryId)
            _argIndex = 3
            _statement.bindString(_argIndex, type)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                // At most one row arrives because of LIMIT 1; the mapping that follows is the same
                // as in findById.
                val _result: GroupEntity?
                if (_cursor.moveToFirst()) {
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _result = GroupEntity()
                    _result.id = _tmpId
                    _result.playlistId = _tmpPlaylistId
                    _result.categoryId = _tmpCategoryId
                    _result.originalName = _tmpOriginalName
                    _result.customName = _tmpCustomName
                    _result.type = _tmpType
                    _result.order = _tmpOrder
                    _result.addedOn = _tmpAddedOn
                    _result.isVisible = _tmpIsVisible
                    _result.userId = _tmpUserId
                    _result.isCustom = _tmpIsCustom
                    _result.isAllPlaylists = _tmpIsAllPlaylists
                    _result.accentColor = _tmpAccentColor
                } else {
                    _result = null
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * All four keys must match: playlist, categoryId, originalName and type. Unlike the other
     * finders, every bind happens before any try block, and the pooled query is released in the
     * same finally that closes the cursor. The transaction is ended last.
     */
    public override fun findByCategoryTypeAndName(playlistId: Long, categoryId: String,
        originalName: String, type: String, ): GroupEntity? {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND originalName = ? AND type = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 4)
        // The binds follow the placeholders: playlistId, categoryId, originalName, then type.
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _statement.bindString(_argIndex, categoryId)
        _argIndex = 3
        _statement.bindString(_argIndex, originalName)
        _argIndex = 4
        _statement.bindString(_argIndex, type)
        database.assertNotSuspendingTransaction()
        // The lookup runs inside its own transaction.
        database.beginTransaction()
        try {
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: GroupEntity?
                if (_cursor.moveToFirst()) {
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _result = GroupEntity()
                    _result.id = _tmpId
                    _result.playlistId = _tmpPlaylistId
                    _result.categoryId = _tmpCategoryId
                    _result.originalName = _tmpOriginalName
                    _result.customName = _tmpCustomName
                    _result.type = _tmpType
                    _result.order = _tmpOrder
                    _result.addedOn = _tmpAddedOn
                    _result.isVisible = _tmpIsVisible
                    _result.userId = _tmpUserId
                    _result.isCustom = _tmpIsCustom
                    _result.isAllPlaylists = _tmpIsAllPlaylists
                    _result.accentColor = _tmpAccentColor
                } else {
                    _result = null
                }
                // setTransactionSuccessful is called only after the row has been mapped, so an
                // exception while reading columns ends the transaction unmarked. The method only
                // reads, so no stored data changes either way.
                database.setTransactionSuccessful()
                return _result
            } finally {
                _cursor.close()
                // The query is released right after the cursor closes and before endTransaction,
                // which runs in the outer finally.
                _statement.release()
            }
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Same name match as findByCustomName, restricted to one type. The arguments bind in
     * placeholder order: playlistId, type, name, name.
     */
    public override fun findByName(playlistId: Long, name: String, type: String): GroupEntity? {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND type = ? AND (customName = ? OR originalName = ?) LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 4)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 2
            _statement.bindString(_argIndex, type)
            _argIndex = 3
            _statement.bindString(_argIndex, name)
            _argIndex = 4
            _statement.bindString(_argIndex, name)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                // The mapping is the same as in findById; at most one row arrives because of LIMIT
                // 1.
                val _result: GroupEntity?
                if (_cursor.moveToFirst()) {
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _result = GroupEntity()
                    _result.id = _tmpId
                    _result.playlistId = _tmpPlaylistId
                    _result.categoryId = _tmpCategoryId
                    _result.originalName = _tmpOriginalName
                    _result.customName = _tmpCustomName
                    _result.type = _tmpType
                    _result.order = _tmpOrder
                    _result.addedOn = _tmpAddedOn
                    _result.isVisible = _tmpIsVisible
                    _result.userId = _tmpUserId
                    _result.isCustom = _tmpIsCustom
                    _result.isAllPlaylists = _tmpIsAllPlaylists
                    _result.accentColor = _tmpAccentColor
                } else {
                    _result = null
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Matches originalName only, across every type in the playlist. A group is found by its
     * originalName even after customName has been set, while a custom name never matches here.
     * Returns null when no row matches.
     */
    public override fun findGroup(playlistId: Long, name: String): GroupEntity? {
        val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 2
            _statement.bindString(_argIndex, name)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "id")
                val _cursorIndexOfPlaylistId: Int = getColumnIndexOrThrow(_cursor, "playlistId")
                val _cursorIndexOfCategoryId: Int = getColumnIndexOrThrow(_cursor, "categoryId")
                val _cursorIndexOfOriginalName: Int = getColumnIndexOrThrow(_cursor, "originalName")
                val _cursorIndexOfCustomName: Int = getColumnIndexOrThrow(_cursor, "customName")
                val _cursorIndexOfType: Int = getColumnIndexOrThrow(_cursor, "type")
                val _cursorIndexOfOrder: Int = getColumnIndexOrThrow(_cursor, "displayOrder")
                val _cursorIndexOfAddedOn: Int = getColumnIndexOrThrow(_cursor, "addedOn")
                val _cursorIndexOfIsVisible: Int = getColumnIndexOrThrow(_cursor, "isVisible")
                val _cursorIndexOfUserId: Int = getColumnIndexOrThrow(_cursor, "userId")
                val _cursorIndexOfIsCustom: Int = getColumnIndexOrThrow(_cursor, "isCustom")
                val _cursorIndexOfIsAllPlaylists: Int = getColumnIndexOrThrow(_cursor, "isAllPlaylists")
                val _cursorIndexOfAccentColor: Int = getColumnIndexOrThrow(_cursor, "accentColor")
                val _result: GroupEntity?
                if (_cursor.moveToFirst()) {
                    val _tmpId: Long
                    _tmpId = _cursor.getLong(_cursorIndexOfId)
                    val _tmpPlaylistId: Long
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                    val _tmpCategoryId: String?
                    if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                        _tmpCategoryId = null
                    } else {
                        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                    }
                    val _tmpOriginalName: String?
                    if (_cursor.isNull(_cursorIndexOfOriginalName)) {
                        _tmpOriginalName = null
                    } else {
                        _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName)
                    }
                    val _tmpCustomName: String?
                    if (_cursor.isNull(_cursorIndexOfCustomName)) {
                        _tmpCustomName = null
                    } else {
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName)
                    }
                    val _tmpType: String?
                    _tmpType = _cursor.getString(_cursorIndexOfType)
                    val _tmpOrder: Int
                    _tmpOrder = _cursor.getInt(_cursorIndexOfOrder)
                    val _tmpAddedOn: Date?
                    val _tmp: Long?
                    if (_cursor.isNull(_cursorIndexOfAddedOn)) {
                        _tmp = null
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfAddedOn)
                    }
                    _tmpAddedOn = AppUtils.timestampToDate(_tmp)
                    val _tmpIsVisible: Boolean
                    val _tmp_1: Int
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible)
                    _tmpIsVisible = _tmp_1 != 0
                    val _tmpUserId: Long?
                    if (_cursor.isNull(_cursorIndexOfUserId)) {
                        _tmpUserId = null
                    } else {
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                    }
                    val _tmpIsCustom: Boolean
                    val _tmp_2: Int
                    _tmp_2 = _cursor.getInt(_cursorIndexOfIsCustom)
                    _tmpIsCustom = _tmp_2 != 0
                    val _tmpIsAllPlaylists: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _cursor.getInt(_cursorIndexOfIsAllPlaylists)
                    _tmpIsAllPlaylists = _tmp_3 != 0
                    val _tmpAccentColor: String?
                    if (_cursor.isNull(_cursorIndexOfAccentColor)) {
                        _tmpAccentColor = null
                    } else {
                        _tmpAccentColor = _cursor.getString(_cursorIndexOfAccentColor)
                    }
                    _result = GroupEntity()
                    _result.id = _tmpId
                    _result.playlistId = _tmpPlaylistId
                    _result.categoryId = _tmpCategoryId
                    _result.originalName = _tmpOriginalName
                    _result.customName = _tmpCustomName
                    _result.type = _tmpType
                    _result.order = _tmpOrder
                    _result.addedOn = _tmpAddedOn
                    _result.isVisible = _tmpIsVisible
                    _result.userId = _tmpUserId
                    _result.isCustom = _tmpIsCustom
                    _result.isAllPlaylists = _tmpIsAllPlaylists
                    _result.accentColor = _tmpAccentColor
                } else {
                    _result = null
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Returns the next free displayOrder for a type in a playlist, not a row count. Example:
     * existing orders 0, 1 and 4 give MAX 4, so the result is 5. With no rows MAX is NULL,
     * COALESCE turns it into -1, and the result is 0.
     */
    public override fun countByType(playlistId: Long, type: String): Int {
        val _sql: String = "SELECT COALESCE(MAX(displayOrder), -1) + 1 FROM groups WHERE playlistId = ? AND type = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 2
            _statement.bindString(_argIndex, type)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _result: Int
                // An aggregate query without GROUP BY always yields one row, so moveToFirst
                // succeeds. The else branch returns 0, the same value the SQL gives for an empty
                // set.
                if (_cursor.moveToFirst()) {
                    val _tmp: Int
                    _tmp = _cursor.getInt(0)
                    _result = _tmp
                } else {
                    _result = 0
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * The user's groups of one type over all playlists, read by column position into id,
     * playlistId, userId, type, originalName and customName (the playlist name is not kept).
     */
    public override fun listByUserType(userId: Long, type: String): ArrayList<GroupEntity> {
        // The LEFT JOIN keeps groups whose playlist row is missing, with playlistName then NULL.
        // Rows sort by playlistId, then displayOrder, then the display name ignoring case. The
        // display name is customName, or originalName when customName is NULL or empty.
        val _sql: String = "SELECT g.id AS groupId, g.playlistId AS playlistId, g.userId AS userId, g.type AS type, g.originalName AS originalName, g.customName AS customName, p.name AS playlistName FROM groups g LEFT JOIN playlists p ON p.playlistId = g.playlistId WHERE g.userId = ? AND g.type = ? ORDER BY g.playlistId ASC, g.displayOrder ASC, COALESCE(NULLIF(g.customName, ''), g.originalName) COLLATE NOCASE ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, userId)
            _argIndex = 2
            _statement.bindString(_argIndex, type)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _result: ArrayList<GroupEntity> = ArrayList<GroupEntity>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: GroupEntity
                    _item = GroupEntity()
                    _item.id = _cursor.getLong(0)
                    _item.playlistId = _cursor.getLong(1)
                    // When userId is NULL the entity keeps the value a new GroupEntity starts
                    // with. categoryId, order, addedOn, the three flags and accentColor are never
                    // set here, so callers get those defaults rather than stored values.
                    if (!_cursor.isNull(2)) {
                        _item.userId = _cursor.getLong(2)
                    }
                    _item.type = _cursor.getString(3)
                    _item.originalName = _cursor.getString(4)
                    _item.customName = _cursor.getString(5)
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Same positional mapping as listByUserType, but limited to one playlist, so the leading
     * playlistId sort key is left out.
     */
    public override fun listByUserAndType(userId: Long, playlistId: Long, type: String): ArrayList<GroupEntity>
        {
        val _sql: String = "SELECT g.id AS groupId, g.playlistId AS playlistId, g.userId AS userId, g.type AS type, g.originalName AS originalName, g.customName AS customName, p.name AS playlistName FROM groups g LEFT JOIN playlists p ON p.playlistId = g.playlistId WHERE g.userId = ? AND g.playlistId = ? AND g.type = ? ORDER BY g.displayOrder ASC, COALESCE(NULLIF(g.customName, ''), g.originalName) COLLATE NOCASE ASC"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, userId)
            _argIndex = 2
            _statement.bindLong(_argIndex, playlistId)
            _argIndex = 3
            // The binds follow the SQL: userId, playlistId, then type. This is not the parameter
            // order, where playlistId comes second as well but type is last for the same reason.
            _statement.bindString(_argIndex, type)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _result: ArrayList<GroupEntity> = ArrayList<GroupEntity>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: GroupEntity
                    _item = GroupEntity()
                    _item.id = _cursor.getLong(0)
                    _item.playlistId = _cursor.getLong(1)
                    if (!_cursor.isNull(2)) {
                        _item.userId = _cursor.getLong(2)
                    }
                    _item.type = _cursor.getString(3)
                    _item.originalName = _cursor.getString(4)
                    _item.customName = _cursor.getString(5)
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Groups films the same way as listForPlaylistAndUser groups series and listVisible groups
     * channels. Each item is a group id in timestamp and the smallest group_order in position, for
     * every group used by the user's films in the playlist.
     */
    public override fun listByUser(userId: Long, playlistId: Long): ArrayList<WatchPosition> {
        val _sql: String = "SELECT groupId AS groupId, MIN(group_order) AS originalOrder FROM films WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL GROUP BY groupId"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        try {
            var _argIndex: Int = 1
            _statement.bindLong(_argIndex, userId)
            _argIndex = 2
            _statement.bindLong(_argIndex, playlistId)
            database.assertNotSuspendingTransaction()
            val _cursor: Cursor = query(this.database, _statement, false)
            try {
                val _result: ArrayList<WatchPosition> = ArrayList<WatchPosition>(_cursor.getCount())
                while (_cursor.moveToNext()) {
                    val _item: WatchPosition
                    _item = WatchPosition()
                    _item.timestamp = _cursor.getLong(0)
                    // Position 1 is MIN(group_order). With several films in one group, the
                    // smallest order wins; for example, 6 and 3 give 3.
                    _item.position = _cursor.getInt(1)
                    _result.add(_item)
                }
                return _result
            } finally {
                _cursor.close()
            }
        } finally {
            _statement.release()
        }
    }

    /**
     * Inserts one group through the insert adapter and returns the row id that insertAndReturnId
     * reports. The call sits inside a transaction, so the insert commits only after it returns
     * without throwing. Requires an instance built by the DAO constructor, because of the
     * EntityInsertAdapter cast.
     */
    public override fun insertNewGroup(entity: GroupEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _result: Long = (groupInsertAdapter as EntityInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Performs the same steps as insertNewGroup, with the same adapter, transaction and returned
     * row id.
     */
    public override fun insertGroup(entity: GroupEntity): Long {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _result: Long = (groupInsertAdapter as EntityInsertAdapter).insertAndReturnId(entity)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Writes rather than reads. The whole list goes to insertAndReturnIdsList, and the method
     * returns the ids that call produces. All rows are written in one transaction, so an exception
     * partway leaves none of them committed.
     */
    public override fun findAllByIds(groups: ArrayList<GroupEntity>): List<Long> {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            val _result: List<Long> = (groupInsertAdapter as EntityInsertAdapter).insertAndReturnIdsList(groups)
            database.setTransactionSuccessful()
            return _result
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Passes the entity to groupReplaceAdapter's handle inside a transaction. saveGroup performs
     * the same steps with groupUpdateAdapter, so the two methods differ only in what those
     * adapters do.
     */
    public override fun updateGroup(entity: GroupEntity) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (groupReplaceAdapter as EntityWriteAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Binds visible, widened to a Long, into the first placeholder and groupId into the second,
     * then runs the update in a transaction. acquire hands out the holder's compiled statement,
     * and the outer finally returns it with release even when the update or the transaction
     * throws.
     */
    public override fun updateVisibility(visible: Int, groupId: Long) {
        database.assertNotSuspendingTransaction()
        val _shared: EpgAndGroupSql = updateOrderStatement as EpgAndGroupSql
        val _stmt: SupportSQLiteStatement = _shared.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, visible.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, groupId)
        try {
            database.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            _shared.release(_stmt)
        }
    }

    /**
     * A null name is bound as SQL NULL with bindNull, because bindString cannot take null. Any
     * other string is stored as given, the empty string included.
     */
    public override fun renameGroup(groupId: Long, name: String?) {
        database.assertNotSuspendingTransaction()
        val _shared: EpgAndGroupSql = updateNameStatement as EpgAndGroupSql
        val _stmtUpdateName: SupportSQLiteStatement = _shared.acquire()
        var _argIndex: Int = 1
        if (name == null) {
            _stmtUpdateName.bindNull(_argIndex)
        } else {
            _stmtUpdateName.bindString(_argIndex, name)
        }
        // The group id always goes into the second placeholder, whichever branch bound the name.
        _argIndex = 2
        _stmtUpdateName.bindLong(_argIndex, groupId)
        try {
            database.beginTransaction()
            try {
                _stmtUpdateName.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            _shared.release(_stmtUpdateName)
        }
    }

    public override fun saveGroup(entity: GroupEntity) {
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (groupUpdateAdapter as EntityWriteAdapter).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Statement 28 (UPDATE groups SET isCustom = ? WHERE id = ?) bound with the literal 1: marks
     * the group as a custom group.
     */
    fun markCustom(groupId: Long) {
        database.assertNotSuspendingTransaction()
        val _shared: EpgAndGroupSql = hideStatement as EpgAndGroupSql
        val _stmt: SupportSQLiteStatement = _shared.acquire()
        // The first parameter is always bound to 1.
        _stmt.bindLong(1, 1)
        _stmt.bindLong(2, groupId)
        // The transaction opens only after both values are bound. The statement goes back to its
        // holder in the outer finally whether or not the update commits.
        try {
            database.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            _shared.release(_stmt)
        }
    }

    /**
     * Runs statement 26 (UPDATE groups SET customName = NULL WHERE id = ?): the group shows its
     * original name again.
     */
    fun clearCustomName(groupId: Long) {
        database.assertNotSuspendingTransaction()
        val _shared: EpgAndGroupSql = deleteStatement as EpgAndGroupSql
        val _stmt: SupportSQLiteStatement = _shared.acquire()
        var _argIndex: Int = 1
        // The only placeholder takes the group id; nothing else is bound.
        _stmt.bindLong(_argIndex, groupId)
        try {
            database.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            _shared.release(_stmt)
        }
    }

    /**
     * Deletes the playlist's groups that no film, series or channel of the user still uses
     * (statement 22). Binds playlistId and userId alternately into seven placeholders: the first
     * two are both playlistId, and the order after that follows statement 22's SQL. The return
     * value is the number of rows the statement changed.
     */
    public override fun deleteUnusedGroupsForPlaylist(userId: Long, playlistId: Long): Int {
        database.assertNotSuspendingTransaction()
        val _shared: EpgAndGroupSql = orphanCleanupStatement as EpgAndGroupSql
        val _stmt: SupportSQLiteStatement = _shared.acquire()
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 4
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 5
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 6
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 7
        _stmt.bindLong(_argIndex, userId)
        try {
            database.beginTransaction()
            try {
                // executeUpdateDelete returns the number of affected rows, which is returned after
                // setTransactionSuccessful. The finally blocks still end the transaction and
                // release the statement before the caller sees the count.
                val _result: Int = _stmt.executeUpdateDelete()
                database.setTransactionSuccessful()
                return _result
            } finally {
                database.endTransaction()
            }
        } finally {
            _shared.release(_stmt)
        }
    }

    /**
     * type binds first and playlistId second, the reverse of the parameter list, to match the
     * placeholders of the statement held by deleteByTypeStatement. Nothing is returned, so callers
     * cannot tell how many rows were removed.
     */
    public override fun deleteByCategory(playlistId: Long, type: String) {
        database.assertNotSuspendingTransaction()
        val _shared: EpgAndGroupSql = deleteByTypeStatement as EpgAndGroupSql
        val _stmtDeleteByType: SupportSQLiteStatement = _shared.acquire()
        var _argIndex: Int = 1
        _stmtDeleteByType.bindString(_argIndex, type)
        _argIndex = 2
        _stmtDeleteByType.bindLong(_argIndex, playlistId)
        try {
            database.beginTransaction()
            try {
                _stmtDeleteByType.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            _shared.release(_stmtDeleteByType)
        }
    }

    /**
     * Delegates to listByOriginalName: groups of one type in the playlist, hidden ones included,
     * sorted by displayOrder.
     */
    public override fun listByType(playlistId: Long, type: String): ArrayList<GroupEntity> =
        listByOriginalName(playlistId, type)

    /**
     * Returns every group whose customName or originalName equals name, sorted by displayOrder;
     * unlike findByCustomName it does not stop at one. playlistId binds as an integer and name
     * binds twice as text.
     */
    public override fun findAllByName(playlistId: Long, name: String): ArrayList<GroupEntity> =
        queryGroups("SELECT * FROM groups WHERE playlistId = ? AND (customName = ? OR originalName = ?) ORDER BY displayOrder ASC",
            playlistId, name, name)

    /**
     * Matches any type. firstOrNull turns an empty list into null, and LIMIT 1 means at most one
     * row is read.
     */
    public override fun findGroupByCategoryIdAndPlaylistId(playlistId: Long, categoryId: String): GroupEntity? =
        queryGroups("SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? LIMIT 1", playlistId, categoryId)
            .firstOrNull()

    /**
     * The id is a Long, so execute binds it as an integer.
     */
    public override fun deleteById(groupId: Long) {
        execute("DELETE FROM groups WHERE id = ?", groupId)
    }

    /**
     * Deletes every group of the playlist, whatever its type, visibility or isCustom flag.
     */
    public override fun deleteAllForPlaylist(playlistId: Long) {
        execute("DELETE FROM groups WHERE playlistId = ?", playlistId)
    }

    /**
     * playlistId binds as an integer and type, a String, as text, in that order.
     */
    public override fun deleteForPlaylist(playlistId: Long, type: String) {
        execute("DELETE FROM groups WHERE playlistId = ? AND type = ?", playlistId, type)
    }

    /** Runs one write with its values bound as parameters. */
    private fun execute(sql: String, vararg args: Any) {
        database.assertNotSuspendingTransaction()
        // A new statement is compiled on every call rather than taken from a shared holder.
        // closeQuietly closes it in the finally, after endTransaction, and a failure while closing
        // is ignored.
        val statement: SupportSQLiteStatement = database.compileStatement(sql)
        // Only a Long binds as an integer; any other value, an Int included, binds as its toString
        // text, so 5 becomes '5'. Placeholders start at 1, so the vararg index is shifted by one.
        args.forEachIndexed { i, value ->
            if (value is Long) statement.bindLong(i + 1, value) else statement.bindString(i + 1, value.toString())
        }
        // The write commits only if executeUpdateDelete returns normally; an exception skips
        // setTransactionSuccessful and rolls it back.
        database.beginTransaction()
        try {
            statement.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            closeQuietly(statement)
        }
    }

    /** Reads whole group rows of a query whose values are bound as parameters. */
    private fun queryGroups(sql: String, vararg args: Any): ArrayList<GroupEntity> {
        // The pool hands out a query sized to args.size, and that size must equal the number of ?
        // in sql. Arguments bind with the same Long-versus-toString rule as execute.
        val statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, value ->
            if (value is Long) statement.bindLong(i + 1, value) else statement.bindString(i + 1, value.toString())
        }
        database.assertNotSuspendingTransaction()
        try {
            val cursor: Cursor = query(this.database, statement, false)
            // use closes the cursor even when the return inside the block or a read throws. The
            // outer finally then releases the pooled query.
            cursor.use { c ->
                val result = ArrayList<GroupEntity>(c.count)
                while (c.moveToNext()) {
                    val group = GroupEntity()
                    // Column indexes are looked up by name for every row rather than once before
                    // the loop. A missing column therefore throws on the first row, and an empty
                    // result never checks the columns.
                    group.id = c.getLong(getColumnIndexOrThrow(c, "id"))
                    group.playlistId = c.getLong(getColumnIndexOrThrow(c, "playlistId"))
                    group.categoryId = c.getString(getColumnIndexOrThrow(c, "categoryId"))
                    group.originalName = c.getString(getColumnIndexOrThrow(c, "originalName"))
                    group.customName = c.getString(getColumnIndexOrThrow(c, "customName"))
                    group.type = c.getString(getColumnIndexOrThrow(c, "type"))
                    group.order = c.getInt(getColumnIndexOrThrow(c, "displayOrder"))
                    val addedOn = getColumnIndexOrThrow(c, "addedOn")
                    // addedOn and userId keep the NULL check, so NULL in either maps to null
                    // instead of a number. The three flags follow the same nonzero-is-true rule as
                    // the other mappers.
                    group.addedOn = AppUtils.timestampToDate(if (c.isNull(addedOn)) null else c.getLong(addedOn))
                    group.isVisible = c.getInt(getColumnIndexOrThrow(c, "isVisible")) != 0
                    val userId = getColumnIndexOrThrow(c, "userId")
                    group.userId = if (c.isNull(userId)) null else c.getLong(userId)
                    group.isCustom = c.getInt(getColumnIndexOrThrow(c, "isCustom")) != 0
                    group.isAllPlaylists = c.getInt(getColumnIndexOrThrow(c, "isAllPlaylists")) != 0
                    group.accentColor = c.getString(getColumnIndexOrThrow(c, "accentColor"))
                    result.add(group)
                }
                return result
            }
        } finally {
            statement.release()
        }
    }

    /**
     * Deletes every row of epg_staging directly through the writable database from Room's open
     * helper, without starting a transaction here. Any Exception is logged as a warning and
     * swallowed, so the caller goes on, for example when compileStatement throws. closeQuietly
     * skips a statement that stayed null.
     */
    fun clearEpgStaging() {
        val db = database.openHelper.writableDatabase
        var statement: SupportSQLiteStatement? = null
        try {
            statement = db.compileStatement("DELETE FROM \"epg_staging\"")
            statement.executeUpdateDelete()
        } catch (e: Exception) {
            Log.w("PlaylistDeletion", "Unable to clear table epg_staging", e)
        } finally {
            closeQuietly(statement)
        }
    }

    /**
     * Wipes all stored data while search indexing is paused. The order is: clear the search index,
     * clear epg_staging, clear every Room table, then clear the index and epg_staging once more.
     * The finally resumes indexing whichever step throws, and the timings are logged only when
     * every step succeeded. Requires an instance built by the deletion constructor.
     */
    public fun resetAllPlaylistData() {
        val totalStartedAtMs: Long = SystemClock.elapsedRealtime()
        // In the deletion constructor this field holds the callback router.
        val callbackRouter: CallbackRouter = orphanCleanupStatement as CallbackRouter
        // pause here and resumeIndexing in the finally use the same reason string,
        // reset_all_playlist_data, which pairs the two calls.
        val coordinator: SearchIndexManager = callbackRouter.target as SearchIndexManager
        coordinator.pause("reset_all_playlist_data")
        try {
            val preIndexCleanupStartedAtMs: Long = SystemClock.elapsedRealtime()
            // The search index and epg_staging are each cleared both before and after
            // clearAllTables. Anything written to them between the first pass and the table wipe
            // is removed by the second pass.
            callbackRouter.clearSearchIndex()
            val preIndexCleanupMs: Long = SystemClock.elapsedRealtime() - preIndexCleanupStartedAtMs

            val preNonRoomCleanupStartedAtMs: Long = SystemClock.elapsedRealtime()
            // clearEpgStaging swallows its own errors, so a failure here does not stop the table
            // wipe that follows.
            clearEpgStaging()
            val preNonRoomCleanupMs: Long = SystemClock.elapsedRealtime() - preNonRoomCleanupStartedAtMs

            val clearRoomStartedAtMs: Long = SystemClock.elapsedRealtime()
            // Room's clearAllTables deletes the rows of all tables of this Room database;
            // epg_staging is cleared by clearEpgStaging on each side of this call.
            database.clearAllTables()
            val clearRoomMs: Long = SystemClock.elapsedRealtime() - clearRoomStartedAtMs

            val postIndexCleanupStartedAtMs: Long = SystemClock.elapsedRealtime()
            callbackRouter.clearSearchIndex()
            val postIndexCleanupMs: Long = SystemClock.elapsedRealtime() - postIndexCleanupStartedAtMs

            val postNonRoomCleanupStartedAtMs: Long = SystemClock.elapsedRealtime()
            clearEpgStaging()
            val postNonRoomCleanupMs: Long = SystemClock.elapsedRealtime() - postNonRoomCleanupStartedAtMs

            // Each duration is the difference of two elapsedRealtime readings in milliseconds, a
            // clock that never goes backwards. Example: a start of 1000 and an end of 1250 log
            // 250. total is measured from the very start, so it also covers the time spent logging
            // the steps.
            Log.d(
                "PlaylistDeletion",
                "resetAllPlaylistData timings" +
                        " pre_index_cleanup=$preIndexCleanupMs" +
                        " pre_non_room_cleanup=$preNonRoomCleanupMs" +
                        " clear_all_tables=$clearRoomMs" +
                        " post_index_cleanup=$postIndexCleanupMs" +
                        " post_non_room_cleanup=$postNonRoomCleanupMs" +
                        " total=${SystemClock.elapsedRealtime() - totalStartedAtMs}"
            )
        } finally {
            // Runs on success and on any exception, so indexing is never left paused by a failing
            // step inside the try.
            coordinator.resumeIndexing("reset_all_playlist_data")
        }
    }

    /**
     * Removes one playlist and reports which playlist should become active next. It pauses
     * indexing and invalidates the playlist in the search index, then runs
     * PlaylistDeleteTransaction inside one Room transaction. On success it schedules an index
     * refresh for the playlist and resumes indexing. Requires an instance built by the deletion
     * constructor.
     */
    public fun deletePlaylist(playlist: PlaylistEntity, activePlaylistId: Long): NextActiveResult {
        val playlistId: Long = playlist.playlistId
        val userId: Long = playlist.userOwnerId
        val totalStartMs: Long = SystemClock.elapsedRealtime()
        // This timer starts before the pause call, so fts_invalidation covers both pausing and
        // invalidatePlaylist.
        val ftsInvalidationStartMs = SystemClock.elapsedRealtime()
        // In the deletion constructor this field holds the callback router.
        val callbackRouter = orphanCleanupStatement as CallbackRouter
        (callbackRouter.target as SearchIndexManager).pause("playlist_delete")
        // This is the same router target that was just paused, now kept as the coordinator for
        // invalidation, refresh and resume.
        val coordinator = callbackRouter.target as SearchIndexManager
        coordinator.invalidatePlaylist(playlistId)
        val ftsInvalidationMs = SystemClock.elapsedRealtime() - ftsInvalidationStartMs

        // One-element arrays act as writable boxes. PlaylistDeleteTransaction receives them and
        // can store timings and the next active id in slot 0, which this method reads afterwards.
        // nextActiveId starts at -1, so NextActiveResult carries -1 when the transaction leaves it
        // unchanged.
        val manualCleanupMs = longArrayOf(0L)
        val heavyContentDeleteMs = longArrayOf(0L)
        val playlistDeleteMs = longArrayOf(0L)
        val nextActiveId = longArrayOf(-1L)

        try {
            // Room runs the transaction body and commits only if it returns normally. An exception
            // rolls the body back and reaches the catch below.
            database.runInTransaction(
                PlaylistDeleteTransaction(
                    this, userId, playlistId, manualCleanupMs, heavyContentDeleteMs,
                    activePlaylistId, nextActiveId, playlistDeleteMs
                )
            )
        } catch (e: Throwable) {
            // On failure indexing resumes and the same throwable is rethrown, and no refresh is
            // scheduled for the playlist. Catching Throwable also covers Errors, so indexing
            // resumes for those too.
            coordinator.resumeIndexing("playlist_delete")
            throw e
        }
        // The refresh is scheduled before indexing resumes, so that work is already queued when
        // indexing starts again.
        coordinator.scheduleRefresh(playlistId, "playlist_delete")
        coordinator.resumeIndexing("playlist_delete")

        // The logged values come from the boxes filled inside the transaction.
        // deferred_fts_cleanup is always logged as true, and next_active shows -1 when no id was
        // set.
        val totalMs = SystemClock.elapsedRealtime() - totalStartMs
        Log.d(
            "PlaylistDeletion",
            "deletePlaylist timings playlistId=$playlistId fts_invalidation=$ftsInvalidationMs manual_cleanup=${manualCleanupMs[0]} heavy_content_delete=${heavyContentDeleteMs[0]} playlist_delete=${playlistDeleteMs[0]} total=$totalMs deferred_fts_cleanup=true next_active=${nextActiveId[0]}"
        )
        // Wraps the id left in the box: the value the transaction stored, or -1.
        return NextActiveResult(nextActiveId[0])
    }

    /**
     * Holds closeQuietly as a static JVM method, used by execute and clearEpgStaging.
     */
    companion object {
        @JvmStatic
        fun closeQuietly(statement: SupportSQLiteStatement?) {
            // A null statement, such as one whose compileStatement threw before the assignment, is
            // skipped.
            if (statement == null) return
            try {
                // Any Exception from close is swallowed, so a cleanup in a finally block cannot
                // replace the exception already in flight.
                statement.close()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Writes the same position to two places: the channel's entry in custom_group_entries for the
     * group, and the channel's row in chaines_tv for the group. Both updates run every time, and
     * an UPDATE that matches no row changes nothing. So whichever table holds the channel for that
     * group is updated, and the other is left as it was.
     */
    override fun updateChannelPositionInGroup(groupId: Long, channelId: Long, position: Int) {
        dbutil.RoomSql.execute(
            database,
            "UPDATE custom_group_entries SET position = ? WHERE groupId = ? AND UPPER(contentType) = 'LIVE' AND contentId = ?",
            position, groupId, channelId,
        )
        // A playlist group keeps its channels' order in chaines_tv.displayOrder.
        dbutil.RoomSql.execute(database, "UPDATE chaines_tv SET displayOrder = ? WHERE groupId = ? AND id = ?", position, groupId, channelId)
    }
}
