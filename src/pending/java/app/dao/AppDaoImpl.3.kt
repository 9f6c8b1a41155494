package app.dao

import android.os.Handler
import android.os.Message
import android.support.v4.media.session.h_2
import androidx.leanback.widget.k1_2
import androidx.viewpager2.widget.ViewPager2
import a.a_2
import actions.ActionCallback
import app.util.AppUtils
import app.util.PlayerOptionListener
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import events.EventCallback
import java.util.ArrayList
import q2.c0_2

class AppDaoImpl :
    PlayerOptionListener,
    EPGDao,
    EventCallback,
    ActionCallback,
    EpisodeProgressDao,
    FilmProgressDao,
    MovieFavoriteDao,
    PlaylistSyncMappingDao,
    RecordingDao,
    SerieFavoriteDao {
    @JvmField
    var primary: Any? = null

    @JvmField
    var current: Any? = null

    @JvmField
    var target: Any? = null

    @JvmField
    var secondary: Any? = null

    // Runs the pending work once, under the lock, then completes the signal.
    suspend fun runSuspend() {
        // Checked before taking the lock so an already completed signal costs no lock round trip.
        if ((secondary as md.s_2).G()) return
        val mutex = primary as ud.d_2
        mutex.e()
        try {
            // Checked again under the lock because another caller may have completed the signal
            // while this one waited; without it the work would run twice.
            if ((secondary as md.s_2).G()) return
            // Completion is signalled only after the work returns, so a waiter never sees the
            // signal before the work is done.
            awaitAndNotify()
            (secondary as md.s_2).J(Unit)
        } finally {
            // Released in finally so an exception or early return inside the guarded block never
            // leaves the lock held.
            mutex.g(null)
        }
    }

    override fun listForSerie(
        userId: Long,
        playlistId: Long,
    ): ArrayList<EpisodeProgressEntity> {
        // Only rows flagged dirty are returned, that is those still waiting to be synced for this
        // user and playlist.
        val _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND dirty = 1"
        val _statement = c0_2.a(2, _sql)
        var _argIndex = 1
        _statement.q(_argIndex, userId)
        _argIndex = 2
        _statement.q(_argIndex, playlistId)
        val __db = primary as AppDatabase_Impl
        // The database check runs before the query so the cursor is opened against a ready
        // database.
        __db.b()
        val _cursor = h_2.n(__db, _statement, false)
        try {
            val _cursorIndexOfUserId = a_2.r("userId", _cursor)
            val _cursorIndexOfPlaylistId = a_2.r("playlistId", _cursor)
            val _cursorIndexOfEpisodeId = a_2.r("episodeId", _cursor)
            val _cursorIndexOfProgress = a_2.r("progress", _cursor)
            val _cursorIndexOfDuration = a_2.r("duration", _cursor)
            val _cursorIndexOfIsWatched = a_2.r("isWatched", _cursor)
            val _cursorIndexOfLastWatchedDate = a_2.r("lastWatchedDate", _cursor)
            val _cursorIndexOfUpdatedAt = a_2.r("updatedAt", _cursor)
            val _cursorIndexOfIsDeleted = a_2.r("isDeleted", _cursor)
            val _cursorIndexOfDirty = a_2.r("dirty", _cursor)
            // The list is sized from the row count up front so it does not grow while filling.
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
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                // Booleans are stored as integers; any non-zero value reads as true.
                _tmpIsWatched = _tmp != 0
                val _tmpLastWatchedDate: java.util.Date?
                val _tmp_1: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _tmp_1 = null
                } else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfLastWatchedDate)
                }
                _tmpLastWatchedDate = AppUtils.toDate(_tmp_1)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                val _tmpIsDeleted: Boolean
                val _tmp_2: Int
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsDeleted)
                _tmpIsDeleted = _tmp_2 != 0
                val _tmpDirty: Boolean
                val _tmp_3: Int
                _tmp_3 = _cursor.getInt(_cursorIndexOfDirty)
                _tmpDirty = _tmp_3 != 0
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
            // The cursor is closed and the statement released even when reading a row throws.
            _cursor.close()
            _statement.release()
        }
    }

    fun schedule(record: h8.j) {
        val duration = record.b
        // -2 never times out; -1 uses the short delay, other non-positive values the long one
        if (duration == -2) return
        val delayMs =
            when {
                // Positive durations are used as the delay in milliseconds as given, for example
                // 4000 waits four seconds.
                duration > 0 -> duration
                duration == -1 -> 1500
                else -> 2750
            }
        val h = secondary as Handler
        // Any message already queued for this same record is dropped first, so scheduling it again
        // restarts its countdown and only one timeout is pending per record.
        h.removeCallbacksAndMessages(record)
        // The record is the message object, which lets the removal above find it by identity.
        h.sendMessageDelayed(Message.obtain(h, 0, record), delayMs.toLong())
    }

    override fun searchProgramsAll(
        userId: Long,
        playlistId: Long,
        groupIds: List<Long>,
        query: String,
        offset: Int,
        limit: Int,
    ): ArrayList<EPGEntity> {
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT e.* FROM epg e ")
        _stringBuilder.append("INNER JOIN chaines_tv c ON c.userId = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND c.playlistId = ")
        _stringBuilder.append("?")
        // Channels are matched to programmes ignoring case and surrounding spaces on both sides.
        _stringBuilder.append(" AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) ")
        _stringBuilder.append("WHERE e.playlistId = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND (e.title LIKE ")
        _stringBuilder.append("?")
        _stringBuilder.append(" OR e.`desc` LIKE ")
        _stringBuilder.append("?")
        _stringBuilder.append(") AND (c.groupId IS NULL OR c.groupId IN (")
        val _inputSize = groupIds.size
        // One placeholder is written per group id; an empty list gives IN (), so only channels
        // with no group match.
        k1_2.a(_inputSize, _stringBuilder)
        // Grouping by title and channel keeps one row per programme title on each channel; rows
        // come newest start first.
        _stringBuilder.append(")) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ")
        _stringBuilder.append("?")
        _stringBuilder.append(" OFFSET ")
        _stringBuilder.append("?")
        val _sql = _stringBuilder.toString()
        // Five fixed parameters, one per group id, plus limit and offset; for 3 group ids that is
        // 10 placeholders.
        val _argCount = 6 + _inputSize + 1
        val _statement = c0_2.a(_argCount, _sql)
        var _argIndex = 1
        // The first two parameters bind the channel join and the third filters the programme
        // playlist, so playlistId is bound twice.
        _statement.q(_argIndex, userId)
        _argIndex = 2
        _statement.q(_argIndex, playlistId)
        _argIndex = 3
        _statement.q(_argIndex, playlistId)
        _argIndex = 4
        // The query text is bound as given to both title and description LIKE, so any wildcards
        // must already be in it.
        _statement.i(_argIndex, query)
        _argIndex = 5
        _statement.i(_argIndex, query)
        _argIndex = 6
        // Group ids fill positions 6 through 5 plus their count, in list order.
        for (_item in groupIds) {
            if (_item == null) {
                _statement.z(_argIndex)
            } else {
                _statement.q(_argIndex, _item)
            }
            _argIndex++
        }
        // Limit sits right after the last group id and offset after it, matching LIMIT ? OFFSET ?
        // in the text.
        _argIndex = 6 + _inputSize
        _statement.q(_argIndex, limit.toLong())
        _argIndex = 6 + _inputSize + 1
        _statement.q(_argIndex, offset.toLong())
        val __db = primary as AppDatabase_Impl
        __db.b()
        val _cursor = h_2.n(__db, _statement, false)
        try {
            val _cursorIndexOfId = a_2.r("id", _cursor)
            val _cursorIndexOfPlaylistId = a_2.r("playlistId", _cursor)
            val _cursorIndexOfSourceId = a_2.r("sourceId", _cursor)
            val _cursorIndexOfChannel = a_2.r("channel", _cursor)
            val _cursorIndexOfDisplayName = a_2.r("displayName", _cursor)
            val _cursorIndexOfTitle = a_2.r("title", _cursor)
            val _cursorIndexOfDesc = a_2.r("desc", _cursor)
            val _cursorIndexOfIcon = a_2.r("icon", _cursor)
            val _cursorIndexOfStart = a_2.r("start", _cursor)
            val _cursorIndexOfStop = a_2.r("stop", _cursor)
            val _cursorIndexOfIsEmpty = a_2.r("isEmpty", _cursor)
            val _cursorIndexOfDurationMinutes = a_2.r("durationMinutes", _cursor)
            val _cursorIndexOfStartPosition = a_2.r("startPosition", _cursor)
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
                _item_1.stop = _tmpStop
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

    fun dispatchPending() {
        val pending = target as h8.j?
        if (pending != null) {
            // The waiting record becomes the current one and the waiting slot is cleared before
            // the handler is looked up, so a second call does not dispatch it again.
            current = pending
            target = null
            // The handler is held weakly; if it is already gone, the current record is cleared so
            // nothing is shown as active.
            val handler = pending.a.get() as h8.e_2?
            if (handler != null) {
                val mainHandler = h8.f_2.x
                // Posted to the main handler instead of called directly, so the handler work runs
                // on that handler's thread.
                mainHandler.sendMessage(mainHandler.obtainMessage(0, handler.a))
            } else {
                current = null
            }
        }
    }

    override fun listForPlaylist2(
        userId: Long,
        playlistId: Long,
    ): ArrayList<FilmEntity> {
        // Favourites flagged deleted are skipped and the newest added favourite comes first.
        val _sql = "SELECT f.* FROM films f " +
            "INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId " +
            "WHERE mf.userId = ? AND mf.playlistId = ? AND mf.isDeleted = 0 ORDER BY mf.addedDate DESC"
        val _statement = c0_2.a(2, _sql)
        var _argIndex = 1
        _statement.q(_argIndex, userId)
        _argIndex = 2
        _statement.q(_argIndex, playlistId)
        val __db = primary as AppDatabase_Impl
        __db.b()
        val _cursor = h_2.n(__db, _statement, false)
        try {
            val _cursorIndexOfId = a_2.r("id", _cursor)
            val _cursorIndexOfIdGroupe = a_2.r("idGroupe", _cursor)
            val _cursorIndexOfNom = a_2.r("nom", _cursor)
            val _cursorIndexOfUrlStream = a_2.r("urlStream", _cursor)
            val _cursorIndexOfLogoUrl = a_2.r("logoUrl", _cursor)
            val _cursorIndexOfDescription = a_2.r("description", _cursor)
            val _cursorIndexOfNote = a_2.r("note", _cursor)
            val _cursorIndexOfGroupe = a_2.r("groupe", _cursor)
            val _cursorIndexOfCategoryId = a_2.r("category_id", _cursor)
            val _cursorIndexOfType = a_2.r("type", _cursor)
            val _cursorIndexOfTvgId = a_2.r("tvgId", _cursor)
            val _cursorIndexOfQualite = a_2.r("qualite", _cursor)
            val _cursorIndexOfLangue = a_2.r("langue", _cursor)
            val _cursorIndexOfAnnee = a_2.r("annee", _cursor)
            val _cursorIndexOfBackdropUrl = a_2.r("backdropUrl", _cursor)
            val _cursorIndexOfRealisateur = a_2.r("realisateur", _cursor)
            val _cursorIndexOfActeurs = a_2.r("acteurs", _cursor)
            val _cursorIndexOfGenres = a_2.r("genres", _cursor)
            val _cursorIndexOfDuree = a_2.r("duree", _cursor)
            val _cursorIndexOfDateSortie = a_2.r("dateSortie", _cursor)
            val _cursorIndexOfTrailerUrl = a_2.r("trailerUrl", _cursor)
            val _cursorIndexOfDateAjout = a_2.r("dateAjout", _cursor)
            val _cursorIndexOfExtension = a_2.r("extension", _cursor)
            val _cursorIndexOfFilmProgress = a_2.r("film_progress", _cursor)
            val _cursorIndexOfFilmDuration = a_2.r("film_duration", _cursor)
            val _cursorIndexOfIsWatched = a_2.r("is_watched", _cursor)
            val _cursorIndexOfGroupOrder = a_2.r("group_order", _cursor)
            val _cursorIndexOfTmdbId = a_2.r("tmdb_id", _cursor)
            val _cursorIndexOfUserId = a_2.r("userId", _cursor)
            val _cursorIndexOfPlaylistId = a_2.r("playlistId", _cursor)
            val _cursorIndexOfGroupId = a_2.r("groupId", _cursor)
            val _result = ArrayList<FilmEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: FilmEntity
                val _tmpId: Int
                // Int and long columns are read without a null check, so a null there becomes 0.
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
                val _tmpDateAjout: Int
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout)
                val _tmpExtension: String?
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension)
                }
                val _tmpFilm_progress: Long
                _tmpFilm_progress = _cursor.getLong(_cursorIndexOfFilmProgress)
                val _tmpFilm_duration: Long
                _tmpFilm_duration = _cursor.getLong(_cursorIndexOfFilmDuration)
                val _tmpIs_watched: Boolean
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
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
                val _tmpGroupId: Long?
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _item = FilmEntity()
                _item.id = _tmpId
                _item.idGroupe = _tmpIdGroupe
                _item.nom = _tmpNom
                _item.urlStream = _tmpUrlStream
                _item.logoUrl = _tmpLogoUrl
                _item.description = _tmpDescription
                _item.note = _tmpNote
                // Group and tmdb id go through their setters rather than direct field writes.
                _item.setGroupTitle(_tmpGroupe)
                _item.category_id = _tmpCategory_id
                _item.type_code = _tmpType_code
                _item.tvgId = _tmpTvgId
                _item.qualite = _tmpQualite
                _item.langue = _tmpLangue
                _item.annee = _tmpAnnee
                _item.backdropUrl = _tmpBackdropUrl
                _item.realisateur = _tmpRealisateur
                _item.acteurs = _tmpActeurs
                _item.genres = _tmpGenres
                _item.duree = _tmpDuree
                _item.dateSortie = _tmpDateSortie
                _item.trailerUrl = _tmpTrailerUrl
                _item.dateAjout = _tmpDateAjout
                _item.extension = _tmpExtension
                _item.film_progress = _tmpFilm_progress
                _item.film_duration = _tmpFilm_duration
                _item.is_watched = _tmpIs_watched
                _item.group_order = _tmpGroup_order
                _item.setTmdbId(_tmpTmdb_id)
                _item.userId = _tmpUserId
                _item.playlistId = _tmpPlaylistId
                _item.groupId = _tmpGroupId
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    fun updateAccessibilityActions() {
        val host = target as ViewPager2
        // Each page action is removed before any is added, so actions from a previous page
        // position or orientation never linger.
        v0.t0_2.m(android.R.id.accessibilityActionPageLeft, host)
        v0.t0_2.i(0, host)
        v0.t0_2.m(android.R.id.accessibilityActionPageRight, host)
        v0.t0_2.i(0, host)
        v0.t0_2.m(android.R.id.accessibilityActionPageUp, host)
        v0.t0_2.i(0, host)
        v0.t0_2.m(android.R.id.accessibilityActionPageDown, host)
        v0.t0_2.i(0, host)
        // No adapter, no items or the flag below unset leaves the view with no page actions at
        // all.
        val adapter = host.adapter ?: return
        val itemCount = adapter.itemCount
        if (itemCount == 0) return
        if (!host.C) return
        val isHorizontal = host.orientation == ViewPager2.ORIENTATION_HORIZONTAL
        val actionModeStateListener = secondary as ha.q1_2
        val decorationActionModeHandler = primary as zb.m1_2
        if (isHorizontal) {
            // In right-to-left layouts the next page lies to the left
            val flipNext = host.r.I() == 1
            val rightActionId = if (flipNext) android.R.id.accessibilityActionPageLeft else android.R.id.accessibilityActionPageRight
            val leftActionId = if (flipNext) android.R.id.accessibilityActionPageRight else android.R.id.accessibilityActionPageLeft
            // The forward action is offered only when a later page exists; for 5 items, pages 0
            // through 3 get it and page 4 does not.
            if (host.d < itemCount - 1) {
                v0.t0_2.n(
                    host,
                    w0.d_2(rightActionId, null as String?),
                    decorationActionModeHandler,
                )
            }
            // The backward action is offered only when the current page is past the first one.
            if (host.d > 0) {
                v0.t0_2.n(
                    host,
                    w0.d_2(leftActionId, null as String?),
                    actionModeStateListener,
                )
            }
        } else {
            // Vertical paging uses down for the next page and up for the previous one, with no
            // direction swap.
            if (host.d < itemCount - 1) {
                v0.t0_2.n(
                    host,
                    w0.d_2(android.R.id.accessibilityActionPageDown, null as String?),
                    decorationActionModeHandler,
                )
            }
            if (host.d > 0) {
                v0.t0_2.n(
                    host,
                    w0.d_2(android.R.id.accessibilityActionPageUp, null as String?),
                    actionModeStateListener,
                )
            }
        }
    }

    override fun findByChannelIds(
        playlistId: Long,
        now: String,
        channelIds: List<String>,
    ): ArrayList<EPGEntity> {
        // Returns the programmes airing at the given time on the listed channels of one playlist.
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM epg ")
        _stringBuilder.append("WHERE playlistId = ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND channel IN (")
        val _inputSize = channelIds.size
        // One placeholder per channel id; an empty list gives IN () and so no rows.
        k1_2.a(_inputSize, _stringBuilder)
        _stringBuilder.append(") AND start <= ")
        _stringBuilder.append("?")
        _stringBuilder.append(" AND stop > ")
        _stringBuilder.append("?")
        _stringBuilder.append(" ")
        // At most 50 rows are returned, whatever the number of channel ids.
        _stringBuilder.append("LIMIT 50")
        val _sql = _stringBuilder.toString()
        // One playlist parameter, one per channel id and two for the time; for 4 ids that is 7.
        val _argCount = 3 + _inputSize
        val _statement = c0_2.a(_argCount, _sql)
        var _argIndex = 1
        _statement.q(_argIndex, playlistId)
        _argIndex = 2
        for (_item in channelIds) {
            _statement.i(_argIndex, _item)
            _argIndex++
        }
        // The same time value is bound twice, so a programme matches only when it starts at or
        // before it and stops after it.
        _argIndex = 2 + _inputSize
        _statement.i(_argIndex, now)
        _argIndex = 2 + _inputSize + 1
        _statement.i(_argIndex, now)
        val __db = primary as AppDatabase_Impl
        __db.b()
        val _cursor = h_2.n(__db, _statement, false)
        try {
            val _cursorIndexOfId = a_2.r("id", _cursor)
            val _cursorIndexOfPlaylistId = a_2.r("playlistId", _cursor)
            val _cursorIndexOfSourceId = a_2.r("sourceId", _cursor)
            val _cursorIndexOfChannel = a_2.r("channel", _cursor)
            val _cursorIndexOfDisplayName = a_2.r("displayName", _cursor)
            val _cursorIndexOfTitle = a_2.r("title", _cursor)
            val _cursorIndexOfDesc = a_2.r("desc", _cursor)
            val _cursorIndexOfIcon = a_2.r("icon", _cursor)
            val _cursorIndexOfStart = a_2.r("start", _cursor)
            val _cursorIndexOfStop = a_2.r("stop", _cursor)
            val _cursorIndexOfIsEmpty = a_2.r("isEmpty", _cursor)
            val _cursorIndexOfDurationMinutes = a_2.r("durationMinutes", _cursor)
            val _cursorIndexOfStartPosition = a_2.r("startPosition", _cursor)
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
                _item_1.stop = _tmpStop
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
}
