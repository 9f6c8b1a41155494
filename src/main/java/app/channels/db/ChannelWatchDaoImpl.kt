/*
 * Implements the channel DAO and the watch-history DAO by hand over one Room database. Each read
 * binds its arguments into a statement, checks that it is not inside a suspending transaction,
 * runs the query, maps each cursor row into an entity or projection, and closes the cursor and
 * releases the statement in a finally block. Each write takes a prepared helper from an Any?
 * field, binds it, and runs executeUpdateDelete inside its own transaction. The constructor's kind
 * decides which helpers fill those fields, so every write method depends on how the instance was
 * built.
 */
package app.channels.db

import android.database.Cursor

import androidx.room.util.query

import androidx.room.util.appendPlaceholders

import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.dao.WatchHistoryDao
import com.albevo.wave_iptv.entity.WatchHistoryEntity

import app.epg.ChannelNameRow
import app.epg.ChannelRecord2
import app.epg.EntityInsertAdapter
import app.epg.EntityWriteAdapter
import app.epg.NameIdPair
import app.epg.SqlStatementProvider
import app.epg.StateHolder2
import app.epg.TitleEntry

import app.database2.UserHistorySql
import history.WatchHistoryInsertAdapter
import history.WatchHistoryUpdateAdapter

import app.util.AppUtils

import storage.RoomStatement

import androidx.sqlite.db.SupportSQLiteQuery


import dbutil.CursorUtil


/**
 * An instance works with one family of helpers. Kind 2 fills the helper fields with watch-history
 * objects, and any other kind fills them with channel objects. Each write method casts its field
 * to the type it expects, so calling a channel write on a kind-2 instance, or a history write on a
 * channel instance, throws ClassCastException at the cast. Query methods only read database, which
 * both constructor branches set, so they work on either kind.
 */
class ChannelWatchDaoImpl : ChaineTVDao, WatchHistoryDao {
    // When built with the no-argument constructor these fields hold shape parts instead of DAO helpers.
    @JvmField var database: Any? = null
    /**
     * Holds WatchHistoryInsertAdapter for kind 2 and EntityInsertAdapter otherwise. insert casts
     * it to the history type, while insertAll and insertOne cast it to the channel type.
     */
    @JvmField var insertAdapter: Any? = null
    /**
     * Holds WatchHistoryUpdateAdapter for kind 2, which update reads, and EntityWriteAdapter built
     * with 1 otherwise, which updateOne reads.
     */
    @JvmField var updateAdapter: Any? = null
    /**
     * Channel side: updateByKey binds name, userId, playlistId and channelId into it. History
     * side: clearAllForPlaylist binds only userId and playlistId.
     */
    @JvmField var renameStatement: Any? = null
    /**
     * Channel side: updateFlag binds the 1/0 flag, userId, playlistId and channelId. History side:
     * updateProgress binds userId, playlistId, type and contentId.
     */
    @JvmField var hiddenStatement: Any? = null
    /**
     * Channel side: setFavorite binds a 1/0 value, userId, playlistId and groupId. History side:
     * deleteExpired binds userId and playlistId twice each and returns the changed row count.
     */
    @JvmField var groupHiddenStatement: Any? = null
    /**
     * Channel side: updateNumbers binds displayOrder, userId, playlistId and channelId. History
     * side: deleteContinueWatching binds userId and playlistId twice each.
     */
    @JvmField var displayOrderStatement: Any? = null
    /**
     * Channel side: updateByIds binds userId, playlistId and groupId. History side: deleteHistory
     * binds userId and playlistId twice each.
     */
    @JvmField var groupUpdateStatement: Any? = null
    /**
     * Channel side: deleteByIds binds userId, playlistId and groupId. History side: removeEntry
     * binds userId, playlistId, userId, playlistId and then contentId.
     */
    @JvmField var groupRefreshStatement: Any? = null
    /**
     * Channel side: deleteByPair binds userId and playlistId. History side: updateWatchPosition
     * binds userId, playlistId, text and value, in that order.
     */
    @JvmField var clearStatement: Any? = null
    /**
     * Channel side: countByKeyAndValue binds value, channelId, userId, playlistId and value again.
     * History side: updateLastWatched binds value, userId, playlistId, the literal SERIE and
     * seriesId.
     */
    @JvmField var valueStatement: Any? = null
    /**
     * Channel side: countByKeys binds newValue, userId, playlistId, oldValue and newValue. History
     * side: countByContent binds value, userId, playlistId, contentType and contentId.
     */
    @JvmField var replaceStatement: Any? = null

    /**
     * Fills the helper fields from the given database. Only kind 2 selects the history family;
     * every other value selects the channel family, so kind 0 and kind 7 produce the same
     * instance. The integer passed to each helper selects its statement and is not interpreted
     * here. The integers do not line up across the branches: groupRefreshStatement gets 2 on the
     * history side and 1 on the channel side, and groupUpdateStatement gets 12 and 0. Edit one
     * branch without assuming the other mirrors it.
     */
    constructor(database: AppDatabase_Impl, kind: Int) {
        when (kind) {
            2 -> {
                // Both branches store the database before building helpers. Every method reads it
                // back later with a cast to AppDatabase_Impl.
                this.database = database
                this.insertAdapter = WatchHistoryInsertAdapter(database, 0)
                this.updateAdapter = WatchHistoryUpdateAdapter(database, 0)
                UserHistorySql(database, 6)
                this.renameStatement = UserHistorySql(database, 7)
                this.hiddenStatement = UserHistorySql(database, 8)
                UserHistorySql(database, 9)
                this.groupHiddenStatement = UserHistorySql(database, 10)
                this.displayOrderStatement = UserHistorySql(database, 11)
                this.groupUpdateStatement = UserHistorySql(database, 12)
                this.groupRefreshStatement = UserHistorySql(database, 2)
                this.clearStatement = UserHistorySql(database, 3)
                this.valueStatement = UserHistorySql(database, 4)
                this.replaceStatement = UserHistorySql(database, 5)
            }
            else -> {
                // The channel branch puts EntityInsertAdapter and EntityWriteAdapter into the
                // adapter fields. The cast in each write method must therefore match these types
                // exactly.
                this.database = database
                this.insertAdapter = EntityInsertAdapter(database, 0)
                EntityWriteAdapter(database, 0)
                this.updateAdapter = EntityWriteAdapter(database, 1)
                SqlStatementProvider(database, 5)
                SqlStatementProvider(database, 6)
                this.renameStatement = SqlStatementProvider(database, 7)
                this.hiddenStatement = SqlStatementProvider(database, 8)
                this.groupHiddenStatement = SqlStatementProvider(database, 9)
                this.displayOrderStatement = SqlStatementProvider(database, 10)
                this.groupUpdateStatement = SqlStatementProvider(database, 0)
                this.groupRefreshStatement = SqlStatementProvider(database, 1)
                this.clearStatement = SqlStatementProvider(database, 2)
                this.valueStatement = SqlStatementProvider(database, 3)
                this.replaceStatement = SqlStatementProvider(database, 4)
            }
        }
    }

    /**
     * Leaves every field at its null default. Each DAO method casts database to AppDatabase_Impl
     * before use, so these methods need an instance built with the two-argument constructor.
     */
    constructor(marker: Int)

    /**
     * Returns at most 40 visible channels of one user across all of that user's playlists. Rows
     * sort by playlistId first, then displayOrder, originalOrder and name, so channels of the
     * lowest playlistId fill the 40 slots before any later playlist appears. SQLite sorts NULL
     * first in ascending order, so channels with a null displayOrder lead within their playlist.
     */
    override fun listById(userId: Long): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND isHidden = 0 ORDER BY playlistId ASC, displayOrder ASC, originalOrder ASC, nom ASC LIMIT ?"
        // The first argument is the number of placeholders in the SQL. It must match the two bind
        // calls that follow: userId and the row cap.
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        // The row cap is bound as a parameter rather than written into the SQL, so changing it
        // only means changing this literal.
        statement.bindLong(2, 40L)

        val db = this.database as AppDatabase_Impl
        // Room check run before every blocking query in this class. It stops the query from
        // running on a thread that is inside a suspending transaction.
        db.assertNotSuspendingTransaction()

        // Runs the bound statement on the calling thread. The two trailing arguments pass false
        // for maybeCopy and no cancellation signal, so the method blocks until the cursor is
        // ready.
        val cursor = query(db, statement, false, null)
        try {
            // Column indexes are looked up by name once, before the loop. The mapping therefore
            // does not depend on the column order that SELECT * returns, and a schema change that
            // drops one of these columns fails here rather than inside the loop.
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            // The initial capacity is the row count, so the list does not grow during the loop. An
            // empty result returns an empty list, never null.
            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                // The nullable columns groupId, tvArchiveDuration, displayOrder and originalOrder
                // are checked with isNull, so SQL NULL stays null. The flags isHidden and
                // isFavorite are true for any non-zero integer, so a stored 2 maps to true just as
                // 1 does.
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    // categoryId and customName are passed through setters rather than assigned,
                    // and the value goes in exactly as getString returned it.
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            // The return inside try still runs the finally block, so the cursor is closed and the
            // statement released before the caller gets the list.
            return result
        } finally {
            // The cursor is closed before its statement is released. Both steps run on a normal
            // return and when the mapping throws.
            cursor.close()
            statement.release()
        }
    }

    /**
     * Uses the same 40-row cap as listById but is restricted to one playlist and orders only by
     * displayOrder, then name. originalOrder does not break ties here: two channels with
     * displayOrder 3 are sorted by nom alone.
     */
    override fun listOrderedByPair(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, nom ASC LIMIT ?"
        val statement = RoomStatement.acquire(3, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        // The cap is the third placeholder, after userId and playlistId, so it must stay the last
        // bind to match the LIMIT position in the SQL.
        statement.bindLong(3, 40L)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Reads the customisation state of every channel in one playlist, hidden channels included,
     * with no ordering and no limit. The result can be matched by id against fresh rows before
     * they are rewritten.
     */
    override fun listMatchingPair(userId: Long, playlistId: Long): ArrayList<StateHolder2> {
        val sql = "SELECT id, customName, isHidden, displayOrder, originalOrder FROM chaines_tv WHERE userId = ? AND playlistId = ?"
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            // Columns are read by position 0 to 4, in SELECT-list order, so reordering the SELECT
            // changes which field receives which value.
            val colId             = 0
            val colCustomName     = 1
            val colIsHidden       = 2
            val colDisplayOrder   = 3
            val colOriginalOrder  = 4

            val result = ArrayList<StateHolder2>(cursor.count)
            while (cursor.moveToNext()) {
                result += StateHolder2().also { item ->
                    item.id = cursor.getInt(colId)
                    // label receives customName, and enabled receives the isHidden flag, so true
                    // means hidden. count receives displayOrder and limit receives originalOrder.
                    // Unlike the entity mappers, there is no isNull check on the two order
                    // columns, so a NULL order cannot come through as null.
                    item.label = cursor.getString(colCustomName)
                    item.enabled = cursor.getInt(colIsHidden) != 0
                    item.count = cursor.getInt(colDisplayOrder)
                    item.limit = cursor.getInt(colOriginalOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Finds the groupId of each tvgId in the list within one user's playlist. The IN clause gets
     * one placeholder per element. For example, three ids produce "?,?,?" and a statement with
     * five arguments, with the ids bound at positions 3, 4 and 5.
     */
    override fun listByEntryList(tvgIds: List<String>?, userId: Long, playlistId: Long): ArrayList<NameIdPair> {
        val builder = StringBuilder("SELECT tvgId, groupId FROM chaines_tv WHERE userId = ? AND playlistId = ? AND tvgId IN (")
        // A null list still gets one placeholder, bound to NULL below, so the SQL stays well
        // formed. tvgId IN (NULL) is never true in SQL, so a null list returns no rows.
        val inSize = tvgIds?.size ?: 1
        appendPlaceholders(builder, inSize)
        // The argument count is the IN size plus the two leading filters. It must equal the number
        // of placeholders in the finished string.
        val statement = RoomStatement.acquire(inSize + 2, builder.append(")").toString())
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        // Ids start at slot 3 because userId and playlistId take slots 1 and 2.
        var argIndex = 3
        if (tvgIds == null) {
            statement.bindNull(3)
        } else {
            for (id in tvgIds) {
                statement.bindString(argIndex, id)
                argIndex++
            }
        }

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colTvgId   = 0
            val colGroupId = 1

            val resultList = ArrayList<NameIdPair>(cursor.count)
            // A tvgId shared by several channels in the playlist yields one pair per channel. A
            // tvgId in the list with no channel yields no pair, so the result can be shorter or
            // longer than the input.
            while (cursor.moveToNext()) {
                val item = NameIdPair()
                item.name = cursor.getString(colTvgId)
                // groupId may be NULL in the table, so the pair's id stays nullable instead of
                // being read as a number.
                if (cursor.isNull(colGroupId)) {
                    item.id = null
                } else {
                    item.id = cursor.getLong(colGroupId)
                }
                resultList += item
            }
            return resultList
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Clears three kinds of history for one user and playlist inside one outer transaction.
     * deleteExpired, deleteContinueWatching and deleteHistory each begin and end their own
     * transaction, and these nest inside this one, so the three deletions commit together. An
     * exception from any of them skips setTransactionSuccessful, and the outer endTransaction
     * rolls all of them back. All three cast their fields to UserHistorySql, so this needs an
     * instance built with kind 2.
     */
    override fun deleteAll(userId: Long, playlistId: Long) {
        val db = this.database as AppDatabase_Impl
        db.beginTransaction()
        try {
            // The call order follows the three steps one after another inside the outer
            // transaction. The row counts they return are discarded here.
            deleteExpired(userId, playlistId)
            deleteContinueWatching(userId, playlistId)
            deleteHistory(userId, playlistId)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Runs a query built by the caller and maps each row with toChaineTVEntity. That mapper skips
     * missing columns, so the query may select any subset of chaines_tv columns, and fields whose
     * columns are absent keep the ChaineTVEntity defaults. Only the cursor is closed here, because
     * the query object belongs to the caller.
     */
    override fun findByQuery(query: SupportSQLiteQuery): ArrayList<ChaineTVEntity> {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        // The parameter named query is a SupportSQLiteQuery and is not callable, so query(...)
        // here still resolves to the imported Room function, with the parameter passed as its
        // second argument.
        val cursor = query(db, query, false, null)
        try {
            val resultList = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                resultList += toChaineTVEntity(cursor)
            }
            return resultList
        } finally {
            cursor.close()
        }
    }

    /**
     * Fetches a channel by id only when it also belongs to the given user and playlist. An id from
     * another playlist returns null rather than that row. LIMIT 1 together with moveToFirst means
     * at most one row is read.
     */
    override fun findByNumberAndIds(id: Int, userId: Long, playlistId: Long): ChaineTVEntity? {
        val sql = "SELECT * FROM chaines_tv WHERE id = ? AND userId = ? AND playlistId = ? LIMIT 1"
        val statement = RoomStatement.acquire(3, sql)
        // index++ binds values in placeholder order: id, then userId, then playlistId. Moving
        // these lines would put values into the wrong placeholders without any error.
        var index = 1

        statement.bindLong(index++, id.toLong())
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            // moveToFirst returns false on an empty cursor, so a missing channel gives null rather
            // than an entity with default fields.
            return if (cursor.moveToFirst()) {
                ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Loads the channels whose id is in the list, limited to one user and playlist. Rows come back
     * in SQLite's order, not the list's order. Placeholders follow the list size: four ids give a
     * statement with six arguments. An id repeated in the list still returns its row once, because
     * IN only tests membership.
     */
    override fun listByIdList(
        channelIds: List<Int?>?,
        userId: Long,
        playlistId: Long
    ): ArrayList<ChaineTVEntity> {
        val builder = StringBuilder("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id IN (")
        // A null list still produces one placeholder, and it is bound to NULL below, so the call
        // returns an empty list instead of building "IN ()".
        val inSize = channelIds?.size ?: 1
        appendPlaceholders(builder, inSize)
        val statement = RoomStatement.acquire(inSize + 2, builder.append(")").toString())

        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        var argIndex = 3
        if (channelIds == null) {
            statement.bindNull(3)
        } else {
            for (id in channelIds) {
                // A null element binds NULL, which matches no id, so it drops out silently. The
                // slot counter still advances, keeping later ids aligned with their placeholders.
                if (id == null) {
                    statement.bindNull(argIndex)
                } else {
                    statement.bindLong(argIndex, id.toLong())
                }
                argIndex++
            }
        }

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Counts the visible channels in each LIVE group of one playlist. The LEFT JOIN keeps groups
     * with no matching channel, and COUNT(c.id) counts only joined rows, so an empty group reports
     * 0 instead of disappearing. A group with two visible channels and one hidden channel reports
     * 2. The playlistId and isHidden conditions sit in ON rather than WHERE, and that placement is
     * what keeps the zero-count groups. There is no user filter, so channels of every user in the
     * playlist are counted.
     */
    override fun listGroupedById(playlistId: Long): ArrayList<ChaineTVDao.GroupCountTuple> {
        val sql =
            "SELECT g.id as groupId, COUNT(c.id) as channelCount FROM groups g LEFT JOIN chaines_tv c ON g.id = c.groupId AND c.playlistId = g.playlistId AND c.isHidden = 0 WHERE g.playlistId = ? AND g.type = 'LIVE' GROUP BY g.id"
        val statement = RoomStatement.acquire(1, sql)
        statement.bindLong(1, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            // Both columns are read by position: groupId at 0 and the count at 1, following the
            // SELECT aliases.
            val colGroupId = 0
            val colCount = 1

            val result = ArrayList<ChaineTVDao.GroupCountTuple>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVDao.GroupCountTuple().also { holder: ChaineTVDao.GroupCountTuple ->
                    holder.groupId = cursor.getLong(colGroupId)
                    holder.channelCount = cursor.getInt(colCount)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns every watch_history row for the user and playlist, in no fixed order. Soft-deleted
     * rows (isDeleted non-zero) and rows not flagged dirty are included.
     */
    override fun getAllForPlaylist(userId: Long, playlistId: Long): ArrayList<WatchHistoryEntity> {
        val sql = "SELECT * FROM watch_history WHERE userId = ? AND playlistId = ?"
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            // History columns are resolved by name for the same reason as in the channel queries:
            // SELECT * does not fix their positions.
            val colId            = CursorUtil.requireColumn("id",              cursor)
            val colUserId        = CursorUtil.requireColumn("userId",          cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",      cursor)
            val colContentType   = CursorUtil.requireColumn("contentType",     cursor)
            val colContentId     = CursorUtil.requireColumn("contentId",       cursor)
            val colWatchedAt     = CursorUtil.requireColumn("watchedAt",       cursor)
            val colDuration      = CursorUtil.requireColumn("durationWatched", cursor)
            val colTotalDuration = CursorUtil.requireColumn("totalDuration",   cursor)
            val colIsFinished    = CursorUtil.requireColumn("isFinished",      cursor)
            val colUpdatedAt     = CursorUtil.requireColumn("updatedAt",       cursor)
            val colIsDeleted     = CursorUtil.requireColumn("isDeleted",       cursor)
            val colDirty         = CursorUtil.requireColumn("dirty",           cursor)

            val result = ArrayList<WatchHistoryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                // contentType, contentId and watchedAt are the nullable columns here. watchedAt is
                // passed to AppUtils.toDate, with a SQL NULL handed over as null. The durations
                // and updatedAt are read as plain longs.
                result += WatchHistoryEntity().also { item: WatchHistoryEntity ->
                    item.id               = cursor.getLong(colId)
                    item.userId           = cursor.getLong(colUserId)
                    item.playlistId       = cursor.getLong(colPlaylistId)
                    item.contentType      = if (cursor.isNull(colContentType)) null else cursor.getString(colContentType)
                    item.contentId        = if (cursor.isNull(colContentId)) null else cursor.getString(colContentId)
                    item.watchedAt        = AppUtils.toDate(if (cursor.isNull(colWatchedAt)) null else cursor.getLong(colWatchedAt))
                    item.durationWatched  = cursor.getLong(colDuration)
                    item.totalDuration    = cursor.getLong(colTotalDuration)
                    item.isFinished       = cursor.getInt(colIsFinished) != 0
                    item.updatedAt        = cursor.getLong(colUpdatedAt)
                    item.isDeleted        = cursor.getInt(colIsDeleted) != 0
                    item.dirty            = cursor.getInt(colDirty) != 0
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Deletes channels by id inside one transaction, calling deleteChunk on slices of the list so
     * that no single statement gets more than 900 id placeholders. Each deleteChunk opens a nested
     * transaction, so an exception in any chunk skips setTransactionSuccessful here and the whole
     * batch rolls back. An empty list opens and commits an empty transaction.
     */
    override fun deleteInBatches(
        userId: Long,
        playlistId: Long,
        channelIds: ArrayList<Int?>
    ) {
        val db = this.database as AppDatabase_Impl
        db.beginTransaction()

        try {
            // Deletes the ids in chunks of 900.
            if (channelIds.isNotEmpty()) {
                // Worked example: 2,000 ids give the slices [0,900), [900,1800) and [1800,2000).
                // That is three DELETE statements with 902, 902 and 202 arguments. subList is a
                // view of channelIds, so the list must not be modified while this loop runs.
                var start = 0
                while (start < channelIds.size) {
                    val end = minOf(start + 900, channelIds.size)
                    deleteChunk(channelIds.subList(start, end), userId, playlistId)
                    start = end
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Inserts the whole list through the channel insert adapter in one transaction. Either every
     * entity is stored, or, if the adapter throws, none is. An empty list commits an empty
     * transaction.
     */
    override fun insertAll(channels: List<ChaineTVEntity>) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()

        try {
            (insertAdapter as EntityInsertAdapter).insert(channels)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Inserts one history row through the history insert adapter inside a transaction, which needs
     * an instance built with kind 2 because of the cast.
     */
    override fun insert(entry: WatchHistoryEntity) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()

        try {
            (insertAdapter as WatchHistoryInsertAdapter).insert(entry)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Sets or clears isHidden on one channel. The flag is bound as 1 or 0, followed by userId,
     * playlistId and channelId. The method's parameter order differs from this slot order. The
     * changed row count is ignored, so an unknown channel changes nothing and raises no error.
     */
    override fun updateFlag(
        userId: Long,
        channelId: Int,
        playlistId: Long,
        isHidden: Boolean
    ) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        // The statement comes from the provider and must go back through release, not close. The
        // outer finally below guarantees it is returned.
        val adapter = hiddenStatement as SqlStatementProvider
        val statement = adapter.acquire()

        statement.bindLong(1, if (isHidden) 1L else 0L)
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindLong(4, channelId.toLong())

        // The statement is acquired and bound before the transaction starts. The inner finally
        // ends the transaction, and the outer finally releases the statement, so the statement is
        // returned even if beginTransaction or executeUpdateDelete throws.
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Returns the most recent history row for one piece of content, ranked by watchedAt. This
     * query does not filter on isDeleted, so a soft-deleted entry can be returned. When two rows
     * share the same watchedAt, the query sets no further order.
     */
    override fun findEntry(type: String, contentId: String, userId: Long, playlistId: Long): WatchHistoryEntity? {
        val sql = "SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? ORDER BY watchedAt DESC LIMIT 1"
        val statement = RoomStatement.acquire(4, sql)
        var index = 1

        // Slots follow the WHERE clause: userId, playlistId, type, contentId. The method's
        // parameters list type and contentId first, so this order is not the signature order.
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, type)
        statement.bindString(index++, contentId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId: Int              = CursorUtil.requireColumn("id",              cursor)
            val colUserId: Int          = CursorUtil.requireColumn("userId",          cursor)
            val colPlaylistId: Int      = CursorUtil.requireColumn("playlistId",      cursor)
            val colContentType: Int     = CursorUtil.requireColumn("contentType",     cursor)
            val colContentId: Int       = CursorUtil.requireColumn("contentId",       cursor)
            val colWatchedAt: Int       = CursorUtil.requireColumn("watchedAt",       cursor)
            val colDurationWatched: Int = CursorUtil.requireColumn("durationWatched", cursor)
            val colTotalDuration: Int   = CursorUtil.requireColumn("totalDuration",   cursor)
            val colIsFinished: Int      = CursorUtil.requireColumn("isFinished",      cursor)
            val colUpdatedAt: Int       = CursorUtil.requireColumn("updatedAt",       cursor)
            val colIsDeleted: Int       = CursorUtil.requireColumn("isDeleted",       cursor)
            val colDirty: Int           = CursorUtil.requireColumn("dirty",           cursor)

            // No match returns null, and the column lookups above still ran against the empty
            // cursor.
            return if (cursor.moveToFirst()) {
                WatchHistoryEntity().also { item: WatchHistoryEntity ->
                    item.id = cursor.getLong(colId)
                    item.userId = cursor.getLong(colUserId)
                    item.playlistId = cursor.getLong(colPlaylistId)
                    item.contentType = if (cursor.isNull(colContentType)) null else cursor.getString(colContentType)
                    item.contentId = if (cursor.isNull(colContentId)) null else cursor.getString(colContentId)
                    item.watchedAt = AppUtils.toDate(if (cursor.isNull(colWatchedAt)) null else cursor.getLong(colWatchedAt))
                    item.durationWatched = cursor.getLong(colDurationWatched)
                    item.totalDuration = cursor.getLong(colTotalDuration)
                    item.isFinished = cursor.getInt(colIsFinished) != 0
                    item.updatedAt = cursor.getLong(colUpdatedAt)
                    item.isDeleted = cursor.getInt(colIsDeleted) != 0
                    item.dirty = cursor.getInt(colDirty) != 0
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Binds the history-side value statement with contentType fixed to the literal SERIE. The slot
     * order is value, userId, playlistId, SERIE, seriesId. The changed row count is discarded.
     */
    override fun updateLastWatched(
        userId: Long,
        playlistId: Long,
        value: Long,
        seriesId: String
    ) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = valueStatement as UserHistorySql
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, value)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        // This literal is the only contentType this method can ever bind, so callers cannot choose
        // another type.
        statement.bindString(index++, "SERIE")
        statement.bindString(index++, seriesId)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Writes a new displayOrder for one channel. The slot order is displayOrder, userId,
     * playlistId, channelId, which does not follow the method's parameter order, so a new binding
     * must keep this order.
     */
    override fun updateNumbers(channelId: Int, displayOrder: Int, userId: Long, playlistId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = displayOrderStatement as SqlStatementProvider
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, displayOrder.toLong())
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, channelId.toLong())

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Runs an update through the history-side replace statement, not a SELECT. It returns the
     * number of rows changed, for example 0 when nothing matches. The count is held while both
     * finally blocks run, so the caller receives it only after endTransaction and the statement
     * release.
     */
    override fun countByContent(userId: Long, playlistId: Long, contentType: String, contentId: String, value: Long): Int {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = replaceStatement as UserHistorySql
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, value)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, contentType)
        statement.bindString(index++, contentId)

        try {
            db.beginTransaction()
            try {
                val rowsAffected = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
                return rowsAffected
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Runs the channel-side replace statement and returns the number of rows changed. newValue is
     * bound twice, at slots 1 and 5, with oldValue at slot 4, so the statement receives new,
     * userId, playlistId, old, new. The method declares old before new, so its signature does not
     * follow the slot order.
     */
    override fun countByKeys(oldValue: String, newValue: String, userId: Long, playlistId: Long): Int {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = replaceStatement as SqlStatementProvider
        val statement = adapter.acquire()
        var index = 1

        statement.bindString(index++, newValue)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, oldValue)
        statement.bindString(index++, newValue)

        try {
            db.beginTransaction()
            try {
                val rowsAffected = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
                return rowsAffected
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * value is bound at slots 1 and 5, around channelId, userId and playlistId. Here channelId
     * comes before userId, unlike most statements in this class, so a change must keep this order.
     * Returns the number of rows changed.
     */
    override fun countByKeyAndValue(
        value: String,
        userId: Long,
        channelId: Int,
        playlistId: Long
    ): Int {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = valueStatement as SqlStatementProvider
        val statement = adapter.acquire()
        var index = 1

        statement.bindString(index++, value)
        statement.bindLong(index++, channelId.toLong())
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, value)

        try {
            db.beginTransaction()
            try {
                val rowsAffected = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
                return rowsAffected
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Returns at most 18 LIVE history rows, one per contentId. The subquery keeps, for each
     * channel, the row with the highest id among non-deleted LIVE rows, and the outer query orders
     * those rows by watchedAt, newest first. Example: channel A has rows with ids 3 and 7 and
     * channel B has row 5, so rows 7 and 5 remain, sorted by their watchedAt.
     */
    override fun getRecentHistory(userId: Long, playlistId: Long): ArrayList<WatchHistoryEntity> {
        val sql = "SELECT wh.* FROM watch_history wh WHERE wh.userId = ? AND wh.playlistId = ? AND wh.contentType = 'LIVE' AND wh.isDeleted = 0 AND wh.id IN (    SELECT MAX(id) FROM watch_history     WHERE userId = ? AND playlistId = ?     AND contentType = 'LIVE' AND isDeleted = 0     GROUP BY contentId) ORDER BY wh.watchedAt DESC LIMIT ?"
        val statement = RoomStatement.acquire(5, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        // userId and playlistId are bound twice because the subquery repeats both filters: slots 3
        // and 4 feed the subquery, and the last slot is the row cap.
        statement.bindLong(index++, 18L)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",              cursor)
            val colUserId        = CursorUtil.requireColumn("userId",          cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",      cursor)
            val colContentType   = CursorUtil.requireColumn("contentType",     cursor)
            val colContentId     = CursorUtil.requireColumn("contentId",       cursor)
            val colWatchedAt     = CursorUtil.requireColumn("watchedAt",       cursor)
            val colDuration      = CursorUtil.requireColumn("durationWatched", cursor)
            val colTotalDuration = CursorUtil.requireColumn("totalDuration",   cursor)
            val colIsFinished    = CursorUtil.requireColumn("isFinished",      cursor)
            val colUpdatedAt     = CursorUtil.requireColumn("updatedAt",       cursor)
            val colIsDeleted     = CursorUtil.requireColumn("isDeleted",       cursor)
            val colDirty         = CursorUtil.requireColumn("dirty",           cursor)

            val result = ArrayList<WatchHistoryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += WatchHistoryEntity().also { item: WatchHistoryEntity ->
                    item.id               = cursor.getLong(colId)
                    item.userId           = cursor.getLong(colUserId)
                    item.playlistId       = cursor.getLong(colPlaylistId)
                    item.contentType      = if (cursor.isNull(colContentType)) null else cursor.getString(colContentType)
                    item.contentId        = if (cursor.isNull(colContentId)) null else cursor.getString(colContentId)
                    item.watchedAt        = AppUtils.toDate(if (cursor.isNull(colWatchedAt)) null else cursor.getLong(colWatchedAt))
                    item.durationWatched  = cursor.getLong(colDuration)
                    item.totalDuration    = cursor.getLong(colTotalDuration)
                    item.isFinished       = cursor.getInt(colIsFinished) != 0
                    item.updatedAt        = cursor.getLong(colUpdatedAt)
                    item.isDeleted        = cursor.getInt(colIsDeleted) != 0
                    item.dirty            = cursor.getInt(colDirty) != 0
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Runs the channel-side clear statement with userId and playlistId only. The changed row count
     * is discarded.
     */
    override fun deleteByPair(userId: Long, playlistId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = clearStatement as SqlStatementProvider
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Uses the history-side clearStatement with the slot order userId, playlistId, text, value.
     * value is declared before text in the method but is bound last.
     */
    override fun updateWatchPosition(
        userId: Long,
        playlistId: Long,
        value: Long,
        text: String
    ) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = clearStatement as UserHistorySql
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, text)
        statement.bindLong(index++, value)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Counts every channel row across all users and playlists. COUNT(*) produces one row even on
     * an empty table, so the fallback to 0 only applies if that row is missing.
     */
    override fun getCount(): Int {
        val sql = "SELECT COUNT(*) FROM chaines_tv"
        val statement = RoomStatement.acquire(0, sql)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Counts one user's channels in one playlist, hidden channels included. countFilteredByPair is
     * the variant that leaves hidden channels out.
     */
    override fun countByPair(userId: Long, playlistId: Long): Int {
        val sql = "SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ?"
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Selects by group name across all users and playlists, including hidden channels, ordered by
     * id. The comparison is exact, so case and spacing must match.
     */
    override fun listByKey(groupe: String): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE groupe = ? ORDER BY id ASC"
        val statement = RoomStatement.acquire(1, sql)
        statement.bindString(1, groupe)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Uses the same filters as findByNumberAndIds but binds id last and has no LIMIT. moveToFirst
     * maps only the first row, so any further rows would be ignored.
     */
    override fun findFilteredByNumberAndIds(id: Int, userId: Long, playlistId: Long): ChaineTVEntity? {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id = ?"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, id.toLong())

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            return if (cursor.moveToFirst()) {
                ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Searches names within one playlist, leaving hidden channels out. query goes straight into
     * LIKE, so the caller supplies any % or _ wildcards: "%news%" matches "World News", because
     * SQLite LIKE ignores ASCII case by default. limit caps the rows, and OFFSET is always bound
     * to 0, so only the first page is reachable through this method.
     */
    override fun listByKeyAndValue(query: String, userId: Long, limit: Int, playlistId: Long): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?"
        val statement = RoomStatement.acquire(5, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, query)
        statement.bindLong(index++, limit.toLong())
        // OFFSET is a placeholder but is always bound to 0 here. Paging would need the offset
        // passed in instead of this literal.
        statement.bindLong(index++, 0L)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        // The String parameter named query is not callable, so this call still resolves to the
        // imported Room query function.
        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Runs the same LIKE search across every playlist of the user, sorted as listById sorts,
     * playlist first. The page of limit rows fills from the lowest playlistId, so a later playlist
     * shows up only after earlier ones run out. OFFSET is always 0.
     */
    override fun listFilteredByValueAndKey(limit: Int, query: String, userId: Long): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY playlistId ASC, displayOrder ASC, originalOrder ASC, nom ASC LIMIT ? OFFSET ?"
        val statement = RoomStatement.acquire(4, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindString(index++, query)
        statement.bindLong(index++, limit.toLong())
        statement.bindLong(index++, 0L)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        // As in listByKeyAndValue, the String parameter named query does not hide the imported
        // query function.
        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Matches tvgId across all users and playlists, with no LIMIT. Only the first row is mapped,
     * and the query sets no order, so when several channels share a tvgId the one returned is
     * whichever row SQLite yields first.
     */
    override fun findByKey(tvgId: String): ChaineTVEntity? {
        val sql = "SELECT * FROM chaines_tv WHERE tvgId = ?"
        val statement = RoomStatement.acquire(1, sql)
        statement.bindString(1, tvgId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            return if (cursor.moveToFirst()) {
                ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Accepts either a tvgId or a numeric id as text, binding the same string to both tests. "105"
     * matches a channel whose tvgId is "105" or whose id is 105, because CAST(105 AS TEXT) is
     * "105". "0105" matches no id, because the cast text has no leading zero. When both tests
     * match different rows, LIMIT 1 without ORDER BY leaves the choice to SQLite.
     */
    override fun findMatchingKey(tvgIdOrId: String): ChaineTVEntity? {
        val sql = "SELECT * FROM chaines_tv WHERE tvgId = ? OR CAST(id AS TEXT) = ? LIMIT 1"
        val statement = RoomStatement.acquire(2, sql)
        var index = 1

        statement.bindString(index++, tvgIdOrId)
        statement.bindString(index++, tvgIdOrId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            return if (cursor.moveToFirst()) {
                ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Binds value as 1 or 0, then userId, playlistId and groupId, into the channel-side
     * groupHiddenStatement. The last slot is a groupId, not a channel id. The changed row count is
     * discarded.
     */
    override fun setFavorite(userId: Long, playlistId: Long, groupId: Long, value: Boolean) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = groupHiddenStatement as SqlStatementProvider
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, (if (value) 1 else 0).toLong())
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, groupId)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Returns every visible channel of one playlist with no row cap. It sorts like listById within
     * a playlist: displayOrder, originalOrder, then name.
     */
    override fun listFilteredByPair(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC"
        val statement = RoomStatement.acquire(2, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Collects the tvgIds of one playlist across all users, skipping NULL and empty values. There
     * is no DISTINCT, so two channels with the same tvgId contribute it twice.
     */
    override fun listFilteredById(playlistId: Long): ArrayList<String> {
        val sql = "SELECT tvgId FROM chaines_tv WHERE playlistId = ? AND tvgId IS NOT NULL AND tvgId != ''"
        val statement = RoomStatement.acquire(1, sql)
        statement.bindLong(1, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val result = ArrayList<String>(cursor.count)
            while (cursor.moveToNext()) {
                // Column 0 is the only selected column. The WHERE clause has already removed
                // NULLs, so every added string is non-null.
                result += cursor.getString(0)
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Lists one user's favourite channels in a playlist, skipping favourite rows marked deleted.
     * The CASE term sorts favourites with a displayOrder before those without one, and the rest
     * fall back to addedDate, newest first. Example: orders 2 and 1 plus two unordered favourites
     * give order 1, order 2, then the two by addedDate descending. The group name is the group's
     * customName when it is non-empty, else its originalName, else an empty string.
     */
    override fun listSelectedByPair(userId: Long, playlistId: Long): ArrayList<ChannelNameRow> {
        val sql = "SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC"
        val statement = RoomStatement.acquire(2, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            // Positions follow the SELECT aliases, from channelId at 0 to groupName at 7. Adding a
            // column in the middle of the SELECT shifts every index after it.
            val colChannelId    = 0
            val colUserId       = 1
            val colPlaylistId   = 2
            val colGroupId      = 3
            val colOriginalName = 4
            val colCustomName   = 5
            val colPlaylistName = 6
            val colGroupName    = 7

            val result = ArrayList<ChannelNameRow>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChannelNameRow().also { item: ChannelNameRow ->
                    item.channelId = cursor.getInt(colChannelId)
                    // userId is read but not stored
                    cursor.getLong(colUserId)
                    item.playlistId = cursor.getLong(colPlaylistId)
                    item.groupId = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    item.originalName = cursor.getString(colOriginalName)
                    item.customName = cursor.getString(colCustomName)
                    item.playlistName = cursor.getString(colPlaylistName)
                    item.groupName = cursor.getString(colGroupName)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Pages through one playlist by id, 2000 rows at a time: id greater than lastId, ascending.
     * Start with lastId 0. Each following call passes the id of the last row returned, which lands
     * in count, and the walk ends when a page comes back empty. Keyset paging needs no OFFSET, and
     * rows added behind the cursor during the walk are not revisited.
     */
    override fun listRangeByIds(userId: Long, playlistId: Long, lastId: Long): ArrayList<ChannelRecord2> {
        val sql = "SELECT id, userId, playlistId, groupId, nom, customName, groupe FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?"
        val statement = RoomStatement.acquire(4, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, lastId)
        // The page size is a bound literal. Changing it changes how many calls a full walk needs,
        // for example 5,000 channels take 3 pages at 2000.
        statement.bindLong(index++, 2000L)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId         = 0
            val colUserId     = 1
            val colPlaylistId = 2
            val colGroupId    = 3
            val colNom        = 4
            val colCustomName = 5
            val colGroupe     = 6

            val result = ArrayList<ChannelRecord2>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChannelRecord2().also { item: ChannelRecord2 ->
                    item.count = cursor.getInt(colId)
                    // Field names do not describe the stored values: count holds the channel id,
                    // startTime the userId, endTime the playlistId, lastPlayed the nullable
                    // groupId, title the name, subtitle customName, and description groupe.
                    item.startTime = cursor.getLong(colUserId)
                    item.endTime = cursor.getLong(colPlaylistId)
                    item.lastPlayed = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    item.title = cursor.getString(colNom)
                    item.subtitle = cursor.getString(colCustomName)
                    item.description = cursor.getString(colGroupe)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Lists every channel of one user, hidden ones included, with playlist and group names. The
     * LEFT JOINs keep channels whose playlist or group row is missing; then playlistName is NULL
     * and groupName falls through the COALESCE to an empty string. Names are compared with COLLATE
     * NOCASE, so "abc" and "ABC" sort together.
     */
    override fun listOrderedById(userId: Long): ArrayList<ChannelNameRow> {
        val sql = "SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE c.userId = ? ORDER BY c.playlistId ASC, c.groupId ASC, c.displayOrder ASC, c.originalOrder ASC, c.nom COLLATE NOCASE ASC"
        val statement = RoomStatement.acquire(1, sql)
        statement.bindLong(1, userId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colChannelId    = 0
            val colUserId       = 1
            val colPlaylistId   = 2
            val colGroupId      = 3
            val colOriginalName = 4
            val colCustomName   = 5
            val colPlaylistName = 6
            val colGroupName    = 7

            val result = ArrayList<ChannelNameRow>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChannelNameRow().also { item: ChannelNameRow ->
                    item.channelId = cursor.getInt(colChannelId)
                    // userId is read but not stored
                    cursor.getLong(colUserId)
                    item.playlistId = cursor.getLong(colPlaylistId)
                    item.groupId = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    item.originalName = cursor.getString(colOriginalName)
                    item.customName = cursor.getString(colCustomName)
                    item.playlistName = cursor.getString(colPlaylistName)
                    item.groupName = cursor.getString(colGroupName)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Writes customName for one channel. The slot order is name, userId, playlistId, channelId,
     * although the method declares userId and channelId before playlistId.
     */
    override fun updateByKey(name: String?, userId: Long, channelId: Int, playlistId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = renameStatement as SqlStatementProvider
        val statement = adapter.acquire()
        var index = 1

        // A null name clears the rename (ChannelVisibilityTask's name reset).
        if (name == null) statement.bindNull(index++) else statement.bindString(index++, name)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, channelId.toLong())

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Lists the LIVE channels placed in one custom group, in the group's own order: position
     * first, then addedAt. The INNER JOIN drops channels with no entry in the group. UPPER on
     * contentType means entries stored as "live" or "Live" match too. groupId is bound first
     * because cge.groupId leads the WHERE clause.
     */
    override fun listMatchingIds(
        userId: Long,
        groupId: Long,
        playlistId: Long
    ): ArrayList<ChannelNameRow> {
        val sql = "SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c INNER JOIN custom_group_entries cge ON cge.contentId = c.id AND cge.userId = c.userId AND cge.playlistId = c.playlistId LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE cge.groupId = ? AND cge.userId = ? AND c.playlistId = ? AND UPPER(cge.contentType) = 'LIVE' ORDER BY cge.position ASC, cge.addedAt ASC"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        statement.bindLong(index++, groupId)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colChannelId    = 0
            val colUserId       = 1
            val colPlaylistId   = 2
            val colGroupId      = 3
            val colOriginalName = 4
            val colCustomName   = 5
            val colPlaylistName = 6
            val colGroupName    = 7

            val result = ArrayList<ChannelNameRow>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChannelNameRow().also { item: ChannelNameRow ->
                    item.channelId = cursor.getInt(colChannelId)
                    // userId is read but not stored
                    cursor.getLong(colUserId)
                    item.playlistId = cursor.getLong(colPlaylistId)
                    item.groupId = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    item.originalName = cursor.getString(colOriginalName)
                    item.customName = cursor.getString(colCustomName)
                    item.playlistName = cursor.getString(colPlaylistName)
                    item.groupName = cursor.getString(colGroupName)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns every channel of one group, hidden ones included, with no cap. listFilteredByIds is
     * the visible-only variant with the same sort.
     */
    override fun listByIds(
        userId: Long,
        playlistId: Long,
        groupId: Long
    ): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, groupId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Runs the history-side groupUpdateStatement with userId and playlistId bound twice, and
     * returns the number of rows changed. deleteAll calls it inside its outer transaction.
     */
    override fun deleteHistory(userId: Long, playlistId: Long): Int {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = groupUpdateStatement as UserHistorySql
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        try {
            db.beginTransaction()
            try {
                val rowsAffected = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
                return rowsAffected
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Binds five slots: userId and playlistId twice, then contentId. The changed row count is
     * discarded.
     */
    override fun removeEntry(userId: Long, playlistId: Long, contentId: String) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = groupRefreshStatement as UserHistorySql
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, contentId)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Builds a fresh DELETE for exactly this list and compiles it directly on the database instead
     * of taking a pooled provider, so the statement is closed rather than released at the end.
     * Called directly, it accepts a list of any size; only deleteInBatches limits the size to 900.
     * A null list binds one NULL and deletes nothing.
     */
    override fun deleteChunk(channelIds: List<Int?>?, userId: Long, playlistId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val builder = StringBuilder()
        builder.append("DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id IN (")
        // The placeholder count must equal the number of bind calls below: list size plus the two
        // leading filters, or 3 for a null list.
        appendPlaceholders(builder, channelIds?.size ?: 1)
        val statement = db.compileStatement(builder.append(")").toString())

        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        var argIndex = 3
        if (channelIds == null) {
            statement.bindNull(argIndex)
        } else {
            for (id in channelIds) {
                // A null id binds NULL, which matches no row, while the slot counter still
                // advances.
                if (id == null) {
                    statement.bindNull(argIndex)
                } else {
                    statement.bindLong(argIndex, id.toLong())
                }
                argIndex++
            }
        }

        try {
            db.beginTransaction()

            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            // close is correct here because compileStatement created the statement for this call
            // alone. It is closed after the transaction ends, on every path.
            statement.close()
        }
    }

    /**
     * Updates one history row through the history update adapter inside a transaction, which needs
     * an instance built with kind 2.
     */
    override fun update(entry: WatchHistoryEntity) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()

        try {
            (updateAdapter as WatchHistoryUpdateAdapter).handle(entry)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Finds one channel by tvgId within a user's playlist. The slot order is tvgId, userId,
     * playlistId, which differs from the method's parameter order.
     */
    override fun findByIdsAndKey(userId: Long, playlistId: Long, tvgId: String): ChaineTVEntity? {
        val sql = "SELECT * FROM chaines_tv WHERE tvgId = ? AND userId = ? AND playlistId = ? LIMIT 1"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        statement.bindString(index++, tvgId)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            return if (cursor.moveToFirst()) {
                ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Runs the history-side hiddenStatement with userId, playlistId, type and contentId. The
     * method declares type and contentId first, but they go into slots 3 and 4.
     */
    override fun updateProgress(type: String, contentId: String, userId: Long, playlistId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = hiddenStatement as UserHistorySql
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, type)
        statement.bindString(index++, contentId)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Matches the name case-insensitively by lowering both sides, leaving hidden channels out.
     * SQLite LOWER changes only ASCII letters, so "CAFÉ" does not match "café" here.
     */
    override fun findFilteredByIdsAndKey(userId: Long, playlistId: Long, name: String): ChaineTVEntity? {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND LOWER(nom) = LOWER(?) AND isHidden = 0 LIMIT 1"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, name)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            return if (cursor.moveToFirst()) {
                ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Finds channels by tvgId within one playlist across all users, hidden ones included, capped
     * at limit, in no set order.
     */
    override fun listByValueAndKey(limit: Int, tvgId: String, playlistId: Long): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE playlistId = ? AND tvgId = ? LIMIT ?"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        statement.bindLong(index++, playlistId)
        statement.bindString(index++, tvgId)
        statement.bindLong(index++, limit.toLong())

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val resultList = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                resultList += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return resultList
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns id, name and tvgId for each named channel of a playlist, skipping NULL and empty
     * names. The field names do not match the columns: order holds the id, subtitle the name and
     * title the tvgId.
     */
    override fun listSelectedById(playlistId: Long): ArrayList<TitleEntry> {
        val sql = "SELECT id, nom, tvgId FROM chaines_tv WHERE playlistId = ? AND nom IS NOT NULL AND nom != ''"
        val statement = RoomStatement.acquire(1, sql)
        statement.bindLong(1, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId     = 0
            val colNom    = 1
            val colTvgId  = 2

            val resultList = ArrayList<TitleEntry>(cursor.count)
            while (cursor.moveToNext()) {
                resultList += TitleEntry().also { entry: TitleEntry ->
                    entry.order = cursor.getInt(colId)
                    entry.subtitle = cursor.getString(colNom)
                    entry.title = cursor.getString(colTvgId)
                }
            }
            return resultList
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Lists every channel of one playlist for a user with display names, grouped by groupId, then
     * displayOrder, originalOrder and a case-insensitive name. NULL groupIds sort first because
     * ascending order puts NULL first.
     */
    override fun listGroupedByPair(userId: Long, playlistId: Long): ArrayList<ChannelNameRow> {
        val sql = "SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE c.userId = ? AND c.playlistId = ? ORDER BY c.groupId ASC, c.displayOrder ASC, c.originalOrder ASC, c.nom COLLATE NOCASE ASC"
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colChannelId    = 0
            val colUserId       = 1
            val colPlaylistId   = 2
            val colGroupId      = 3
            val colOriginalName = 4
            val colCustomName   = 5
            val colPlaylistName = 6
            val colGroupName    = 7

            val result = ArrayList<ChannelNameRow>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChannelNameRow().also { item: ChannelNameRow ->
                    item.channelId = cursor.getInt(colChannelId)
                    // userId is read but not stored
                    cursor.getLong(colUserId)
                    item.playlistId = cursor.getLong(colPlaylistId)
                    item.groupId = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    item.originalName = cursor.getString(colOriginalName)
                    item.customName = cursor.getString(colCustomName)
                    item.playlistName = cursor.getString(colPlaylistName)
                    item.groupName = cursor.getString(colGroupName)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns the ids of every channel in one playlist for a user, in no set order. This list can
     * be passed straight to deleteInBatches.
     */
    override fun listRangeByPair(userId: Long, playlistId: Long): ArrayList<Int?> {
        val sql = "SELECT id FROM chaines_tv WHERE userId = ? AND playlistId = ?"
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val result = ArrayList<Int?>(cursor.count)
            while (cursor.moveToNext()) {
                // Column 0 is checked with isNull so a NULL id becomes a null element rather than
                // a number.
                result.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Matches the stream URL exactly within a user's playlist. Differences such as a trailing
     * slash or query string mean no match.
     */
    override fun findMatchingIdsAndKey(userId: Long, playlistId: Long, urlStream: String): ChaineTVEntity? {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND urlStream = ? LIMIT 1"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, urlStream)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            return if (cursor.moveToFirst()) {
                ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Runs the history-side renameStatement with userId and playlistId. It needs an instance built
     * with kind 2.
     */
    override fun clearAllForPlaylist(userId: Long, playlistId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = renameStatement as UserHistorySql
        val statement = adapter.acquire()

        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Counts the visible channels of one group. It agrees with the per-group counts of
     * listGroupedById only when the playlist has a single user, since that query has no user
     * filter.
     */
    override fun countByIds(userId: Long, playlistId: Long, groupId: Long): Int {
        val sql =
            "SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? AND isHidden = 0"
        val statement = RoomStatement.acquire(3, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, groupId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Runs the history-side groupHiddenStatement with userId and playlistId bound twice, and
     * returns the number of rows changed. deleteAll calls it first.
     */
    override fun deleteExpired(userId: Long, playlistId: Long): Int {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = groupHiddenStatement as UserHistorySql
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        try {
            db.beginTransaction()
            try {
                val rowsAffected = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
                return rowsAffected
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Runs the channel-side groupRefreshStatement with userId, playlistId and groupId. The changed
     * row count is discarded.
     */
    override fun deleteByIds(userId: Long, playlistId: Long, groupId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = groupRefreshStatement as SqlStatementProvider
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, groupId)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Returns the visible channels of one group, ordered by displayOrder, originalOrder, then
     * name, with no cap. getChannelsByGroupId forwards to this method.
     */
    override fun listFilteredByIds(userId: Long, playlistId: Long, groupId: Long): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, groupId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Runs the channel-side groupUpdateStatement with userId, playlistId and groupId. The changed
     * row count is discarded.
     */
    override fun updateByIds(userId: Long, playlistId: Long, groupId: Long) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = groupUpdateStatement as SqlStatementProvider
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, groupId)

        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    /**
     * Reports whether a non-deleted LIVE history row exists for the content. COUNT(*) > 0 yields 1
     * or 0 in a single row, read here as a boolean. It gives the same result as hasEntry called
     * with type "LIVE".
     */
    override fun existsEntry(userId: Long, playlistId: Long, contentId: String): Boolean {
        val sql = "SELECT COUNT(*) > 0 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? AND isDeleted = 0"
        val statement = RoomStatement.acquire(4, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, "LIVE")
        statement.bindString(index++, contentId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * The general form of existsEntry, where the caller supplies contentType. isInHistory forwards
     * to it with the arguments reordered.
     */
    override fun hasEntry(type: String, contentId: String, userId: Long, playlistId: Long): Boolean {
        val sql = "SELECT COUNT(*) > 0 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? AND isDeleted = 0"
        val statement = RoomStatement.acquire(4, sql)
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, type)
        statement.bindString(index++, contentId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns the EPISODE history rows whose contentId matches an episode of the given series. The
     * INNER JOIN drops history rows whose contentId has no episodes row, and soft-deleted rows are
     * not filtered out.
     */
    override fun getHistoryByType(userId: Long, playlistId: Long, seriesId: String): ArrayList<WatchHistoryEntity> {
        val sql = "SELECT wh.* FROM watch_history wh INNER JOIN episodes e ON wh.contentId = e.id WHERE wh.userId = ? AND wh.playlistId = ? AND wh.contentType = 'EPISODE' AND e.serie_id = ?"
        val statement = RoomStatement.acquire(3, sql)
        var index = 1

        // The series id is the third slot and is compared with e.serie_id, not with the history
        // row itself.
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindString(index++, seriesId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",              cursor)
            val colUserId        = CursorUtil.requireColumn("userId",          cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",      cursor)
            val colContentType   = CursorUtil.requireColumn("contentType",     cursor)
            val colContentId     = CursorUtil.requireColumn("contentId",       cursor)
            val colWatchedAt     = CursorUtil.requireColumn("watchedAt",       cursor)
            val colDuration      = CursorUtil.requireColumn("durationWatched", cursor)
            val colTotalDuration = CursorUtil.requireColumn("totalDuration",   cursor)
            val colIsFinished    = CursorUtil.requireColumn("isFinished",      cursor)
            val colUpdatedAt     = CursorUtil.requireColumn("updatedAt",       cursor)
            val colIsDeleted     = CursorUtil.requireColumn("isDeleted",       cursor)
            val colDirty         = CursorUtil.requireColumn("dirty",           cursor)

            val result = ArrayList<WatchHistoryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += WatchHistoryEntity().also { item: WatchHistoryEntity ->
                    item.id               = cursor.getLong(colId)
                    item.userId           = cursor.getLong(colUserId)
                    item.playlistId       = cursor.getLong(colPlaylistId)
                    item.contentType      = if (cursor.isNull(colContentType)) null else cursor.getString(colContentType)
                    item.contentId        = if (cursor.isNull(colContentId)) null else cursor.getString(colContentId)
                    item.watchedAt        = AppUtils.toDate(if (cursor.isNull(colWatchedAt)) null else cursor.getLong(colWatchedAt))
                    item.durationWatched  = cursor.getLong(colDuration)
                    item.totalDuration    = cursor.getLong(colTotalDuration)
                    item.isFinished       = cursor.getInt(colIsFinished) != 0
                    item.updatedAt        = cursor.getLong(colUpdatedAt)
                    item.isDeleted        = cursor.getInt(colIsDeleted) != 0
                    item.dirty            = cursor.getInt(colDirty) != 0
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Lists one group's channels with display names. Hidden channels are included and names sort
     * case-insensitively.
     */
    override fun listOrderedByIds(userId: Long, playlistId: Long, groupId: Long): ArrayList<ChannelNameRow> {
        val sql = "SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE c.userId = ? AND c.playlistId = ? AND c.groupId = ? ORDER BY c.displayOrder ASC, c.originalOrder ASC, c.nom COLLATE NOCASE ASC"
        val statement = RoomStatement.acquire(3, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, groupId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colChannelId    = 0
            val colUserId       = 1
            val colPlaylistId   = 2
            val colGroupId      = 3
            val colOriginalName = 4
            val colCustomName   = 5
            val colPlaylistName = 6
            val colGroupName    = 7

            val result = ArrayList<ChannelNameRow>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChannelNameRow().also { item: ChannelNameRow ->
                    item.channelId = cursor.getInt(colChannelId)
                    // userId is read but not stored
                    cursor.getLong(colUserId)
                    item.playlistId = cursor.getLong(colPlaylistId)
                    item.groupId = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    item.originalName = cursor.getString(colOriginalName)
                    item.customName = cursor.getString(colCustomName)
                    item.playlistName = cursor.getString(colPlaylistName)
                    item.groupName = cursor.getString(colGroupName)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns every channel of one playlist for a user, hidden ones included, ordered by
     * displayOrder, originalOrder, then name, with no cap.
     */
    override fun listByPair(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC"
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns only the history rows flagged dirty, in no set order. isDeleted is not filtered, so
     * rows marked deleted that are still flagged dirty are returned too.
     */
    override fun getEntries(userId: Long, playlistId: Long): ArrayList<WatchHistoryEntity> {
        val sql = "SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND dirty = 1"
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",              cursor)
            val colUserId        = CursorUtil.requireColumn("userId",          cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",      cursor)
            val colContentType   = CursorUtil.requireColumn("contentType",     cursor)
            val colContentId     = CursorUtil.requireColumn("contentId",       cursor)
            val colWatchedAt     = CursorUtil.requireColumn("watchedAt",       cursor)
            val colDuration      = CursorUtil.requireColumn("durationWatched", cursor)
            val colTotalDuration = CursorUtil.requireColumn("totalDuration",   cursor)
            val colIsFinished    = CursorUtil.requireColumn("isFinished",      cursor)
            val colUpdatedAt     = CursorUtil.requireColumn("updatedAt",       cursor)
            val colIsDeleted     = CursorUtil.requireColumn("isDeleted",       cursor)
            val colDirty         = CursorUtil.requireColumn("dirty",           cursor)

            val result = ArrayList<WatchHistoryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += WatchHistoryEntity().also { item: WatchHistoryEntity ->
                    item.id               = cursor.getLong(colId)
                    item.userId           = cursor.getLong(colUserId)
                    item.playlistId       = cursor.getLong(colPlaylistId)
                    item.contentType      = if (cursor.isNull(colContentType)) null else cursor.getString(colContentType)
                    item.contentId        = if (cursor.isNull(colContentId)) null else cursor.getString(colContentId)
                    item.watchedAt        = AppUtils.toDate(if (cursor.isNull(colWatchedAt)) null else cursor.getLong(colWatchedAt))
                    item.durationWatched  = cursor.getLong(colDuration)
                    item.totalDuration    = cursor.getLong(colTotalDuration)
                    item.isFinished       = cursor.getInt(colIsFinished) != 0
                    item.updatedAt        = cursor.getLong(colUpdatedAt)
                    item.isDeleted        = cursor.getInt(colIsDeleted) != 0
                    item.dirty            = cursor.getInt(colDirty) != 0
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns the non-deleted history of one playlist, newest watchedAt first, capped at 5000 rows
     * bound as the third slot.
     */
    override fun getWatchedItems(userId: Long, playlistId: Long): ArrayList<WatchHistoryEntity> {
        val sql = "SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND isDeleted = 0 ORDER BY watchedAt DESC LIMIT ?"
        val statement = RoomStatement.acquire(3, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, 5000L)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",              cursor)
            val colUserId        = CursorUtil.requireColumn("userId",          cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",      cursor)
            val colContentType   = CursorUtil.requireColumn("contentType",     cursor)
            val colContentId     = CursorUtil.requireColumn("contentId",       cursor)
            val colWatchedAt     = CursorUtil.requireColumn("watchedAt",       cursor)
            val colDuration      = CursorUtil.requireColumn("durationWatched", cursor)
            val colTotalDuration = CursorUtil.requireColumn("totalDuration",   cursor)
            val colIsFinished    = CursorUtil.requireColumn("isFinished",      cursor)
            val colUpdatedAt     = CursorUtil.requireColumn("updatedAt",       cursor)
            val colIsDeleted     = CursorUtil.requireColumn("isDeleted",       cursor)
            val colDirty         = CursorUtil.requireColumn("dirty",           cursor)

            val result = ArrayList<WatchHistoryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += WatchHistoryEntity().also { item: WatchHistoryEntity ->
                    item.id               = cursor.getLong(colId)
                    item.userId           = cursor.getLong(colUserId)
                    item.playlistId       = cursor.getLong(colPlaylistId)
                    item.contentType      = if (cursor.isNull(colContentType)) null else cursor.getString(colContentType)
                    item.contentId        = if (cursor.isNull(colContentId)) null else cursor.getString(colContentId)
                    item.watchedAt        = AppUtils.toDate(if (cursor.isNull(colWatchedAt)) null else cursor.getLong(colWatchedAt))
                    item.durationWatched  = cursor.getLong(colDuration)
                    item.totalDuration    = cursor.getLong(colTotalDuration)
                    item.isFinished       = cursor.getInt(colIsFinished) != 0
                    item.updatedAt        = cursor.getLong(colUpdatedAt)
                    item.isDeleted        = cursor.getInt(colIsDeleted) != 0
                    item.dirty            = cursor.getInt(colDirty) != 0
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Updates one channel through the channel write adapter inside a transaction, which needs an
     * instance built with a kind other than 2.
     */
    override fun updateOne(entity: ChaineTVEntity) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()

        try {
            (updateAdapter as EntityWriteAdapter).handle(entity)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Looks a channel up by id alone, across every user and playlist. moveToFirst maps only the
     * first row.
     */
    override fun findByNumber(id: Int): ChaineTVEntity? {
        val sql = "SELECT * FROM chaines_tv WHERE id = ?"
        val statement = RoomStatement.acquire(1, sql)
        statement.bindLong(1, id.toLong())

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            return if (cursor.moveToFirst()) {
                ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            } else null
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns the channels whose groupe equals the groupe of the row with the lowest ROWID in the
     * whole table. An empty table makes the subquery NULL, and groupe = NULL is never true, so the
     * result is empty. It is also empty when that first row's groupe is NULL.
     */
    override fun listAll(): ArrayList<ChaineTVEntity> {
        val sql = "SELECT * FROM chaines_tv WHERE groupe = (SELECT groupe FROM chaines_tv ORDER BY ROWID LIMIT 1)"
        val statement = RoomStatement.acquire(0, sql)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            val colId            = CursorUtil.requireColumn("id",                cursor)
            val colUserId        = CursorUtil.requireColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.requireColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.requireColumn("groupId",           cursor)
            val colNom           = CursorUtil.requireColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.requireColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.requireColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.requireColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.requireColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.requireColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.requireColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.requireColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.requireColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.requireColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.requireColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.requireColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.requireColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.requireColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.requireColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.requireColumn("group_order",       cursor)

            val result = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result += ChaineTVEntity().also { entity: ChaineTVEntity ->
                    entity.id                = cursor.getInt(colId)
                    entity.userId            = cursor.getLong(colUserId)
                    entity.playlistId        = cursor.getLong(colPlaylistId)
                    entity.groupId           = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
                    entity.nom               = cursor.getString(colNom)
                    entity.urlStream         = cursor.getString(colUrlStream)
                    entity.logoUrl           = cursor.getString(colLogoUrl)
                    entity.tvgId             = cursor.getString(colTvgId)
                    entity.dateAjout         = cursor.getInt(colDateAjout)
                    entity.tvArchive         = cursor.getInt(colTvArchive)
                    entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
                    entity.setCategoryId(cursor.getString(colCategoryId))
                    entity.displayOrder      = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
                    entity.originalOrder     = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
                    entity.setCustomName(cursor.getString(colCustomName))
                    entity.isHidden          = cursor.getInt(colIsHidden) != 0
                    entity.idGroupe          = cursor.getInt(colIdGroupe)
                    entity.groupe            = cursor.getString(colGroupe)
                    entity.isFavorite        = cursor.getInt(colIsFavorite) != 0
                    entity.groupOrder        = cursor.getInt(colGroupOrder)
                }
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Counts the visible channels of one playlist for a user. countForPlaylist forwards to it.
     */
    override fun countFilteredByPair(userId: Long, playlistId: Long): Int {
        val sql = "SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0"
        val statement = RoomStatement.acquire(2, sql)
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)

        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val cursor = query(db, statement, false, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Inserts one channel through the same insert adapter as insertAll, in its own transaction.
     */
    override fun insertOne(entity: ChaineTVEntity) {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()

        try {
            (insertAdapter as EntityInsertAdapter).insert(entity)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Runs the history-side displayOrderStatement with userId and playlistId bound twice, and
     * returns the number of rows changed. deleteAll calls it second.
     */
    override fun deleteContinueWatching(userId: Long, playlistId: Long): Int {
        val db = this.database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()

        val adapter = displayOrderStatement as UserHistorySql
        val statement = adapter.acquire()
        var index = 1

        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)
        statement.bindLong(index++, userId)
        statement.bindLong(index++, playlistId)

        try {
            db.beginTransaction()
            try {
                val rowsAffected = statement.executeUpdateDelete()
                db.setTransactionSuccessful()
                return rowsAffected
            } finally {
                db.endTransaction()
            }
        } finally {
            adapter.release(statement)
        }
    }

    // Names the DAO interfaces gained for their callers; each is one of the queries above.
    override fun countForPlaylist(userId: Long, playlistId: Long): Int = countFilteredByPair(userId, playlistId)

    /**
     * Returns the ArrayList from listGroupedById typed as a List, so zero-count groups are kept.
     */
    override fun getLiveGroupCountsForPlaylist(playlistId: Long): List<ChaineTVDao.GroupCountTuple> = listGroupedById(playlistId)

    override fun getChannelsByGroupId(userId: Long, playlistId: Long, groupId: Long): List<ChaineTVEntity> =
        listFilteredByIds(userId, playlistId, groupId)

    /**
     * The forwarding call reorders the arguments: hasEntry takes contentType and contentId first,
     * then userId and playlistId.
     */
    override fun isInHistory(userId: Long, playlistId: Long, contentType: String, contentId: String): Boolean =
        hasEntry(contentType, contentId, userId, playlistId)

    /**
     * Holds the tolerant row mapper shared by findByQuery, findByTitle and findByName. It has no
     * access to instance fields.
     */
    companion object {
        // Maps the current cursor row into a ChaineTVEntity without moving the cursor. Each column
        // is looked up by name, and a column the query did not select is skipped, so its field
        // keeps the entity default. A cursor selecting only id and nom yields an entity with just
        // those two fields set.
        @JvmStatic
        fun toChaineTVEntity(cursor: Cursor): ChaineTVEntity {
            // Here findColumn returns -1 for an absent column, which every branch below checks.
            // The column lookups are repeated for each row, because the mapper receives only the
            // cursor.
            val colId            = CursorUtil.findColumn("id",                cursor)
            val colUserId        = CursorUtil.findColumn("userId",            cursor)
            val colPlaylistId    = CursorUtil.findColumn("playlistId",        cursor)
            val colGroupId       = CursorUtil.findColumn("groupId",           cursor)
            val colNom           = CursorUtil.findColumn("nom",               cursor)
            val colUrlStream     = CursorUtil.findColumn("urlStream",         cursor)
            val colLogoUrl       = CursorUtil.findColumn("logoUrl",           cursor)
            val colTvgId         = CursorUtil.findColumn("tvgId",             cursor)
            val colDateAjout     = CursorUtil.findColumn("dateAjout",         cursor)
            val colTvArchive     = CursorUtil.findColumn("tv_archive",        cursor)
            val colTvArchiveDur  = CursorUtil.findColumn("tvArchiveDuration", cursor)
            val colCategoryId    = CursorUtil.findColumn("category_id",       cursor)
            val colDisplayOrder  = CursorUtil.findColumn("displayOrder",      cursor)
            val colOriginalOrder = CursorUtil.findColumn("originalOrder",     cursor)
            val colCustomName    = CursorUtil.findColumn("customName",        cursor)
            val colIsHidden      = CursorUtil.findColumn("isHidden",          cursor)
            val colIdGroupe      = CursorUtil.findColumn("idGroupe",          cursor)
            val colGroupe        = CursorUtil.findColumn("groupe",            cursor)
            val colIsFavorite    = CursorUtil.findColumn("isFavorite",        cursor)
            val colGroupOrder    = CursorUtil.findColumn("group_order",       cursor)

            val entity = ChaineTVEntity()
            if (colId != -1) {
                entity.id = cursor.getInt(colId)
            }
            if (colUserId != -1) {
                entity.userId = cursor.getLong(colUserId)
            }
            // When the playlistId column is present, position is set to the same value. When it is
            // absent, both fields keep their defaults.
            if (colPlaylistId != -1) {
                entity.playlistId = cursor.getLong(colPlaylistId)
                // position is the first commit's name of the playlist id (SearchResultAdapter.getPlaylistId, bindChannel).
                entity.position = entity.playlistId
            }
            if (colGroupId != -1) {
                // Like the per-query mappers, groupId, tvArchiveDuration, displayOrder and
                // originalOrder keep SQL NULL as null. The flags turn any non-zero value into
                // true.
                entity.groupId = if (cursor.isNull(colGroupId)) null else cursor.getLong(colGroupId)
            }
            if (colNom != -1) {
                entity.nom = cursor.getString(colNom)
            }
            if (colUrlStream != -1) {
                entity.urlStream = cursor.getString(colUrlStream)
            }
            if (colLogoUrl != -1) {
                entity.logoUrl = cursor.getString(colLogoUrl)
            }
            if (colTvgId != -1) {
                entity.tvgId = cursor.getString(colTvgId)
            }
            if (colDateAjout != -1) {
                entity.dateAjout = cursor.getInt(colDateAjout)
            }
            if (colTvArchive != -1) {
                entity.tvArchive = cursor.getInt(colTvArchive)
            }
            if (colTvArchiveDur != -1) {
                entity.tvArchiveDuration = if (cursor.isNull(colTvArchiveDur)) null else cursor.getInt(colTvArchiveDur)
            }
            if (colCategoryId != -1) {
                entity.setCategoryId(cursor.getString(colCategoryId))
            }
            if (colDisplayOrder != -1) {
                entity.displayOrder = if (cursor.isNull(colDisplayOrder)) null else cursor.getInt(colDisplayOrder)
            }
            if (colOriginalOrder != -1) {
                entity.originalOrder = if (cursor.isNull(colOriginalOrder)) null else cursor.getInt(colOriginalOrder)
            }
            if (colCustomName != -1) {
                entity.setCustomName(cursor.getString(colCustomName))
            }
            if (colIsHidden != -1) {
                entity.isHidden = cursor.getInt(colIsHidden) != 0
            }
            if (colIdGroupe != -1) {
                entity.idGroupe = cursor.getInt(colIdGroupe)
            }
            if (colGroupe != -1) {
                entity.groupe = cursor.getString(colGroupe)
            }
            if (colIsFavorite != -1) {
                entity.isFavorite = cursor.getInt(colIsFavorite) != 0
            }
            if (colGroupOrder != -1) {
                entity.groupOrder = cursor.getInt(colGroupOrder)
            }
            return entity
        }

    }

    /**
     * Finds the first channel in a user's playlist whose name, customName or stream URL equals the
     * given string. The string is bound three times for the three tests. The match is exact, and
     * LIMIT 1 without ORDER BY leaves the choice among several matches to SQLite.
     */
    override fun findByTitle(userId: Long, playlistId: Long, nameOrUrl: String): ChaineTVEntity? =
        dbutil.RoomSql.first(
            this.database as AppDatabase_Impl,
            { cursor -> toChaineTVEntity(cursor) },
            "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND (nom = ? OR customName = ? OR urlStream = ?) LIMIT 1",
            userId, playlistId, nameOrUrl, nameOrUrl, nameOrUrl,
        )

    /**
     * Counts the EPG entries of one channel whose start falls in the half-open window from
     * inclusive to exclusive. With from 1000 and to 2000, a programme starting at 1000 counts and
     * one starting at 2000 does not. EPG rows are joined through the channel's tvgId and
     * playlistId.
     */
    override fun countPrograms(channelId: Int?, from: Long, to: Long): Int =
        dbutil.RoomSql.count(
            this.database as AppDatabase_Impl,
            "SELECT COUNT(*) FROM epg INNER JOIN chaines_tv c ON epg.channel = c.tvgId AND epg.playlistId = c.playlistId WHERE c.id = ? AND epg.start >= ? AND epg.start < ?",
            channelId, from, to,
        )

    /**
     * Finds the first channel across every user and playlist whose nom equals the name exactly,
     * mapped through the tolerant mapper.
     */
    override fun findByName(name: String): ChaineTVEntity? =
        dbutil.RoomSql.first(
            this.database as AppDatabase_Impl,
            { cursor -> toChaineTVEntity(cursor) },
            "SELECT * FROM chaines_tv WHERE nom = ? LIMIT 1",
            name,
        )
}
