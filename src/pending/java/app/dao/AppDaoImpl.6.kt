package app.dao

import android.content.Context
import android.database.Cursor
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import androidx.appcompat.view.menu.MenuItemWrapperICS
import androidx.core.internal.view.SupportMenuItem
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import app.crypto.GcmCipher
import app.epg.EntityInsertAdapter
import app.epg.SqlStatementProvider
import app.progress.EpisodeProgressWriter
import app.util.AppUtils
import app.util.PlayerOptionListener
import com.google.crypto.tink.subtle.StreamSegmentDecrypter
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import com.albevo.wave_iptv.entity.RecordingEntity
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * One object serves several unrelated roles (DAO, segment decrypter, action-mode callback), and
 * the four untyped fields change meaning with the role. Each method casts the field it needs, so
 * calling a method for a role this instance was not set up for throws ClassCastException.
 */
class AppDaoImpl : PlayerOptionListener, EPGDao, StreamSegmentDecrypter, ActionMode.Callback,
    EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, PlaylistSyncMappingDao, RecordingDao,
    SerieFavoriteDao {

    // Room database, segment key or wrapped framework callback, depending on the role in use.
    @JvmField
    var database: Any? = null

    // Shared delete statement or segment nonce prefix.
    @JvmField
    var dataSource: Any? = null

    // Episode progress writer.
    @JvmField
    var helper: Any? = null

    // Movie favorite insert adapter, segment cipher or context.
    @JvmField
    var delegate: Any? = null

    override fun listForUser(
        userId: Long,
        playlistId: Long,
    ): ArrayList<RecordingEntity> {
        // Rows sort by status rank: RECORDING 0, STARTING 1, PLANNED 2, COMPLETED 3, FAILED 4. Any
        // other status, including NULL, gets 5 and lands last. Within a rank the order is earliest
        // effective start first, then latest completedAt, then newest createdAt. For example, two
        // PLANNED rows starting at 1000 and 500 come out 500 then 1000, and both come before any
        // COMPLETED row.
        val _sql: String =
            "SELECT * FROM recordings WHERE userId = ? AND playlistId = ? ORDER BY CASE status WHEN 'RECORDING' THEN 0 WHEN 'STARTING' THEN 1 WHEN 'PLANNED' THEN 2 WHEN 'COMPLETED' THEN 3 WHEN 'FAILED' THEN 4 ELSE 5 END, effectiveStartUtcMillis ASC, completedAt DESC, createdAt DESC"
        // The argument count passed to acquire must equal the number of '?' placeholders, here 2.
        // The statement is pooled, so it must be released after use.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        // Bind indexes are 1-based and follow placeholder order: userId is 1 and playlistId is 2.
        // Swapping them silently queries the wrong rows.
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        // Room rejects this call on the main thread unless the database was built to allow it, so
        // callers must run it on a background thread.
        _db.assertNotMainThread()
        val _cursor: Cursor = query(_db, _statement, false)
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
            // The cursor's row count only presizes the list. When nothing matches, the method
            // returns an empty list, never null.
            val _result: ArrayList<RecordingEntity> = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = RecordingEntity()
                _item.id = _cursor.getLong(_columnIndexOfId)
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                // channelId is read as Int while the other ids are Long, so values outside the Int
                // range would not survive this read.
                _item.channelId = _cursor.getInt(_columnIndexOfChannelId)
                // Nullable text columns keep SQL NULL as null rather than turning it into an empty
                // string.
                if (_cursor.isNull(_columnIndexOfChannelTvgId)) {
                    _item.channelTvgId = null
                } else {
                    _item.channelTvgId = _cursor.getString(_columnIndexOfChannelTvgId)
                }
                _item.groupId = _cursor.getLong(_columnIndexOfGroupId)
                // Booleans are stored as integers, and any nonzero value reads as true.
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
                _item.isHls = _cursor.getInt(_columnIndexOfIsHls) != 0
                if (_cursor.isNull(_columnIndexOfStatus)) {
                    _item.status = null
                } else {
                    _item.status = _cursor.getString(_columnIndexOfStatus)
                }
                // These numeric columns are read without a NULL check, so a NULL here comes back
                // as the cursor's numeric default instead of null.
                _item.createdAt = _cursor.getLong(_columnIndexOfCreatedAt)
                _item.updatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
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
            // Closing the cursor and returning the statement to the pool happen on every exit,
            // including a failed column lookup. The statement must not be touched after release.
            _cursor.close()
            _statement.release()
        }
    }

    override fun findById(id: Long): RecordingEntity? {
        // LIMIT 1 reads at most one row. The method returns null when no recording has this id.
        val _sql: String = "SELECT * FROM recordings WHERE id = ? LIMIT 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        val _argIndex: Int = 1
        _statement.bindLong(_argIndex, id)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = query(_db, _statement, false)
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
            // Only the first row is mapped, and an empty cursor yields null instead of an
            // exception.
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
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun countEntries(playlistId: Long): Int {
        // COUNT(id) counts only non-null ids. An empty table or an unknown playlist gives 0.
        val _sql: String = "SELECT COUNT(id) FROM epg WHERE playlistId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        val _argIndex: Int = 1
        _statement.bindLong(_argIndex, playlistId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = query(_db, _statement, false)
        try {
            // COUNT always returns one row, so the 0 fallback only guards against an empty cursor.
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun insertFavorite(entity: MovieFavoriteEntity) {
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotMainThread()
        // The insert commits only if setTransactionSuccessful is reached. An exception from the
        // adapter makes endTransaction roll it back.
        _db.beginTransaction()
        try {
            (delegate as EntityInsertAdapter).insert(entity)
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
        }
    }

    override fun deleteByPlaylistId(playlistId: Long) {
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotMainThread()
        // The provider hands out a shared prepared statement. It is bound before the transaction
        // starts and given back in the outer finally, so it is released even when beginTransaction
        // or the delete throws.
        val _provider = dataSource as SqlStatementProvider
        val _stmt: SupportSQLiteStatement = _provider.acquire()
        val _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId)
        try {
            _db.beginTransaction()
            try {
                // The delete runs inside its own transaction. If it throws, the statement is still
                // released and the transaction is ended without being marked successful.
                _stmt.executeUpdateDelete()
                _db.setTransactionSuccessful()
            } finally {
                _db.endTransaction()
            }
        } finally {
            _provider.release(_stmt)
        }
    }

    // Decrypts one AES-GCM segment; the nonce is derived from the prefix, segment number and last flag.
    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun decryptSegment(
        ciphertext: ByteBuffer,
        segmentNr: Int,
        isLastSegment: Boolean,
        plaintext: ByteBuffer,
    ) {
        // The GCM parameters come from the nonce prefix, the segment number and the last-segment
        // flag. A segment decrypted with the wrong number or flag gets different parameters, so
        // its tag check fails.
        val spec: GCMParameterSpec =
            GcmCipher.paramsForSegment(dataSource as ByteArray, segmentNr, isLastSegment)
        (delegate as Cipher).init(Cipher.DECRYPT_MODE, database as SecretKeySpec, spec)
        (delegate as Cipher).doFinal(ciphertext, plaintext)
    }

    override fun listProgress(
        userId: Long,
        playlistId: Long,
    ): ArrayList<EpisodeProgressEntity> {
        // Unlike listProgressForSerie, this query does not filter on isDeleted, so soft-deleted
        // rows are returned as well.
        val _sql: String = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = query(_db, _statement, false)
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
            val _result: ArrayList<EpisodeProgressEntity> = ArrayList(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = EpisodeProgressEntity()
                _item.userId = _cursor.getLong(_columnIndexOfUserId)
                _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
                // episodeId is read without a NULL check, unlike lastWatchedDate below.
                _item.episodeId = _cursor.getString(_columnIndexOfEpisodeId)
                _item.progress = _cursor.getLong(_columnIndexOfProgress)
                _item.duration = _cursor.getLong(_columnIndexOfDuration)
                _item.isWatched = _cursor.getInt(_columnIndexOfIsWatched) != 0
                // A NULL lastWatchedDate is passed on as null, so "never watched" stays separate
                // from a date stored as 0.
                _item.lastWatchedDate = AppUtils.toDate(
                    if (_cursor.isNull(_columnIndexOfLastWatchedDate)) null
                    else _cursor.getLong(_columnIndexOfLastWatchedDate))
                _item.updatedAt = _cursor.getLong(_columnIndexOfUpdatedAt)
                _item.isDeleted = _cursor.getInt(_columnIndexOfIsDeleted) != 0
                // dirty is mapped like the other booleans, where any nonzero value is true.
                _item.dirty = _cursor.getInt(_columnIndexOfDirty) != 0
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    // Forwards the click to the framework callback with the mode and item wrapped.
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        val wrapper = findOrCreateTarget(mode)
        // The incoming item must be a SupportMenuItem; any other MenuItem implementation makes
        // this cast throw.
        val menuItem = MenuItemWrapperICS(delegate as Context, item as SupportMenuItem)
        return (database as android.view.ActionMode.Callback).onActionItemClicked(wrapper, menuItem)
    }

    override fun listProgressForSerie(
        userId: Long,
        playlistId: Long,
        serieId: String,
    ): ArrayList<EpisodeProgressEntity> {
        // The inner join drops progress rows whose episode no longer exists in episodes.
        // Soft-deleted rows (isDeleted = 0 filter) are excluded, so the result can be smaller than
        // listProgress for the same user and playlist.
        val _sql: String =
            "SELECT ep.* FROM episode_progress ep INNER JOIN episodes e ON ep.episodeId = e.id WHERE ep.userId = ? AND ep.playlistId = ? AND e.serie_id = ? AND ep.isDeleted = 0"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // serieId is bound as text because it is compared with e.serie_id.
        _statement.bindString(_argIndex, serieId)
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = query(_db, _statement, false)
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

    override fun findByEpisode(
        userId: Long,
        playlistId: Long,
        episodeId: String,
    ): EpisodeProgressEntity? {
        // There is no LIMIT here, and only the first row is mapped. If duplicates exist for the
        // same user, playlist and episode, the rest are ignored. The method returns null when no
        // row matches.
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
        _db.assertNotMainThread()
        val _cursor: Cursor = query(_db, _statement, false)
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
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun upsertProgress(entity: EpisodeProgressEntity) {
        val _db: RoomDatabase = database as AppDatabase_Impl
        _db.assertNotMainThread()
        // The upsert runs inside a transaction, so any multi-step work done by the writer commits
        // or rolls back as a whole.
        _db.beginTransaction()
        try {
            (helper as EpisodeProgressWriter).upsert(entity)
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
        }
    }
}
