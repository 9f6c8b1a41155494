/*
 * Stores and reads per-series viewing progress in the serie_progress table, where rows are matched
 * by the combination of userId, playlistId and serieId. Whole entities are written through a Room
 * upsertion adapter, and single-column changes and deletes through reusable shared statements;
 * each of those writes runs inside its own transaction and hands its statement back afterwards.
 * Reads build pooled queries and map cursor columns into SerieProgressEntity objects, turning the
 * 0/1 isWatched column into a boolean and the nullable lastWatchedDate through Converters. They
 * always close the cursor and release the query.
 */
package com.albevo.wave_iptv.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;


import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


@SuppressWarnings("unchecked")
public final class SerieProgressDao_Impl implements SerieProgressDao {
  /**
   * Database the adapters and shared statements are bound to; the write methods open their
   * transactions on it and the reads run their queries against it.
   */
  private final RoomDatabase __db;

  /**
   * Tries the INSERT first and, when it hits a uniqueness conflict, falls back to the UPDATE keyed
   * on userId, playlistId and serieId, so one call both creates and overwrites a row.
   */
  private final EntityUpsertionAdapter<SerieProgressEntity> __upsertionAdapterOfSerieProgressEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateLastWatchedEpisode;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWatchedStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProgress;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllProgressForUser;

  public SerieProgressDao_Impl(@NonNull RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateLastWatchedEpisode = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // strftime('%s','now') gives whole seconds since the Unix epoch; the cast and the multiply
        // by 1000 turn that into milliseconds, e.g. 1234 becomes 1234000, so the stored value has
        // second precision only.
        final String _query = "UPDATE serie_progress SET lastSeasonWatched = ?, lastEpisodeWatched = ?, lastWatchedDate = CAST(strftime('%s', 'now') AS INTEGER) * 1000 WHERE userId = ? AND playlistId = ? AND serieId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWatchedStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Stamps the same millisecond timestamp as the episode update, so toggling the watched
        // flag also moves the series up in the getSeriesWithProgress ordering.
        final String _query = "UPDATE serie_progress SET isWatched = ?, lastWatchedDate = CAST(strftime('%s', 'now') AS INTEGER) * 1000 WHERE userId = ? AND playlistId = ? AND serieId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllProgressForUser = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Removes progress across every playlist for the user, unlike deleteForUser, which also
        // filters by playlist.
        final String _query = "DELETE FROM serie_progress WHERE userId = ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfSerieProgressEntity = new EntityUpsertionAdapter<SerieProgressEntity>(new EntityInsertionAdapter<SerieProgressEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `serie_progress` (`userId`,`playlistId`,`serieId`,`lastSeasonWatched`,`lastEpisodeWatched`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SerieProgressEntity entity) {
        // Values bind in the order of the INSERT column list; changing either side alone would
        // shift values into the wrong columns.
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.serieId);
        statement.bindLong(4, entity.lastSeasonWatched);
        statement.bindLong(5, entity.lastEpisodeWatched);
        // SQLite has no boolean type, so true is stored as 1 and false as 0; reads treat any
        // non-zero value as true.
        final int _tmp = entity.isWatched ? 1 : 0;
        statement.bindLong(6, _tmp);
        // When the converter yields null, NULL is stored rather than a number, and reads turn it
        // back into null.
        final Long _tmp_1 = Converters.dateToTimestamp(entity.lastWatchedDate);
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_1);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SerieProgressEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `serie_progress` SET `userId` = ?,`playlistId` = ?,`serieId` = ?,`lastSeasonWatched` = ?,`lastEpisodeWatched` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `serieId` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SerieProgressEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.serieId);
        statement.bindLong(4, entity.lastSeasonWatched);
        statement.bindLong(5, entity.lastEpisodeWatched);
        final int _tmp = entity.isWatched ? 1 : 0;
        statement.bindLong(6, _tmp);
        final Long _tmp_1 = Converters.dateToTimestamp(entity.lastWatchedDate);
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_1);
        }
        // Slots 8 to 10 fill the WHERE clause with the entity's own ids, so only the row with all
        // three matching ids is rewritten; slots 1 to 3 write those same key values back
        // unchanged.
        statement.bindLong(8, entity.userId);
        statement.bindLong(9, entity.playlistId);
        statement.bindLong(10, entity.serieId);
      }
    });
  }

  /**
   * Empty because the date mapping calls Converters' static methods directly rather than going
   * through a converter instance.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void upsertProgress(final SerieProgressEntity progress) {
    // Fails fast if this blocking call is made while a suspending transaction is in progress on
    // the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfSerieProgressEntity.upsert(progress);
      // Marked successful only after the upsert returns; if it throws, endTransaction rolls the
      // change back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateLastWatchedEpisode(final long userId, final long playlistId,
      final int serieId, final int season, final int episode) {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is reused across calls; it is released in the finally below even if
    // execution throws, so the cached statement becomes reusable again.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastWatchedEpisode.acquire();
    int _argIndex = 1;
    // Binding follows the placeholder order in the SQL: season and episode first, then the three
    // ids of the WHERE clause.
    _stmt.bindLong(_argIndex, season);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, episode);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, serieId);
    try {
      __db.beginTransaction();
      try {
        // Affects zero rows when no progress row exists for these ids; nothing is created, so a
        // row must already exist, e.g. from upsertProgress.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateLastWatchedEpisode.release(_stmt);
    }
  }

  @Override
  public void updateWatchedStatus(final long userId, final long playlistId, final int serieId,
      final boolean isWatched) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWatchedStatus.acquire();
    int _argIndex = 1;
    final int _tmp = isWatched ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, serieId);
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
  public void deleteProgress(final int serieId, final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProgress.acquire();
    int _argIndex = 1;
    // The parameters arrive as serieId, userId, playlistId but bind as userId, playlistId, serieId
    // to match the WHERE clause.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, serieId);
    try {
      __db.beginTransaction();
      try {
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
        // Deletes every matching row in one statement; if the user has no rows, it succeeds with
        // nothing changed.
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
  public SerieProgressEntity findProgress(final int serieId, final long userId,
      final long playlistId) {
    final String _sql = "SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?";
    // Pooled query with three argument slots; it is released in the finally after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, serieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column is looked up by name and the lookup throws if the result lacks it, so a
      // renamed column fails here rather than reading the wrong data.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serieId");
      final int _cursorIndexOfLastSeasonWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeasonWatched");
      final int _cursorIndexOfLastEpisodeWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEpisodeWatched");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      final SerieProgressEntity _result;
      // Only the first row is mapped; with no match the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new SerieProgressEntity();
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.serieId = _cursor.getInt(_cursorIndexOfSerieId);
        _result.lastSeasonWatched = _cursor.getInt(_cursorIndexOfLastSeasonWatched);
        _result.lastEpisodeWatched = _cursor.getInt(_cursorIndexOfLastEpisodeWatched);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _result.isWatched = _tmp != 0;
        final Long _tmp_1;
        // A NULL date stays null before conversion instead of reading as 0 through getLong.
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
  public List<SerieProgressEntity> getSeriesWithProgress(final long userId, final long playlistId) {
    // Rows whose lastEpisodeWatched is 0 or less are left out. Results are newest first by
    // lastWatchedDate, and since SQLite sorts NULL lowest, rows with no date come last.
    final String _sql = "SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND lastEpisodeWatched > 0 ORDER BY lastWatchedDate DESC";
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
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serieId");
      final int _cursorIndexOfLastSeasonWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeasonWatched");
      final int _cursorIndexOfLastEpisodeWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEpisodeWatched");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      // Sized from the row count up front; when nothing matches, the method returns an empty list,
      // never null.
      final List<SerieProgressEntity> _result = new ArrayList<SerieProgressEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieProgressEntity _item;
        _item = new SerieProgressEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.serieId = _cursor.getInt(_cursorIndexOfSerieId);
        _item.lastSeasonWatched = _cursor.getInt(_cursorIndexOfLastSeasonWatched);
        _item.lastEpisodeWatched = _cursor.getInt(_cursorIndexOfLastEpisodeWatched);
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
  public void deleteForUser(final long userId, final long playlistId) {
    // Deletes progress for one user within one playlist through the RoomSql helper, passing userId
    // and playlistId after the SQL to fill its two placeholders in order.
    dbutil.RoomSql.execute(__db, "DELETE FROM serie_progress WHERE userId = ? AND playlistId = ?", userId, playlistId);
  }
}
