package app.dao

import android.content.Context
import android.support.v4.media.session.h_2
import android.view.ActionMode
import android.view.Menu
import app.database2.EpgAndGroupSql
import app.database2.FavoritesReminderSql
import app.epg.CredentialRecord
import app.epg.EntityInsertAdapter
import app.epg.UpdateInfo
import app.reactive.ReactiveSource
import app.util.AppUtils
import app.util.PlayerOptionListener
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.FilmProgressEntity
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import com.albevo.wave_iptv.entity.SerieFavoriteEntity
import q2.c0_2

/*
 * Shared implementation of several DAOs and the action-mode callback;
 * [cause] tells which of them an instance serves.
 */
class AppDaoImpl(@JvmField var roomDb: Any?, @JvmField var crud: Any?, @JvmField var epg: Any?, @JvmField val cause: Int) : PlayerOptionListener, EPGDao, ReactiveSource, m.a_2, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, PlaylistSyncMappingDao, RecordingDao, SerieFavoriteDao {
    companion object {
        @JvmField
        var instance: AppDaoImpl? = null
    }

    /**
     * No cause has a dismiss action, so this does nothing for every instance.
     */
    override fun onDismissRequested() {
        when (cause) {
            else -> {}
        }
    }

    override fun findWindowPageSorted(offset: Int, limit: Int, playlistId: Long, query: String): ArrayList<EPGEntity> {
        // GROUP BY title and channel keeps one row per title on each channel, so a programme that
        // repeats on one channel is listed once; the query text is bound as given, so it only
        // matches as a substring if it already carries its own % wildcards.
        val _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.title LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?"
        val _statement = c0_2.a(4, _sql)
        var _argIndex = 1
        _statement.q(_argIndex, playlistId)
        _argIndex = 2
        _statement.i(_argIndex, query)
        _argIndex = 3
        _statement.q(_argIndex, limit.toLong())
        _argIndex = 4
        _statement.q(_argIndex, offset.toLong())
        val db = roomDb as AppDatabase_Impl
        db.b()
        val _cursor = h_2.n(db, _statement, false)
        try {
            val _cursorIndexOfId = a.a_2.r("id", _cursor)
            val _cursorIndexOfPlaylistId = a.a_2.r("playlistId", _cursor)
            val _cursorIndexOfSourceId = a.a_2.r("sourceId", _cursor)
            val _cursorIndexOfChannel = a.a_2.r("channel", _cursor)
            val _cursorIndexOfDisplayName = a.a_2.r("displayName", _cursor)
            val _cursorIndexOfTitle = a.a_2.r("title", _cursor)
            val _cursorIndexOfDesc = a.a_2.r("desc", _cursor)
            val _cursorIndexOfIcon = a.a_2.r("icon", _cursor)
            val _cursorIndexOfStart = a.a_2.r("start", _cursor)
            val _cursorIndexOfStop = a.a_2.r("stop", _cursor)
            val _cursorIndexOfIsEmpty = a.a_2.r("isEmpty", _cursor)
            val _cursorIndexOfDurationMinutes = a.a_2.r("durationMinutes", _cursor)
            val _cursorIndexOfStartPosition = a.a_2.r("startPosition", _cursor)
            // The cursor count is used only as the starting list capacity; a result with no rows
            // gives an empty list, never null.
            val _result = ArrayList<EPGEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item = EPGEntity()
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
                // The isEmpty column is stored as an integer and any non-zero value maps to
                // reminderSet = true; the columns are mapped onto differently named fields, so
                // renaming either side breaks this mapping.
                _tmpReminderSet = _cursor.getInt(_cursorIndexOfIsEmpty) != 0
                _item.reminderSet = _tmpReminderSet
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
        // cause 26 serves movie favorites; every other value serves series favorites through the
        // same interface method.
        return when (cause) {
            26 -> {
                val _sql = "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ?"
                val _statement = c0_2.a(2, _sql)
                var _argIndex = 1
                _statement.q(_argIndex, userId)
                _argIndex = 2
                _statement.q(_argIndex, playlistId)
                val db = roomDb as AppDatabase_Impl
                db.b()
                val _cursor = h_2.n(db, _statement, false)
                try {
                    val _cursorIndexOfUserId = a.a_2.r("userId", _cursor)
                    val _cursorIndexOfPlaylistId = a.a_2.r("playlistId", _cursor)
                    val _cursorIndexOfMovieId = a.a_2.r("movieId", _cursor)
                    val _cursorIndexOfAddedDate = a.a_2.r("addedDate", _cursor)
                    val _cursorIndexOfUpdatedAt = a.a_2.r("updatedAt", _cursor)
                    val _cursorIndexOfIsDeleted = a.a_2.r("isDeleted", _cursor)
                    val _cursorIndexOfDirty = a.a_2.r("dirty", _cursor)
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
                        // A null addedDate column is passed to toDate as null rather than being
                        // read with getLong, which would turn null into 0.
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
                val _sql = "SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ?"
                val _statement = c0_2.a(2, _sql)
                var _argIndex = 1
                _statement.q(_argIndex, userId)
                _argIndex = 2
                _statement.q(_argIndex, playlistId)
                val db = roomDb as AppDatabase_Impl
                db.b()
                val _cursor = h_2.n(db, _statement, false)
                try {
                    val _cursorIndexOfUserId = a.a_2.r("userId", _cursor)
                    val _cursorIndexOfPlaylistId = a.a_2.r("playlistId", _cursor)
                    val _cursorIndexOfSerieId = a.a_2.r("serieId", _cursor)
                    val _cursorIndexOfAddedDate = a.a_2.r("addedDate", _cursor)
                    val _cursorIndexOfUpdatedAt = a.a_2.r("updatedAt", _cursor)
                    val _cursorIndexOfIsDeleted = a.a_2.r("isDeleted", _cursor)
                    val _cursorIndexOfDirty = a.a_2.r("dirty", _cursor)
                    val _result = ArrayList<SerieFavoriteEntity>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item = SerieFavoriteEntity()
                        _item.userId = _cursor.getLong(_cursorIndexOfUserId)
                        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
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

    override fun deleteForPlaylist(playlistId: Long) {
        when (cause) {
            else -> {
                val db = roomDb as AppDatabase_Impl
                db.b()
                val _stmt = (crud as FavoritesReminderSql).a()
                var _argIndex = 1
                _stmt.q(_argIndex, playlistId)
                try {
                    // The statement runs inside a transaction: s() marks it successful and m()
                    // ends it, so if d() throws, m() runs without success being marked. The
                    // statement is handed back to its owner in the outer finally block, whatever
                    // happens.
                    db.c()
                    try {
                        _stmt.d()
                        db.s()
                    } finally {
                        db.m()
                    }
                } finally {
                    (crud as FavoritesReminderSql).l(_stmt)
                }
            }
        }
    }

    override fun deleteForUser(userId: Long, itemId: Long) {
        when (cause) {
            // Both branches bind the same two arguments, userId first and then itemId, so the
            // prepared statement from crud must list its placeholders in that order.
            26 -> {
                val db = roomDb as AppDatabase_Impl
                db.b()
                val _stmt = (crud as FavoritesReminderSql).a()
                var _argIndex = 1
                _stmt.q(_argIndex, userId)
                _argIndex = 2
                _stmt.q(_argIndex, itemId)
                try {
                    db.c()
                    try {
                        _stmt.d()
                        db.s()
                    } finally {
                        db.m()
                    }
                } finally {
                    (crud as FavoritesReminderSql).l(_stmt)
                }
            }

            else -> {
                val db = roomDb as AppDatabase_Impl
                db.b()
                val _stmt = (crud as FavoritesReminderSql).a()
                var _argIndex = 1
                _stmt.q(_argIndex, userId)
                _argIndex = 2
                _stmt.q(_argIndex, itemId)
                try {
                    db.c()
                    try {
                        _stmt.d()
                        db.s()
                    } finally {
                        db.m()
                    }
                } finally {
                    (crud as FavoritesReminderSql).l(_stmt)
                }
            }
        }
    }

    override fun findLatestProgress(userId: Long, dbId: Long, episodeId: String): EpisodeProgressEntity? {
        // Soft-deleted rows (isDeleted = 1) are skipped, so a deleted record reads as absent and
        // the method returns null.
        val _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ? AND isDeleted = 0"
        val _statement = c0_2.a(3, _sql)
        var _argIndex = 1
        _statement.q(_argIndex, userId)
        _argIndex = 2
        _statement.q(_argIndex, dbId)
        _argIndex = 3
        _statement.i(_argIndex, episodeId)
        val db = roomDb as AppDatabase_Impl
        db.b()
        val _cursor = h_2.n(db, _statement, false)
        try {
            val _cursorIndexOfUserId = a.a_2.r("userId", _cursor)
            val _cursorIndexOfPlaylistId = a.a_2.r("playlistId", _cursor)
            val _cursorIndexOfEpisodeId = a.a_2.r("episodeId", _cursor)
            val _cursorIndexOfProgress = a.a_2.r("progress", _cursor)
            val _cursorIndexOfDuration = a.a_2.r("duration", _cursor)
            val _cursorIndexOfIsWatched = a.a_2.r("isWatched", _cursor)
            val _cursorIndexOfLastWatchedDate = a.a_2.r("lastWatchedDate", _cursor)
            val _cursorIndexOfUpdatedAt = a.a_2.r("updatedAt", _cursor)
            val _cursorIndexOfIsDeleted = a.a_2.r("isDeleted", _cursor)
            val _cursorIndexOfDirty = a.a_2.r("dirty", _cursor)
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

    override fun findProgress(filmId: Int, userId: Long, playlistId: Long): FilmProgressEntity? {
        // Unlike the episode lookup, this query does not filter on isDeleted.
        val _sql = "SELECT * FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?"
        val _statement = c0_2.a(3, _sql)
        var _argIndex = 1
        _statement.q(_argIndex, userId)
        _argIndex = 2
        _statement.q(_argIndex, playlistId)
        _argIndex = 3
        _statement.q(_argIndex, filmId.toLong())
        val db = roomDb as AppDatabase_Impl
        db.b()
        val _cursor = h_2.n(db, _statement, false)
        try {
            val _cursorIndexOfUserId = a.a_2.r("userId", _cursor)
            val _cursorIndexOfPlaylistId = a.a_2.r("playlistId", _cursor)
            val _cursorIndexOfFilmId = a.a_2.r("filmId", _cursor)
            val _cursorIndexOfProgress = a.a_2.r("progress", _cursor)
            val _cursorIndexOfDuration = a.a_2.r("duration", _cursor)
            val _cursorIndexOfIsWatched = a.a_2.r("isWatched", _cursor)
            val _cursorIndexOfLastWatchedDate = a.a_2.r("lastWatchedDate", _cursor)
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

    override fun insertFavorite(favorite: SerieFavoriteEntity) {
        when (cause) {
            else -> {
                val db = roomDb as AppDatabase_Impl
                db.b()
                // The insert runs inside a transaction so that a failing insert ends without s()
                // ever being called.
                db.c()
                try {
                    (epg as EntityInsertAdapter).insert(favorite)
                    db.s()
                } finally {
                    db.m()
                }
            }
        }
    }

    override fun deleteProgress(filmId: Int, userId: Long, playlistId: Long) {
        val db = roomDb as AppDatabase_Impl
        db.b()
        // Bind order is userId, playlistId and then filmId; this differs from the parameter order
        // of the method and has to match the placeholders of the prepared statement.
        val _stmt = (epg as EpgAndGroupSql).a()
        var _argIndex = 1
        _stmt.q(_argIndex, userId)
        _argIndex = 2
        _stmt.q(_argIndex, playlistId)
        _argIndex = 3
        _stmt.q(_argIndex, filmId.toLong())
        try {
            db.c()
            try {
                _stmt.d()
                db.s()
            } finally {
                db.m()
            }
        } finally {
            (epg as EpgAndGroupSql).l(_stmt)
        }
    }

    override fun findAllByPlaylist(playlistId: Long): ArrayList<CredentialRecord> {
        when (cause) {
            else -> {
                // MAX over the CASE picks one non-blank display name per channel and source, and
                // NULL and blank names never win; a channel with no usable name anywhere gets a
                // null displayName. Rows with a null or empty channel are dropped before grouping.
                val _sql = "SELECT channel, MAX(CASE WHEN displayName IS NOT NULL AND TRIM(displayName) != '' THEN displayName ELSE NULL END) AS displayName, sourceId AS sourceId FROM epg WHERE playlistId = ? AND channel IS NOT NULL AND channel != '' GROUP BY channel, sourceId"
                val _statement = c0_2.a(1, _sql)
                var _argIndex = 1
                _statement.q(_argIndex, playlistId)
                val db = roomDb as AppDatabase_Impl
                db.b()
                val _cursor = h_2.n(db, _statement, false)
                try {
                    val _result = ArrayList<CredentialRecord>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item = CredentialRecord()
                        // Columns are read by position here, not looked up by name, so the select
                        // list order (channel, displayName, sourceId) must not change.
                        _item.channel = _cursor.getString(0)
                        _item.displayName = _cursor.getString(1)
                        val _tmpSourceId: Long?
                        if (_cursor.isNull(2)) {
                            _tmpSourceId = null
                        } else {
                            _tmpSourceId = _cursor.getLong(2)
                        }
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

    override fun j(mode: m.b_2, menu: n.k_2): Boolean {
        when (cause) {
            else -> {
                // The wrapped menu is cached in the map held in crud, keyed by the original menu,
                // so repeated prepare calls reuse one wrapper instead of creating a new one each
                // time.
                val dst = findOrCreateTarget(mode)
                val menuMap = crud as w.k_2<Any?, Any?>
                var destMenu: Menu? = menuMap.get(menu) as Menu?
                if (destMenu == null) {
                    destMenu = n.a0_2(epg as Context, menu)
                    menuMap.put(menu, destMenu)
                }
                // The call is forwarded to the callback held in roomDb, together with the target
                // from findOrCreateTarget and the cached wrapped menu.
                return (roomDb as ActionMode.Callback).onPrepareActionMode(dst, destMenu)
            }
        }
    }

    override fun findActiveByPlaylist(playlistId: Long): ArrayList<UpdateInfo> {
        when (cause) {
            else -> {
                // Rows with a null sourceId are filtered out, so the null branch below is never
                // taken for this query; a playlist with no EPG rows gives an empty list.
                val _sql = "SELECT sourceId AS sourceId, COUNT(*) AS programCount FROM epg WHERE playlistId = ? AND sourceId IS NOT NULL GROUP BY sourceId"
                val _statement = c0_2.a(1, _sql)
                var _argIndex = 1
                _statement.q(_argIndex, playlistId)
                val db = roomDb as AppDatabase_Impl
                db.b()
                val _cursor = h_2.n(db, _statement, false)
                try {
                    val _result = ArrayList<UpdateInfo>(_cursor.getCount())
                    // Columns are read by position: 0 is sourceId and 1 is programCount, matching
                    // the order of the select list.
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

    override fun findCurrentProgram(playlistId: Long, channelId: String, nowTs: String): EPGEntity? {
        // The same timestamp string is bound twice, once for "start <= ?" and once for "stop >=
        // ?", because each placeholder takes its own argument. The comparison is between strings,
        // so it only orders by time when start, stop and nowTs share one fixed-width format.
        val _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start <= ? AND stop >= ? ORDER BY start DESC LIMIT 1"
        val _statement = c0_2.a(4, _sql)
        var _argIndex = 1
        _statement.q(_argIndex, playlistId)
        _argIndex = 2
        _statement.i(_argIndex, channelId)
        _argIndex = 3
        _statement.i(_argIndex, nowTs)
        _argIndex = 4
        _statement.i(_argIndex, nowTs)
        val db = roomDb as AppDatabase_Impl
        db.b()
        val _cursor = h_2.n(db, _statement, false)
        try {
            val _cursorIndexOfId = a.a_2.r("id", _cursor)
            val _cursorIndexOfPlaylistId = a.a_2.r("playlistId", _cursor)
            val _cursorIndexOfSourceId = a.a_2.r("sourceId", _cursor)
            val _cursorIndexOfChannel = a.a_2.r("channel", _cursor)
            val _cursorIndexOfDisplayName = a.a_2.r("displayName", _cursor)
            val _cursorIndexOfTitle = a.a_2.r("title", _cursor)
            val _cursorIndexOfDesc = a.a_2.r("desc", _cursor)
            val _cursorIndexOfIcon = a.a_2.r("icon", _cursor)
            val _cursorIndexOfStart = a.a_2.r("start", _cursor)
            val _cursorIndexOfStop = a.a_2.r("stop", _cursor)
            val _cursorIndexOfIsEmpty = a.a_2.r("isEmpty", _cursor)
            val _cursorIndexOfDurationMinutes = a.a_2.r("durationMinutes", _cursor)
            val _cursorIndexOfStartPosition = a.a_2.r("startPosition", _cursor)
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
                _result.channelKey = _cursor.getString(_cursorIndexOfChannel)
                _result.channelName = _cursor.getString(_cursorIndexOfDisplayName)
                _result.title = _cursor.getString(_cursorIndexOfTitle)
                _result.description = _cursor.getString(_cursorIndexOfDesc)
                _result.imageUrl = _cursor.getString(_cursorIndexOfIcon)
                _result.startTime = _cursor.getString(_cursorIndexOfStart)
                _result.stopTime = _cursor.getString(_cursorIndexOfStop)
                val _tmpReminderSet: Boolean
                _tmpReminderSet = _cursor.getInt(_cursorIndexOfIsEmpty) != 0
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

}
