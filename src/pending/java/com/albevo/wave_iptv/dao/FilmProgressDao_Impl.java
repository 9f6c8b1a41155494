/*
 * Tracks each user's playback progress per film and playlist in the film_progress table through
 * Room. The upsert method passes whole entities to the upsertion adapter built in the constructor.
 * Four shared statements change only the progress or the watched flag, or delete one row or all of
 * a user's rows, and each write runs in its own transaction. The partial updates change only rows
 * that already exist. Reads rebuild FilmProgressEntity objects column by column, turning isWatched
 * from 0/1 into a boolean and passing lastWatchedDate through Converters. The two list queries
 * separate watched films from started but unfinished ones, most recently stamped first.
 */
package com.albevo.wave_iptv.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;


import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


@SuppressWarnings({"unchecked", "deprecation"})
public final class FilmProgressDao_Impl implements FilmProgressDao {
  // The Room database that every adapter, shared statement and transaction below is bound to.
  private final RoomDatabase __db;

  // Pairs an INSERT of all seven columns with an UPDATE keyed by userId, playlistId and filmId;
  // Room's upsertion adapter falls back to the update when the insert hits a unique constraint
  // conflict.
  private final EntityUpsertionAdapter<FilmProgressEntity> __upsertionAdapterOfFilmProgressEntity;

  // Each of the four shared statements compiles one fixed SQL string once and reuses it between
  // acquire and release, so callers must release it in a finally block.
  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWatchedStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProgress;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllProgressForUser;

  public FilmProgressDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This stamps lastWatchedDate with SQLite's current time in epoch milliseconds instead of
        // a value bound from the caller. The stored value therefore comes from the database clock
        // at execution time.
        final String _query = "UPDATE film_progress SET progress = ?, lastWatchedDate = CAST(strftime('%s','now') AS INTEGER) * 1000 WHERE userId = ? AND playlistId = ? AND filmId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWatchedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This uses the same database clock stamp as updateProgress, so marking a film watched or
        // unwatched also moves it in the lastWatchedDate ordering of the list queries. strftime
        // yields whole seconds before the multiplication, so 1234 seconds is stored as 1234000 and
        // the last three digits are always zero.
        final String _query = "UPDATE film_progress SET isWatched = ?, lastWatchedDate = CAST(strftime('%s','now') AS INTEGER) * 1000 WHERE userId = ? AND playlistId = ? AND filmId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllProgressForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM film_progress WHERE userId = ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfFilmProgressEntity = new EntityUpsertionAdapter<FilmProgressEntity>(new EntityInsertionAdapter<FilmProgressEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `film_progress` (`userId`,`playlistId`,`filmId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FilmProgressEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.filmId);
        // Progress and duration are stored as plain longs with no conversion; filmId is an int
        // widened to long by bindLong.
        statement.bindLong(4, entity.progress);
        statement.bindLong(5, entity.duration);
        final int _tmp = entity.isWatched ? 1 : 0;
        statement.bindLong(6, _tmp);
        // When the converter returns null, slot 7 gets SQL NULL; otherwise the long it returns is
        // stored.
        final Long _tmp_1 = Converters.dateToTimestamp(entity.lastWatchedDate);
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_1);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<FilmProgressEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `film_progress` SET `userId` = ?,`playlistId` = ?,`filmId` = ?,`progress` = ?,`duration` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `filmId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final FilmProgressEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.filmId);
        statement.bindLong(4, entity.progress);
        statement.bindLong(5, entity.duration);
        final int _tmp = entity.isWatched ? 1 : 0;
        statement.bindLong(6, _tmp);
        final Long _tmp_1 = Converters.dateToTimestamp(entity.lastWatchedDate);
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_1);
        }
        // Slots 8 to 10 repeat the three id columns for the WHERE clause, so an update rewrites
        // only the row with the same composite key.
        statement.bindLong(8, entity.userId);
        statement.bindLong(9, entity.playlistId);
        statement.bindLong(10, entity.filmId);
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void upsert(final FilmProgressEntity progress) {
    __db.assertNotSuspendingTransaction();
    // The adapter call is committed only if it returns normally; an exception skips
    // setTransactionSuccessful, and endTransaction then rolls back.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfFilmProgressEntity.c(progress);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateProgress(final long userId, final long playlistId, final int filmId,
      final long progress) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
    int _argIndex = 1;
    // Progress fills slot 1 because the SET placeholder comes before the WHERE placeholders;
    // userId, playlistId and filmId fill slots 2 to 4 in query order.
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, filmId);
    try {
      __db.beginTransaction();
      try {
        // If no row matches the three ids, nothing changes and no row is created, so a row must
        // already exist from upsert; the affected count is discarded.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateProgress.release(_stmt);
    }
  }

  @Override
  public void updateWatchedStatus(final long userId, final long playlistId, final int filmId,
      final boolean isWatched) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWatchedStatus.acquire();
    int _argIndex = 1;
    // The flag is stored as 1 or 0, which the isWatched = 1 and isWatched = 0 filters in the list
    // queries rely on.
    final int _tmp = isWatched ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, filmId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateWatchedStatus.release(_stmt);
    }
  }

  @Override
  public void deleteProgress(final long userId, final long playlistId, final int filmId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProgress.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, filmId);
    try {
      __db.beginTransaction();
      try {
        // Removes the single row matching all three ids, or nothing if none matches; no other
        // playlists or films are touched.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteProgress.release(_stmt);
    }
  }

  @Override
  public void deleteAllProgressForUser(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllProgressForUser.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // Removes the user's rows across every playlist, since only userId is in the WHERE clause.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllProgressForUser.release(_stmt);
    }
  }

  @Override
  public FilmProgressEntity getProgress(final long userId, final long playlistId,
      final int filmId) {
    final String _sql = "SELECT * FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?";
    // Takes a pooled query with three bind slots; the finally block closes the cursor first and
    // then returns the query to the pool, on success or on exception.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, filmId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indices are looked up by name once, before reading rows, so the column order of
      // SELECT * does not matter; a missing column throws.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfFilmId = CursorUtil.getColumnIndexOrThrow(_cursor, "filmId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      final FilmProgressEntity _result;
      // Only the first row is read, and no match returns null rather than throwing.
      if (_cursor.moveToFirst()) {
        _result = new FilmProgressEntity();
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // filmId is read with getInt to fit its int field, while the other ids and the two times
        // are read as longs.
        _result.filmId = _cursor.getInt(_cursorIndexOfFilmId);
        _result.progress = _cursor.getLong(_cursorIndexOfProgress);
        _result.duration = _cursor.getLong(_cursorIndexOfDuration);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        // Any nonzero stored value reads as watched, so 1 gives true and 0 gives false.
        _result.isWatched = _tmp != 0;
        final Long _tmp_1;
        // A null column is passed to Converters.fromTimestamp as null instead of being read by
        // getLong, which would turn it into 0.
        if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastWatchedDate);
        }
        _result.lastWatchedDate = Converters.fromTimestamp(_tmp_1);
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
  public List<FilmProgressEntity> getWatchedFilms(final long userId, final long playlistId) {
    // DESC puts the most recently stamped rows first, and since SQLite sorts NULL below every
    // value, rows with no lastWatchedDate come last.
    final String _sql = "SELECT * FROM film_progress WHERE userId = ? AND playlistId = ? AND isWatched = 1 ORDER BY lastWatchedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfFilmId = CursorUtil.getColumnIndexOrThrow(_cursor, "filmId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      // The list is presized to the cursor's row count, so it holds no slack; no matching rows
      // give an empty list, never null.
      final List<FilmProgressEntity> _result = new ArrayList<FilmProgressEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmProgressEntity _item;
        _item = new FilmProgressEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.filmId = _cursor.getInt(_cursorIndexOfFilmId);
        _item.progress = _cursor.getLong(_cursorIndexOfProgress);
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.isWatched = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastWatchedDate);
        }
        _item.lastWatchedDate = Converters.fromTimestamp(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FilmProgressEntity> getInProgressFilms(final long userId, final long playlistId) {
    // A row with progress 120 and isWatched 0 is included, a row with progress 0 is left out as
    // not started, and a row with isWatched 1 appears only in getWatchedFilms, so the two lists
    // never share a row.
    final String _sql = "SELECT * FROM film_progress WHERE userId = ? AND playlistId = ? AND progress > 0 AND isWatched = 0 ORDER BY lastWatchedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfFilmId = CursorUtil.getColumnIndexOrThrow(_cursor, "filmId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      // Rows are mapped exactly as in getWatchedFilms, one new entity per row in cursor order, so
      // the ORDER BY is preserved in the returned list.
      final List<FilmProgressEntity> _result = new ArrayList<FilmProgressEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmProgressEntity _item;
        _item = new FilmProgressEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.filmId = _cursor.getInt(_cursorIndexOfFilmId);
        _item.progress = _cursor.getLong(_cursorIndexOfProgress);
        _item.duration = _cursor.getLong(_cursorIndexOfDuration);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.isWatched = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastWatchedDate);
        }
        _item.lastWatchedDate = Converters.fromTimestamp(_tmp_1);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws part way
      // through.
      _cursor.close();
      _statement.release();
    }
  }
}
