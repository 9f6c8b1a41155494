package app.dao

import android.database.Cursor
import actions.ActionModeCallback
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
import cursors.ColumnIndex
import live.LiveDataHolder
import queries.ThreeKeyStatement
import queries.TwoKeyStatement
import reactive.ReactiveSource
import statements.CompiledStatement
import storage.BoundQuery
import storage.ObservableQuery
import storage.SqlDatabase
import app.epg.QueryCallable
import upsert.EntityUpserter
import app.util.AppUtils
import app.util.PlayerOptionListener

public class AppDaoImpl(
  // Selects the branch taken by methods that several DAOs share.
  @JvmField public val kind: Int,
) : PlayerOptionListener, EPGDao, ReactiveSource, ActionModeCallback, EpisodeProgressDao,
    FilmProgressDao, MovieFavoriteDao, PlaylistSyncMappingDao, RecordingDao, SerieFavoriteDao {
  /**
   * Must hold the database before any method runs. Every method casts it, and a null or other type
   * throws there.
   */
  @JvmField public var database: Any? = null
  /**
   * Statement holder shared by removeFavorite and deleteForSerie. Its type must match the cast in
   * the method that uses it.
   */
  @JvmField public var sharedStatement: Any? = null
  /**
   * Used only by upsertProgress, which casts it to EntityUpserter.
   */
  @JvmField public var upsertAdapter: Any? = null
  @JvmField public var extra: Any? = null

  /**
   * Returns null when no row has this id. Column indices are looked up by name, so the mapping
   * survives column reordering in `SELECT *`.
   */
  public override fun findById2(id: Long): EPGEntity? {
    val query: BoundQuery = BoundQuery.obtain(1, "SELECT * FROM epg WHERE id = ? LIMIT 1")
    query.bindLong(1, id)
    val db: SqlDatabase = database as AppDatabase_Impl
    // Checked before any query runs, so a call from a disallowed thread fails before touching the
    // database.
    db.checkThread()
    val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
    val entity: EPGEntity?
    try {
      val _columnIndexOfId: Int = ColumnIndex.find("id", cursor)
      val _columnIndexOfDbId: Int = ColumnIndex.find("playlistId", cursor)
      val _columnIndexOfServerId: Int = ColumnIndex.find("sourceId", cursor)
      val _columnIndexOfChannelKey: Int = ColumnIndex.find("channel", cursor)
      val _columnIndexOfChannelName: Int = ColumnIndex.find("displayName", cursor)
      val _columnIndexOfTitle: Int = ColumnIndex.find("title", cursor)
      val _columnIndexOfDescription: Int = ColumnIndex.find("desc", cursor)
      val _columnIndexOfImageUrl: Int = ColumnIndex.find("icon", cursor)
      val _columnIndexOfStartTime: Int = ColumnIndex.find("start", cursor)
      val _columnIndexOfStopTime: Int = ColumnIndex.find("stop", cursor)
      // The entity fields are filled from columns whose names differ from theirs: isEmpty feeds
      // reminderSet, durationMinutes feeds channelNumber, and startPosition feeds progressPercent.
      // Keep these pairs together if the schema changes.
      val _columnIndexOfReminderSet: Int = ColumnIndex.find("isEmpty", cursor)
      val _columnIndexOfChannelNumber: Int = ColumnIndex.find("durationMinutes", cursor)
      val _columnIndexOfProgressPercent: Int = ColumnIndex.find("startPosition", cursor)
      if (cursor.moveToFirst()) {
        entity = EPGEntity()
        entity.rowId = cursor.getLong(_columnIndexOfId)
        // playlistId and sourceId may be NULL. They are checked first, because getLong on a NULL
        // cell yields 0 instead of null.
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
      } else {
        entity = null
      }
    } finally {
      // Closing and releasing run even if mapping throws, so the pooled query and the cursor are
      // never leaked.
      cursor.close()
      query.release()
    }
    return entity
  }

  public override fun findByChannelAndTimes(
    dbId: Long,
    channelKey: String,
    nowIso: String,
  ): EPGEntity? {
    // start and stop are compared as strings, so nowIso must use the same fixed-width format as
    // the stored values, or the ordering breaks. The row must satisfy start <= now < stop. When
    // slots overlap, the one that started last wins.
    val query: BoundQuery = BoundQuery.obtain(4,
        "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start <= ? AND stop > ? ORDER BY start DESC LIMIT 1")
    query.bindLong(1, dbId)
    query.bindString(2, channelKey)
    // The same instant fills both bounds, once for start and once for stop.
    query.bindString(3, nowIso)
    query.bindString(4, nowIso)
    val db: SqlDatabase = database as AppDatabase_Impl
    db.checkThread()
    val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
    val entity: EPGEntity?
    try {
      val _columnIndexOfId: Int = ColumnIndex.find("id", cursor)
      val _columnIndexOfDbId: Int = ColumnIndex.find("playlistId", cursor)
      val _columnIndexOfServerId: Int = ColumnIndex.find("sourceId", cursor)
      val _columnIndexOfChannelKey: Int = ColumnIndex.find("channel", cursor)
      val _columnIndexOfChannelName: Int = ColumnIndex.find("displayName", cursor)
      val _columnIndexOfTitle: Int = ColumnIndex.find("title", cursor)
      val _columnIndexOfDescription: Int = ColumnIndex.find("desc", cursor)
      val _columnIndexOfImageUrl: Int = ColumnIndex.find("icon", cursor)
      val _columnIndexOfStartTime: Int = ColumnIndex.find("start", cursor)
      val _columnIndexOfStopTime: Int = ColumnIndex.find("stop", cursor)
      val _columnIndexOfReminderSet: Int = ColumnIndex.find("isEmpty", cursor)
      val _columnIndexOfChannelNumber: Int = ColumnIndex.find("durationMinutes", cursor)
      val _columnIndexOfProgressPercent: Int = ColumnIndex.find("startPosition", cursor)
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

  public override fun findWindowPage(
    startMs: Int,
    endMs: Int,
    dbId: Long,
    search: String,
  ): ArrayList<EPGEntity> {
    // GROUP BY title and channel folds repeated airings of one programme on one channel into a
    // single row. The other columns of that row come from whichever grouped row SQLite picks, so
    // startTime is not guaranteed to be the latest airing.
    val query: BoundQuery = BoundQuery.obtain(5,
        "SELECT e.* FROM epg e WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?")
    query.bindLong(1, dbId)
    // The search text is bound unchanged into both LIKE clauses, so the caller must add any '%'
    // wildcards. Without them, LIKE matches only whole-text equality, ignoring ASCII case.
    query.bindString(2, search)
    query.bindString(3, search)
    // The names are crossed: endMs fills LIMIT and startMs fills OFFSET. With startMs = 40 and
    // endMs = 20, rows 41 through 60 of the ordered result come back. Callers pass a row offset
    // and a page size here, not times.
    query.bindLong(4, endMs.toLong())
    query.bindLong(5, startMs.toLong())
    val db: SqlDatabase = database as AppDatabase_Impl
    db.checkThread()
    val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
    val list: ArrayList<EPGEntity>
    try {
      val _columnIndexOfId: Int = ColumnIndex.find("id", cursor)
      val _columnIndexOfDbId: Int = ColumnIndex.find("playlistId", cursor)
      val _columnIndexOfServerId: Int = ColumnIndex.find("sourceId", cursor)
      val _columnIndexOfChannelKey: Int = ColumnIndex.find("channel", cursor)
      val _columnIndexOfChannelName: Int = ColumnIndex.find("displayName", cursor)
      val _columnIndexOfTitle: Int = ColumnIndex.find("title", cursor)
      val _columnIndexOfDescription: Int = ColumnIndex.find("desc", cursor)
      val _columnIndexOfImageUrl: Int = ColumnIndex.find("icon", cursor)
      val _columnIndexOfStartTime: Int = ColumnIndex.find("start", cursor)
      val _columnIndexOfStopTime: Int = ColumnIndex.find("stop", cursor)
      val _columnIndexOfReminderSet: Int = ColumnIndex.find("isEmpty", cursor)
      val _columnIndexOfChannelNumber: Int = ColumnIndex.find("durationMinutes", cursor)
      val _columnIndexOfProgressPercent: Int = ColumnIndex.find("startPosition", cursor)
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

  public override fun findWindowPageByTitle(
    startMs: Int,
    endMs: Int,
    dbId: Long,
    search: String,
  ): ArrayList<EPGEntity> {
    // Despite the method name, only the `desc` column is matched here, never title.
    val query: BoundQuery = BoundQuery.obtain(4,
        "SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.`desc` LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?")
    query.bindLong(1, dbId)
    query.bindString(2, search)
    // As in findWindowPage, endMs is the LIMIT and startMs is the OFFSET.
    query.bindLong(3, endMs.toLong())
    query.bindLong(4, startMs.toLong())
    val db: SqlDatabase = database as AppDatabase_Impl
    db.checkThread()
    val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
    val list: ArrayList<EPGEntity>
    try {
      val _columnIndexOfId: Int = ColumnIndex.find("id", cursor)
      val _columnIndexOfDbId: Int = ColumnIndex.find("playlistId", cursor)
      val _columnIndexOfServerId: Int = ColumnIndex.find("sourceId", cursor)
      val _columnIndexOfChannelKey: Int = ColumnIndex.find("channel", cursor)
      val _columnIndexOfChannelName: Int = ColumnIndex.find("displayName", cursor)
      val _columnIndexOfTitle: Int = ColumnIndex.find("title", cursor)
      val _columnIndexOfDescription: Int = ColumnIndex.find("desc", cursor)
      val _columnIndexOfImageUrl: Int = ColumnIndex.find("icon", cursor)
      val _columnIndexOfStartTime: Int = ColumnIndex.find("start", cursor)
      val _columnIndexOfStopTime: Int = ColumnIndex.find("stop", cursor)
      val _columnIndexOfReminderSet: Int = ColumnIndex.find("isEmpty", cursor)
      val _columnIndexOfChannelNumber: Int = ColumnIndex.find("durationMinutes", cursor)
      val _columnIndexOfProgressPercent: Int = ColumnIndex.find("startPosition", cursor)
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

  public override fun removeFavorite(
    movieId: Int,
    userId: Long,
    playlistId: Long,
  ) {
    // Both branches run whatever statement sharedStatement holds, so the table touched depends on
    // how this instance was built, not on kind. The binding order userId, playlistId, movieId must
    // match that statement's placeholders.
    when (kind) {
      26 -> {
        val db: SqlDatabase = database as AppDatabase_Impl
        db.checkThread()
        val statementHolder: com.google.crypto.tink.internal.h_2 = sharedStatement as ThreeKeyStatement
        val stmt: CompiledStatement = statementHolder.a()
        stmt.bindLong(1, userId)
        stmt.bindLong(2, playlistId)
        stmt.bindLong(3, movieId.toLong())
        try {
          // The transaction sits inside the outer try, so the statement is handed back to its
          // holder even when begin, execute or commit throws.
          db.beginTransaction()
          try {
            stmt.execute()
            db.markSuccessful()
          } finally {
            db.endTransaction()
          }
        } finally {
          // Returns the compiled statement for reuse. Skipping this call would leave the shared
          // statement checked out.
          statementHolder.l(stmt)
        }
        return
      }
      else -> {
        val db: SqlDatabase = database as AppDatabase_Impl
        db.checkThread()
        val statementHolder: com.google.crypto.tink.internal.h_2 = sharedStatement as ThreeKeyStatement
        val stmt: CompiledStatement = statementHolder.a()
        stmt.bindLong(1, userId)
        stmt.bindLong(2, playlistId)
        stmt.bindLong(3, movieId.toLong())
        try {
          db.beginTransaction()
          try {
            stmt.execute()
            db.markSuccessful()
          } finally {
            db.endTransaction()
          }
        } finally {
          statementHolder.l(stmt)
        }
        return
      }
    }
  }

  public override fun findSummary(
    startIso: String,
    endIso: String,
    dbId: Long,
    groupId: Long,
  ): LiveDataHolder {
    // The time range is half-open: programmes starting exactly at endIso are excluded, and those
    // starting at startIso are included. Only channels in groupId count, matched through tvgId.
    val query: BoundQuery = BoundQuery.obtain(4,
        "SELECT COUNT(*) FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? AND epg.start >= ? AND epg.start < ?")
    query.bindLong(1, dbId)
    query.bindLong(2, groupId)
    query.bindString(3, startIso)
    query.bindString(4, endIso)
    // Both joined tables are watched, so the count is recomputed when either epg or chaines_tv
    // changes.
    val tables: Array<String> = arrayOf("epg", "chaines_tv")
    val callable = QueryCallable(this, query, 0)
    // Nothing runs here. The query executes when the returned holder is observed.
    val observable = ObservableQuery(database as AppDatabase_Impl, tables, callable, null)
    return LiveDataHolder(observable)
  }

  public override fun isFavorite(
    movieId: Int,
    userId: Long,
    playlistId: Long,
  ): Boolean {
    // kind 26 checks movie_favorites; every other kind checks serie_favorites, binding movieId as
    // the serie id.
    when (kind) {
      26 -> {
        val query: BoundQuery = BoundQuery.obtain(3,
            "SELECT COUNT(*) > 0 FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? AND isDeleted = 0")
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, movieId.toLong())
        val db: SqlDatabase = database as AppDatabase_Impl
        db.checkThread()
        val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
        try {
          // COUNT always yields one row, and the moveToFirst fallback returns false when the
          // cursor is empty anyway.
          return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
          cursor.close()
          query.release()
        }
      }
      else -> {
        val query: BoundQuery = BoundQuery.obtain(3,
            "SELECT COUNT(*) > 0 FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? AND isDeleted = 0")
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, movieId.toLong())
        val db: SqlDatabase = database as AppDatabase_Impl
        db.checkThread()
        val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
        try {
          return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
          cursor.close()
          query.release()
        }
      }
    }
  }

  public override fun upsertProgress(progress: FilmProgressEntity) {
    val db: SqlDatabase = database as AppDatabase_Impl
    db.checkThread()
    // The upsert runs inside its own transaction, so a failed insert-or-update leaves no partial
    // change.
    db.beginTransaction()
    try {
      (upsertAdapter as EntityUpserter).upsert(progress)
      db.markSuccessful()
    } finally {
      db.endTransaction()
    }
  }

  public override fun deleteForSerie(playlistId: Long, serieId: Long) {
    // Both branches are identical, and the effect depends only on the statement in
    // sharedStatement. Binding is playlistId first, then serieId.
    when (kind) {
      24 -> {
        val db: SqlDatabase = database as AppDatabase_Impl
        db.checkThread()
        val statementHolder: com.google.crypto.tink.internal.h_2 = sharedStatement as TwoKeyStatement
        val stmt: CompiledStatement = statementHolder.a()
        stmt.bindLong(1, playlistId)
        stmt.bindLong(2, serieId)
        try {
          db.beginTransaction()
          try {
            stmt.execute()
            db.markSuccessful()
          } finally {
            db.endTransaction()
          }
        } finally {
          statementHolder.l(stmt)
        }
        return
      }
      else -> {
        val db: SqlDatabase = database as AppDatabase_Impl
        db.checkThread()
        val statementHolder: com.google.crypto.tink.internal.h_2 = sharedStatement as TwoKeyStatement
        val stmt: CompiledStatement = statementHolder.a()
        stmt.bindLong(1, playlistId)
        stmt.bindLong(2, serieId)
        try {
          db.beginTransaction()
          try {
            stmt.execute()
            db.markSuccessful()
          } finally {
            db.endTransaction()
          }
        } finally {
          statementHolder.l(stmt)
        }
        return
      }
    }
  }

  public override fun findProgress(
    userId: Long,
    playlistId: Long,
    serieId: String,
  ): EpisodeProgressEntity? {
    // Picks the most recently watched episode of the series that has started, is unwatched and is
    // not deleted. It returns null when none qualifies. serieId is compared as text against
    // episodes.serie_id.
    val query: BoundQuery = BoundQuery.obtain(3,
        "SELECT ep.* FROM episode_progress ep INNER JOIN episodes e ON ep.episodeId = e.id WHERE ep.userId = ? AND ep.playlistId = ? AND e.serie_id = ? AND ep.progress > 0 AND ep.isWatched = 0 AND ep.isDeleted = 0 ORDER BY ep.lastWatchedDate DESC LIMIT 1")
    query.bindLong(1, userId)
    query.bindLong(2, playlistId)
    query.bindString(3, serieId)
    val db: SqlDatabase = database as AppDatabase_Impl
    db.checkThread()
    val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
    val entity: EpisodeProgressEntity?
    try {
      val _columnIndexOfUserId: Int = ColumnIndex.find("userId", cursor)
      val _columnIndexOfPlaylistId: Int = ColumnIndex.find("playlistId", cursor)
      val _columnIndexOfEpisodeId: Int = ColumnIndex.find("episodeId", cursor)
      val _columnIndexOfProgress: Int = ColumnIndex.find("progress", cursor)
      val _columnIndexOfDuration: Int = ColumnIndex.find("duration", cursor)
      val _columnIndexOfIsWatched: Int = ColumnIndex.find("isWatched", cursor)
      val _columnIndexOfLastWatchedDate: Int = ColumnIndex.find("lastWatchedDate", cursor)
      val _columnIndexOfUpdatedAt: Int = ColumnIndex.find("updatedAt", cursor)
      val _columnIndexOfIsDeleted: Int = ColumnIndex.find("isDeleted", cursor)
      val _columnIndexOfDirty: Int = ColumnIndex.find("dirty", cursor)
      if (cursor.moveToFirst()) {
        entity = EpisodeProgressEntity()
        entity.userId = cursor.getLong(_columnIndexOfUserId)
        entity.playlistId = cursor.getLong(_columnIndexOfPlaylistId)
        entity.episodeId = cursor.getString(_columnIndexOfEpisodeId)
        entity.progress = cursor.getLong(_columnIndexOfProgress)
        entity.duration = cursor.getLong(_columnIndexOfDuration)
        entity.isWatched = cursor.getInt(_columnIndexOfIsWatched) != 0
        // A NULL lastWatchedDate is passed to AppUtils.toDate as null, not as 0.
        entity.lastWatchedDate =
            AppUtils.toDate(if (!cursor.isNull(_columnIndexOfLastWatchedDate)) cursor.getLong(_columnIndexOfLastWatchedDate) else null)
        entity.updatedAt = cursor.getLong(_columnIndexOfUpdatedAt)
        entity.isDeleted = cursor.getInt(_columnIndexOfIsDeleted) != 0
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

  public override fun listByUser(userId: Long, playlistId: Long): ArrayList<*> {
    // kind 26 reads movie_favorites and returns MovieFavoriteEntity items; every other kind reads
    // serie_favorites and returns SerieFavoriteEntity items. Hence the untyped list.
    when (kind) {
      26 -> {
        val query: BoundQuery = BoundQuery.obtain(2,
            "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1")
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: SqlDatabase = database as AppDatabase_Impl
        db.checkThread()
        val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
        val list: ArrayList<MovieFavoriteEntity>
        try {
          val _columnIndexOfUserId: Int = ColumnIndex.find("userId", cursor)
          val _columnIndexOfPlaylistId: Int = ColumnIndex.find("playlistId", cursor)
          val _columnIndexOfMovieId: Int = ColumnIndex.find("movieId", cursor)
          val _columnIndexOfAddedDate: Int = ColumnIndex.find("addedDate", cursor)
          val _columnIndexOfUpdatedAt: Int = ColumnIndex.find("updatedAt", cursor)
          val _columnIndexOfIsDeleted: Int = ColumnIndex.find("isDeleted", cursor)
          val _columnIndexOfDirty: Int = ColumnIndex.find("dirty", cursor)
          // Sized from the cursor count to avoid regrowth. An empty result gives an empty list,
          // never null.
          list = ArrayList(cursor.count)
          while (cursor.moveToNext()) {
            val entity = MovieFavoriteEntity()
            entity.userId = cursor.getLong(_columnIndexOfUserId)
            entity.playlistId = cursor.getLong(_columnIndexOfPlaylistId)
            entity.movieId = cursor.getInt(_columnIndexOfMovieId)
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
        val query: BoundQuery = BoundQuery.obtain(2,
            "SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1")
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val db: SqlDatabase = database as AppDatabase_Impl
        db.checkThread()
        val cursor: Cursor = android.support.v4.media.session.h_2.n(db, query, false)
        val list: ArrayList<SerieFavoriteEntity>
        try {
          val _columnIndexOfUserId: Int = ColumnIndex.find("userId", cursor)
          val _columnIndexOfPlaylistId: Int = ColumnIndex.find("playlistId", cursor)
          val _columnIndexOfSerieId: Int = ColumnIndex.find("serieId", cursor)
          val _columnIndexOfAddedDate: Int = ColumnIndex.find("addedDate", cursor)
          val _columnIndexOfUpdatedAt: Int = ColumnIndex.find("updatedAt", cursor)
          val _columnIndexOfIsDeleted: Int = ColumnIndex.find("isDeleted", cursor)
          val _columnIndexOfDirty: Int = ColumnIndex.find("dirty", cursor)
          list = ArrayList(cursor.count)
          while (cursor.moveToNext()) {
            val entity = SerieFavoriteEntity()
            entity.userId = cursor.getLong(_columnIndexOfUserId)
            entity.playlistId = cursor.getLong(_columnIndexOfPlaylistId)
            entity.serieId = cursor.getInt(_columnIndexOfSerieId)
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

}
