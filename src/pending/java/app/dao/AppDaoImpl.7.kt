package app.dao

import actionmode.ActionModeCallback
import actionmode.ActionModeCompat
import actionmode.SupportActionMode
import android.content.Context
import android.content.pm.ResolveInfo
import android.net.Uri
import android.support.v4.media.session.h_2
import android.text.TextUtils
import android.view.ActionMode
import android.view.Menu
import androidx.leanback.widget.k1_2
import androidx.leanback.widget.n2_2
import collection.SimpleMap
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import com.albevo.wave_iptv.entity.RecordingEntity
import app.util.AppUtils
import app.util.PlayerOptionListener
import dbutil.CursorHelper
import menus.MenuKey
import menus.MenuWrapper
import reactive.ReactiveSource
import storage.BaseDatabase
import storage.RoomStatement
import stringutil.BuilderConcat
import textutil.StringBuilders

class AppDaoImpl(@JvmField val kind: Int) : PlayerOptionListener,
    EPGDao,
    ReactiveSource,
    ActionModeCallback,
    EpisodeProgressDao,
    FilmProgressDao,
    MovieFavoriteDao,
    PlaylistSyncMappingDao,
    RecordingDao,
    SerieFavoriteDao {
    // What these fields hold depends on [kind].
    @JvmField
    var database: Any? = null

    @JvmField
    var dataSource: Any? = null

    @JvmField
    var owner: Any? = null

    @JvmField
    var helper: Any? = null

    override fun listForPlaylist(
        userId: Long,
        playlistId: Long,
        excludeRecordingId: Long,
    ): ArrayList<RecordingEntity> {
        // Only rows whose effective window overlaps the given span are returned: a row qualifies
        // when it starts before the first bound and ends after the second. The bound values come
        // from playlistId and userId, in that order, and the query itself filters on neither
        // column.
        val _sql = "SELECT * FROM recordings WHERE status IN ('PLANNED', 'STARTING', 'RECORDING') AND effectiveStartUtcMillis < ? AND effectiveEndUtcMillis > ? AND id != ? ORDER BY effectiveStartUtcMillis ASC"
        val _stmt = RoomStatement.acquire(3, _sql)
        var _argIndex = 1
        // Argument 1 fills "effectiveStartUtcMillis < ?" and argument 2 fills
        // "effectiveEndUtcMillis > ?"; swapping these two binds changes which recordings count as
        // overlapping.
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 3
        // Argument 3 leaves out the recording with this id, so a recording being checked is not
        // reported as overlapping itself.
        _stmt.bindLong(_argIndex, excludeRecordingId)
        val __db: BaseDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        // The cursor and the pooled statement are released in the finally block on every path,
        // including when a column lookup throws.
        val _cursor = h_2.n(__db, _stmt, false)
        try {
            // Each column is looked up by name, so the table may gain or reorder columns without
            // breaking these reads; a missing column throws instead.
            val _cursorIndexOfId = CursorHelper.getColumnIndexOrThrow("id", _cursor)
            val _cursorIndexOfUserId = CursorHelper.getColumnIndexOrThrow("userId", _cursor)
            val _cursorIndexOfPlaylistId = CursorHelper.getColumnIndexOrThrow("playlistId", _cursor)
            val _cursorIndexOfChannelId = CursorHelper.getColumnIndexOrThrow("channelId", _cursor)
            val _cursorIndexOfChannelTvgId = CursorHelper.getColumnIndexOrThrow("channelTvgId", _cursor)
            val _cursorIndexOfGroupId = CursorHelper.getColumnIndexOrThrow("groupId", _cursor)
            val _cursorIndexOfIsCustomGroupContext = CursorHelper.getColumnIndexOrThrow("isCustomGroupContext", _cursor)
            val _cursorIndexOfChannelName = CursorHelper.getColumnIndexOrThrow("channelName", _cursor)
            val _cursorIndexOfChannelLogoUrl = CursorHelper.getColumnIndexOrThrow("channelLogoUrl", _cursor)
            val _cursorIndexOfTitle = CursorHelper.getColumnIndexOrThrow("title", _cursor)
            val _cursorIndexOfDescription = CursorHelper.getColumnIndexOrThrow("description", _cursor)
            val _cursorIndexOfNote = CursorHelper.getColumnIndexOrThrow("note", _cursor)
            val _cursorIndexOfProgramStartUtcMillis = CursorHelper.getColumnIndexOrThrow("programStartUtcMillis", _cursor)
            val _cursorIndexOfProgramEndUtcMillis = CursorHelper.getColumnIndexOrThrow("programEndUtcMillis", _cursor)
            val _cursorIndexOfStartPaddingMinutes = CursorHelper.getColumnIndexOrThrow("startPaddingMinutes", _cursor)
            val _cursorIndexOfEndPaddingMinutes = CursorHelper.getColumnIndexOrThrow("endPaddingMinutes", _cursor)
            val _cursorIndexOfEffectiveStartUtcMillis = CursorHelper.getColumnIndexOrThrow("effectiveStartUtcMillis", _cursor)
            val _cursorIndexOfEffectiveEndUtcMillis = CursorHelper.getColumnIndexOrThrow("effectiveEndUtcMillis", _cursor)
            val _cursorIndexOfEpgProgramId = CursorHelper.getColumnIndexOrThrow("epgProgramId", _cursor)
            val _cursorIndexOfSourceUrl = CursorHelper.getColumnIndexOrThrow("sourceUrl", _cursor)
            val _cursorIndexOfProgramIconUrl = CursorHelper.getColumnIndexOrThrow("programIconUrl", _cursor)
            val _cursorIndexOfPlaybackUri = CursorHelper.getColumnIndexOrThrow("playbackUri", _cursor)
            val _cursorIndexOfOutputPath = CursorHelper.getColumnIndexOrThrow("outputPath", _cursor)
            val _cursorIndexOfIsHls = CursorHelper.getColumnIndexOrThrow("isHls", _cursor)
            val _cursorIndexOfStatus = CursorHelper.getColumnIndexOrThrow("status", _cursor)
            val _cursorIndexOfCreatedAt = CursorHelper.getColumnIndexOrThrow("createdAt", _cursor)
            val _cursorIndexOfUpdatedAt = CursorHelper.getColumnIndexOrThrow("updatedAt", _cursor)
            val _cursorIndexOfStartedAt = CursorHelper.getColumnIndexOrThrow("startedAt", _cursor)
            val _cursorIndexOfCompletedAt = CursorHelper.getColumnIndexOrThrow("completedAt", _cursor)
            val _cursorIndexOfBytesRecorded = CursorHelper.getColumnIndexOrThrow("bytesRecorded", _cursor)
            val _cursorIndexOfFailureReason = CursorHelper.getColumnIndexOrThrow("failureReason", _cursor)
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
                // Booleans are stored as integers; any nonzero value reads as true.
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
                // startedAt and completedAt are read with getLong, so a NULL in the database
                // becomes 0 rather than null.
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
     * The menu wrapper is created once per menu key and cached in the map held in owner, so later
     * calls for the same menu reuse that wrapper.
     */
    override fun onCreateActionMode(mode: SupportActionMode, menu: MenuKey): Boolean {
        val data: ActionModeCompat = findOrCreateTarget(mode)
        val options = owner as SimpleMap<Any?, Any?>
        var menuItem = options.get(menu) as Menu?
        if (menuItem == null) {
            menuItem = MenuWrapper(helper as Context, menu)
            options.put(menu, menuItem)
        }
        // For this use, database holds the platform ActionMode.Callback that receives the wrapped
        // mode and menu.
        val items = database as ActionMode.Callback
        return items.onCreateActionMode(data, menuItem)
    }

    override fun findByChannels(
        userId: Long,
        channel: String,
    ): ArrayList<EPGEntity> {
        // Results are capped at 500 rows in start order, so a channel with more programmes loses
        // its latest entries. The first bound value is compared with playlistId, even though the
        // parameter is named userId.
        val _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? ORDER BY start LIMIT 500"
        val _stmt = RoomStatement.acquire(2, _sql)
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindString(_argIndex, channel)
        val __db: BaseDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = h_2.n(__db, _stmt, false)
        try {
            val _cursorIndexOfId = CursorHelper.getColumnIndexOrThrow("id", _cursor)
            val _cursorIndexOfPlaylistId = CursorHelper.getColumnIndexOrThrow("playlistId", _cursor)
            val _cursorIndexOfSourceId = CursorHelper.getColumnIndexOrThrow("sourceId", _cursor)
            val _cursorIndexOfChannel = CursorHelper.getColumnIndexOrThrow("channel", _cursor)
            val _cursorIndexOfDisplayName = CursorHelper.getColumnIndexOrThrow("displayName", _cursor)
            val _cursorIndexOfTitle = CursorHelper.getColumnIndexOrThrow("title", _cursor)
            val _cursorIndexOfDesc = CursorHelper.getColumnIndexOrThrow("desc", _cursor)
            val _cursorIndexOfIcon = CursorHelper.getColumnIndexOrThrow("icon", _cursor)
            val _cursorIndexOfStart = CursorHelper.getColumnIndexOrThrow("start", _cursor)
            val _cursorIndexOfStop = CursorHelper.getColumnIndexOrThrow("stop", _cursor)
            val _cursorIndexOfIsEmpty = CursorHelper.getColumnIndexOrThrow("isEmpty", _cursor)
            val _cursorIndexOfDurationMinutes = CursorHelper.getColumnIndexOrThrow("durationMinutes", _cursor)
            val _cursorIndexOfStartPosition = CursorHelper.getColumnIndexOrThrow("startPosition", _cursor)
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
                // These string columns are read without a null check, so the EPGEntity fields must
                // accept null.
                _item.channelKey = _cursor.getString(_cursorIndexOfChannel)
                _item.channelName = _cursor.getString(_cursorIndexOfDisplayName)
                _item.title = _cursor.getString(_cursorIndexOfTitle)
                _item.description = _cursor.getString(_cursorIndexOfDesc)
                _item.imageUrl = _cursor.getString(_cursorIndexOfIcon)
                _item.startTime = _cursor.getString(_cursorIndexOfStart)
                _item.stopTime = _cursor.getString(_cursorIndexOfStop)
                val _tmp: Boolean
                // The isEmpty column is stored in reminderSet, durationMinutes in channelNumber,
                // and startPosition in progressPercent. Callers must read the fields under these
                // names.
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

    override fun findByPlaylist(playlistId: Long): PlaylistSyncMappingEntity? {
        // At most one mapping is read per playlist; if several rows match, which one comes back is
        // not fixed because there is no ORDER BY.
        val _sql = "SELECT * FROM playlist_sync_mapping WHERE playlistId = ? LIMIT 1"
        val _stmt = RoomStatement.acquire(1, _sql)
        var _argIndex = 1
        _stmt.bindLong(_argIndex, playlistId)
        val __db: BaseDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = h_2.n(__db, _stmt, false)
        try {
            val _cursorIndexOfPlaylistId = CursorHelper.getColumnIndexOrThrow("playlistId", _cursor)
            val _cursorIndexOfRemotePlaylistUuid = CursorHelper.getColumnIndexOrThrow("remotePlaylistUuid", _cursor)
            val _cursorIndexOfUserId = CursorHelper.getColumnIndexOrThrow("userId", _cursor)
            val _cursorIndexOfLastSyncedAt = CursorHelper.getColumnIndexOrThrow("lastSyncedAt", _cursor)
            val _cursorIndexOfLastRevision = CursorHelper.getColumnIndexOrThrow("lastRevision", _cursor)
            // Returns null when the playlist has no mapping row.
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
                // A NULL lastSyncedAt is passed on as null to the timestamp converter instead of
                // being read as 0.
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

    // Tries the primary URI, then the fallback URI, then an in-app search; shows a toast if none works.
    override fun onOptionSelected(resolveInfo: ResolveInfo) {
        var onOptionSelected = false
        // The roles of the fields follow kind. Here database is the primary Uri, helper the
        // fallback Uri, dataSource the search text, and owner the screen that shows the toast.
        if (this.kind == 15) {
            val owner = this.owner as ZalriRixFragment
            onOptionSelected = AppUtils.launchWithResolveInfo(owner.requireActivity(), resolveInfo, this.database as Uri?)
            if (!onOptionSelected) {
                val fallbackUri = this.helper as Uri?
                if (fallbackUri != null) {
                    onOptionSelected = AppUtils.launchWithResolveInfo(owner.requireActivity(), resolveInfo, fallbackUri)
                }
            }
            if (!onOptionSelected) {
                val searchQuery = this.dataSource as String?
                if (!TextUtils.isEmpty(searchQuery)) {
                    val activityInfo = resolveInfo.activityInfo
                    if (activityInfo != null) {
                        onOptionSelected = owner.trySearchInApp(activityInfo.packageName, searchQuery)
                    }
                }
            }
            // The toast is skipped once the fragment is detached, because requireContext would
            // throw at that point.
            if (onOptionSelected || !owner.isAdded) return
            AppUtils.makeCustomToast(owner.requireContext(), owner.getString(R.string.toast_video_player_not_available), 0).show()
        } else {
            // Kind 12 uses ContentMoreInfoActivity as owner. Kind 14 uses FilmDetailsActivity.
            // Every other kind falls through to SerieDetailsActivity, so any other value must
            // carry that owner or the cast fails.
            if (this.kind == 12) {
                val primaryUri = this.database as Uri?
                val owner = this.owner as ContentMoreInfoActivity
                onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, primaryUri)
                if (!onOptionSelected) {
                    val fallbackUri = this.helper as Uri?
                    if (fallbackUri != null) {
                        onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, fallbackUri)
                    }
                }
                if (!onOptionSelected) {
                    val searchQuery = this.dataSource as String?
                    if (!TextUtils.isEmpty(searchQuery)) {
                        val activityInfo2 = resolveInfo.activityInfo
                        if (activityInfo2 != null) {
                            onOptionSelected = owner.launchSearchIntent(
                                activityInfo2.packageName,
                                searchQuery as String,
                            )
                        }
                    }
                }
                if (onOptionSelected) return
                AppUtils.makeCustomToast(owner, owner.getString(R.string.toast_video_player_not_available), 0).show()
            } else {
                if (this.kind == 14) {
                    val primaryUri = this.database as Uri?
                    val owner = this.owner as FilmDetailsActivity
                    onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, primaryUri)
                    if (!onOptionSelected) {
                        val fallbackUri = this.helper as Uri?
                        if (fallbackUri != null) {
                            onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, fallbackUri)
                        }
                    }
                    if (!onOptionSelected) {
                        val searchQuery = this.dataSource as String?
                        if (searchQuery != null) {
                            val activityInfo3 = resolveInfo.activityInfo
                            if (activityInfo3 != null) {
                                onOptionSelected = owner.tryOpenSearch(activityInfo3.packageName, searchQuery)
                            }
                        }
                    }
                    if (onOptionSelected) return
                    AppUtils.makeCustomToast(owner, owner.getString(R.string.toast_video_player_not_available), 0).show()
                    return
                }
                val primaryUri = this.database as Uri?
                val owner = this.owner as SerieDetailsActivity
                onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, primaryUri)
                if (!onOptionSelected) {
                    val fallbackUri = this.helper as Uri?
                    if (fallbackUri != null) {
                        onOptionSelected = AppUtils.launchWithResolveInfo(owner, resolveInfo, fallbackUri)
                    }
                }
                if (!onOptionSelected) {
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
                AppUtils.makeCustomToast(owner, owner.getString(R.string.toast_video_player_not_available), 0).show()
            }
        }
    }

    override fun findNextProgram(
        userId: Long,
        channel: String,
        afterTime: String,
    ): EPGEntity? {
        // start is compared as text, so this ordering is only chronological if every stored start
        // string sorts in time order. The result is the first programme starting at or after
        // afterTime, or null when there is none.
        val _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start >= ? ORDER BY start ASC LIMIT 1"
        val _stmt = RoomStatement.acquire(3, _sql)
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindString(_argIndex, channel)
        _argIndex = 3
        _stmt.bindString(_argIndex, afterTime)
        val __db: BaseDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = h_2.n(__db, _stmt, false)
        try {
            val _cursorIndexOfId = CursorHelper.getColumnIndexOrThrow("id", _cursor)
            val _cursorIndexOfPlaylistId = CursorHelper.getColumnIndexOrThrow("playlistId", _cursor)
            val _cursorIndexOfSourceId = CursorHelper.getColumnIndexOrThrow("sourceId", _cursor)
            val _cursorIndexOfChannel = CursorHelper.getColumnIndexOrThrow("channel", _cursor)
            val _cursorIndexOfDisplayName = CursorHelper.getColumnIndexOrThrow("displayName", _cursor)
            val _cursorIndexOfTitle = CursorHelper.getColumnIndexOrThrow("title", _cursor)
            val _cursorIndexOfDesc = CursorHelper.getColumnIndexOrThrow("desc", _cursor)
            val _cursorIndexOfIcon = CursorHelper.getColumnIndexOrThrow("icon", _cursor)
            val _cursorIndexOfStart = CursorHelper.getColumnIndexOrThrow("start", _cursor)
            val _cursorIndexOfStop = CursorHelper.getColumnIndexOrThrow("stop", _cursor)
            val _cursorIndexOfIsEmpty = CursorHelper.getColumnIndexOrThrow("isEmpty", _cursor)
            val _cursorIndexOfDurationMinutes = CursorHelper.getColumnIndexOrThrow("durationMinutes", _cursor)
            val _cursorIndexOfStartPosition = CursorHelper.getColumnIndexOrThrow("startPosition", _cursor)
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

    override fun listFavoriteMovieIds(
        userId: Long,
        playlistId: Long,
    ): ArrayList<Int?> {
        // Soft-deleted favourites are left out by the isDeleted = 0 filter. A NULL movieId comes
        // back as a null element rather than being skipped.
        val _sql = "SELECT movieId FROM movie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0"
        val _stmt = RoomStatement.acquire(2, _sql)
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        val __db: BaseDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = h_2.n(__db, _stmt, false)
        try {
            val _result = ArrayList<Int?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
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

    override fun findByChannelsAndRange(
        userId: Long,
        channels: ArrayList<String>,
        startTime: String,
        endTime: String,
    ): ArrayList<EPGEntity> {
        // The IN list is built at run time, so the statement text and argument count change with
        // channels.size; an empty list yields "IN ()", which the shown code does not guard
        // against.
        val _stringBuilder = StringBuilders.create("SELECT id, playlistId, sourceId, channel, title, SUBSTR(`desc`, 1, 1024) AS `desc`, icon, `start`, `stop`, isEmpty, durationMinutes, startPosition FROM epg WHERE playlistId = ? AND channel IN (")
        val _inputSize = channels.size
        // One placeholder per channel inside the IN (...) list.
        k1_2.a(_inputSize, _stringBuilder)
        val _sql = BuilderConcat.concat(
            _stringBuilder.append(") AND start >= ").append("?").append(" AND start < "),
            "?",
            " ORDER BY channel, start",
        )
        // Arguments are the playlist id, one per channel, then the two time bounds. Example: 3
        // channels give 6 arguments, with startTime at index 5 and endTime at index 6.
        val _argCount = _inputSize + 3
        val _stmt = RoomStatement.acquire(_argCount, _sql)
        _stmt.bindLong(1, userId)
        var _argIndex = 2
        for (_item in channels) {
            _stmt.bindString(_argIndex, _item)
            _argIndex += 1
        }
        // Index inputSize + 2 is the slot right after the last channel; with no channels it is 2,
        // directly after the playlist id.
        _stmt.bindString(_inputSize + 2, startTime)
        _stmt.bindString(_argCount, endTime)
        val __db: BaseDatabase = database as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor = h_2.n(__db, _stmt, false)
        try {
            // Columns are read by fixed position, not looked up by name, so these indexes must
            // follow the order of the SELECT list above. Adding or reordering a selected column
            // without updating them shifts every read after it.
            val _cursorIndexOfId = 0
            val _cursorIndexOfPlaylistId = 1
            val _cursorIndexOfSourceId = 2
            val _cursorIndexOfChannel = 3
            val _cursorIndexOfTitle = 4
            // The desc column is cut to its first 1024 characters by SUBSTR in the query, so
            // descriptions from this method can be shorter than those from findByChannels or
            // findNextProgram.
            val _cursorIndexOfDesc = 5
            val _cursorIndexOfIcon = 6
            val _cursorIndexOfStart = 7
            val _cursorIndexOfStop = 8
            val _cursorIndexOfIsEmpty = 9
            val _cursorIndexOfDurationMinutes = 10
            val _cursorIndexOfStartPosition = 11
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
                _item.description = _tmpDescription
                val _tmpImageUrl: String?
                _tmpImageUrl = _cursor.getString(_cursorIndexOfIcon)
                _item.imageUrl = _tmpImageUrl
                val _tmpStartTime: String?
                _tmpStartTime = _cursor.getString(_cursorIndexOfStart)
                _item.startTime = _tmpStartTime
                val _tmpStopTime: String?
                _tmpStopTime = _cursor.getString(_cursorIndexOfStop)
                _item.stopTime = _tmpStopTime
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

    override fun toString(): String {
        var value = ""
        // Only kind 5 gets a custom text, built from the two n2_2 values held in helper and
        // database.
        when (this.kind) {
            5 -> {
                val horizontal = this.helper as n2_2?
                val vertical = this.database as n2_2?
                value = "horizontal=$horizontal; vertical=$vertical"
            }
            else -> value = super.toString()
        }
        return value
    }
}
