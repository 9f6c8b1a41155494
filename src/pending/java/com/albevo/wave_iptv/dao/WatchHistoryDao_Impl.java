/*
 * Stores and reads per-user, per-playlist watch-history rows in the watch_history table through a
 * RoomDatabase. Writes go through one insertion adapter or one of six reusable delete statements;
 * each statement is acquired, bound, run inside a transaction and released in a finally block.
 * Reads acquire a pooled RoomSQLiteQuery, map cursor rows to WatchHistoryEntity, then close the
 * cursor and release the query. watchedAt crosses the boundary through Converters: it is a Date on
 * the entity and a long in the table, so cutoffs and ordering work on that stored long.
 */
package com.albevo.wave_iptv.dao;

import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;


import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;


@SuppressWarnings({"unchecked", "deprecation"})
public final class WatchHistoryDao_Impl implements WatchHistoryDao {
  // Database shared by every method here; each method runs its own transaction on it, and the
  // delete statements are compiled against it.
  private final RoomDatabase __db;

  // Reusable insert helper; its bind method fills all nine columns from one entity per call.
  private final EntityInsertionAdapter<WatchHistoryEntity> __insertionAdapterOfWatchHistoryEntity;

  // Each SharedSQLiteStatement compiles its SQL once and hands out the same statement on acquire,
  // so every caller must release it after use.
  private final SharedSQLiteStatement __preparedStmtOfCleanupOldHistory;

  private final SharedSQLiteStatement __preparedStmtOfClearHistoryForUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHistoryEntry;

  private final SharedSQLiteStatement __preparedStmtOfCleanupOrphanedMovieHistory;

  private final SharedSQLiteStatement __preparedStmtOfCleanupOrphanedSeriesHistory;

  private final SharedSQLiteStatement __preparedStmtOfCleanupOrphanedChannelHistory;

  public WatchHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWatchHistoryEntity = new EntityInsertionAdapter<WatchHistoryEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // A zero id is bound as NULL through nullif, so the row is written without a caller-chosen
        // key of 0. OR REPLACE makes a row that conflicts on a unique key overwrite the existing
        // one instead of failing.
        return "INSERT OR REPLACE INTO `watch_history` (`id`,`userId`,`playlistId`,`contentType`,`contentId`,`watchedAt`,`durationWatched`,`totalDuration`,`isFinished`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final WatchHistoryEntity entity) {
        // Placeholders are 1-based and follow the column list in createQuery, so a column added or
        // reordered there must be rebound here in the same order.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
        // contentType and contentId may be null on the entity, so they are bound as SQL NULL
        // rather than passed to bindString.
        if (entity.contentType == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.contentType);
        }
        if (entity.contentId == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.contentId);
        }
        // The Date goes through the same converter that the reads reverse with fromTimestamp; a
        // null result is stored as NULL.
        final Long _tmp = Converters.dateToTimestamp(entity.watchedAt);
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp);
        }
        statement.bindLong(7, entity.durationWatched);
        statement.bindLong(8, entity.totalDuration);
        // SQLite has no boolean type, so isFinished is stored as 1 or 0, and the reads treat any
        // nonzero value as true.
        final int _tmp_1 = entity.isFinished ? 1 : 0;
        statement.bindLong(9, _tmp_1);
      }
    };
    this.__preparedStmtOfCleanupOldHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // watchedAt is stored by Converters.dateToTimestamp as a long, so the cutoff is bound as a
        // value produced by the same converter and compared numerically.
        final String _query = "DELETE FROM watch_history WHERE watchedAt < ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearHistoryForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes every row for the user across all playlists, because only userId is matched.
        final String _query = "DELETE FROM watch_history WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHistoryEntry = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on all four keys, so every row for that content is deleted, not only the latest
        // one.
        final String _query = "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanupOrphanedMovieHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // contentId is text, so film ids are cast to text before comparison. For example,
        // contentId "42" survives while films holds id 42 for the same user and playlist, and is
        // deleted once that film is gone; "042" would never match. A row with a NULL contentId is
        // never deleted, because NOT IN on NULL yields NULL.
        final String _query = "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'MOVIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM films WHERE userId = ? AND playlistId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfCleanupOrphanedSeriesHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same orphan rule as the movie query, applied to rows typed 'SERIE' against the series
        // table.
        final String _query = "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM series WHERE userId = ? AND playlistId = ?)";
        return _query;
      }
    };
    this.__preparedStmtOfCleanupOrphanedChannelHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Same orphan rule again, applied to rows typed 'LIVE' against the chaines_tv table.
        final String _query = "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM chaines_tv WHERE userId = ? AND playlistId = ?)";
        return _query;
      }
    };
  }

  @Override
  public int cleanupAllOrphanedHistory(final long userId, final long playlistId) {
    __db.beginTransaction();
    try {
      // Runs the interface's default cleanup inside one transaction, so every write it makes
      // commits or rolls back together. It also returns that method's count unchanged.
      final int _result = WatchHistoryDao.super.cleanupAllOrphanedHistory(userId, playlistId);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final WatchHistoryEntity entry) {
    // Room rejects this blocking call if the thread already holds a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its own statement, binds the entity through bind above and runs the
      // insert.
      __insertionAdapterOfWatchHistoryEntity.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int cleanupOldHistory(final int daysToKeep) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the try, so the release in the outer finally pairs with
    // this acquire.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupOldHistory.acquire();
    int _argIndex = 1;
    // The cutoff is now minus daysToKeep days, converted the same way watchedAt is stored.
    final Long _cutoff = Converters.dateToTimestamp(new Date(System.currentTimeMillis() - daysToKeep * 86400000L));
    // daysToKeep is multiplied by a long constant, so the product is computed in long. With 30
    // days that gives 2,592,000,000 ms, which is more than an int can hold.
    _stmt.bindLong(_argIndex, _cutoff);
    try {
      __db.beginTransaction();
      try {
        // The result is the number of deleted rows; rows with a NULL watchedAt are kept, because
        // NULL < cutoff is not true.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Returning the statement lets the next call reuse it, even when the delete threw.
      __preparedStmtOfCleanupOldHistory.release(_stmt);
    }
  }

  @Override
  public void clearHistoryForUser(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearHistoryForUser.acquire();
    int _argIndex = 1;
    // One placeholder, so a single bind at index 1 fills the query.
    _stmt.bindLong(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearHistoryForUser.release(_stmt);
    }
  }

  @Override
  public void deleteHistoryEntry(final long userId, final long playlistId,
      @NonNull final String contentType, @NonNull final String contentId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHistoryEntry.acquire();
    int _argIndex = 1;
    // The four binds follow the WHERE clause order: userId, playlistId, contentType, contentId.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, contentType);
    _argIndex = 4;
    _stmt.bindString(_argIndex, contentId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteHistoryEntry.release(_stmt);
    }
  }

  @Override
  public int cleanupOrphanedMovieHistory(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupOrphanedMovieHistory.acquire();
    int _argIndex = 1;
    // userId and playlistId are each bound twice, once for the outer filter at positions 1 and 2
    // and once for the subquery at positions 3 and 4. Both pairs must carry the same values, or
    // history would be checked against another user's films.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        // Returns how many orphaned rows were removed; 0 when none match.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfCleanupOrphanedMovieHistory.release(_stmt);
    }
  }

  @Override
  public int cleanupOrphanedSeriesHistory(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    // Bound the same way as the movie cleanup: outer pair first, then the subquery pair.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupOrphanedSeriesHistory.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfCleanupOrphanedSeriesHistory.release(_stmt);
    }
  }

  @Override
  public int cleanupOrphanedChannelHistory(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    // Bound the same way as the movie cleanup, with the channel query.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupOrphanedChannelHistory.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfCleanupOrphanedChannelHistory.release(_stmt);
    }
  }

  @Override
  public List<WatchHistoryEntity> getHistoryForUser(final long userId, final long playlistId,
      final int limit) {
    // Newest first. In SQLite a negative LIMIT means no upper bound, and NULL watchedAt values
    // sort last under DESC.
    final String _sql = "SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? ORDER BY watchedAt DESC LIMIT ?";
    // The query comes from a shared pool sized for three arguments and must be released after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(3, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and the query run before the try, so the finally below only covers
    // the cursor work.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop, so SELECT * still maps
      // correctly if the table's column order changes; a missing column throws here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "watchedAt");
      final int _cursorIndexOfDurationWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "durationWatched");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
      final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "isFinished");
      // The list is presized to the row count; an empty result gives an empty list, never null.
      final List<WatchHistoryEntity> _result = new ArrayList<WatchHistoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final WatchHistoryEntity _item;
        _item = new WatchHistoryEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _item.contentType = null;
        } else {
          _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        }
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _item.contentId = null;
        } else {
          _item.contentId = _cursor.getString(_cursorIndexOfContentId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfWatchedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfWatchedAt);
        }
        // A NULL timestamp is passed on to Converters as null rather than read as 0.
        _item.watchedAt = Converters.fromTimestamp(_tmp);
        _item.durationWatched = _cursor.getLong(_cursorIndexOfDurationWatched);
        _item.totalDuration = _cursor.getLong(_cursorIndexOfTotalDuration);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
        // Any nonzero stored value maps to true, matching the 1 or 0 written on insert.
        _item.isFinished = _tmp_1 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, on success or on a mapping
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WatchHistoryEntity getLastEntryForContent(final long userId, final long playlistId,
      @NonNull final String contentType, @NonNull final String contentId) {
    // LIMIT 1 after DESC keeps only the most recent entry when several rows share the same content
    // keys.
    final String _sql = "SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ? ORDER BY watchedAt DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(4, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, contentType);
    _argIndex = 4;
    _statement.bindString(_argIndex, contentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfWatchedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "watchedAt");
      final int _cursorIndexOfDurationWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "durationWatched");
      final int _cursorIndexOfTotalDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDuration");
      final int _cursorIndexOfIsFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "isFinished");
      final WatchHistoryEntity _result;
      // Only the first row is read; when nothing matches, the method returns null instead of an
      // entity.
      if (_cursor.moveToFirst()) {
        _result = new WatchHistoryEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _result.contentType = null;
        } else {
          _result.contentType = _cursor.getString(_cursorIndexOfContentType);
        }
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _result.contentId = null;
        } else {
          _result.contentId = _cursor.getString(_cursorIndexOfContentId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfWatchedAt)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfWatchedAt);
        }
        _result.watchedAt = Converters.fromTimestamp(_tmp);
        _result.durationWatched = _cursor.getLong(_cursorIndexOfDurationWatched);
        _result.totalDuration = _cursor.getLong(_cursorIndexOfTotalDuration);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFinished);
        _result.isFinished = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isInHistory(final long userId, final long playlistId,
      @NonNull final String contentType, @NonNull final String contentId) {
    // COUNT(*) > 0 always yields exactly one row holding 1 or 0, so a match is found without
    // loading any entity.
    final String _sql = "SELECT COUNT(*) > 0 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(4, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, contentType);
    _argIndex = 4;
    _statement.bindString(_argIndex, contentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // SQLite returns the comparison as an integer, so a nonzero value means at least one
        // matching row exists.
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isInHistoryNow(final long userId, final long playlistId,
      @NonNull final String contentType, @NonNull final String contentId) {
    // Same query, binding and result as isInHistory; the two methods return the same answer for
    // the same arguments.
    final String _sql = "SELECT COUNT(*) > 0 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(4, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, contentType);
    _argIndex = 4;
    _statement.bindString(_argIndex, contentId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Reports no converter classes that must be supplied; this class calls Converters only through
    // its static methods.
    return Collections.emptyList();
  }
}
