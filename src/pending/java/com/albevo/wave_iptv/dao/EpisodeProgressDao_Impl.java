/*
 * Keeps each user's episode playback progress in the episode_progress table, where a row is
 * identified by userId, playlistId and episodeId rather than by a single id. Writes use an
 * upsertion adapter built from an INSERT and a keyed UPDATE, plus four shared statements: two
 * change progress or the watched flag, and two delete. Every write runs inside its own
 * transaction. The two targeted UPDATEs set lastWatchedDate from the SQLite clock, while the
 * upsert takes it from the entity through Converters. Reads copy cursor rows into
 * EpisodeProgressEntity objects and free the cursor and pooled query in a finally block.
 */
package com.albevo.wave_iptv.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;


import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/**
 * DAO for managing episode watching progress.
 * Includes methods for tracking playback position, marking episodes as watched,
 * and querying episode progress data.
 */
public final class EpisodeProgressDao_Impl implements EpisodeProgressDao {
  /**
   * Database used by every method for transactions, statements and cursors; it stays fixed for the
   * life of this object.
   */
  private final RoomDatabase __db;

  /**
   * Each of the four shared statements below holds one SQL text; every caller must acquire, bind,
   * execute and release it, never keeping it between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  private final SharedSQLiteStatement __preparedStmtOfUpdateWatchedStatus;

  private final SharedSQLiteStatement __preparedStmtOfDeleteProgress;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllProgressForUser;

  /**
   * Combines the INSERT adapter and the keyed UPDATE adapter built at the end of the constructor;
   * upsert is its only user.
   */
  private final EntityUpsertionAdapter __upsertionAdapterOfEpisodeProgressEntity;

  public EpisodeProgressDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // lastWatchedDate is set by SQLite, not the app: strftime('%s','now') gives whole seconds
        // since the epoch, and multiplying by 1000 gives milliseconds. So 1234 seconds are stored
        // as 1234000, and the last three digits are always 0. When no row matches, nothing is
        // updated and no row is created.
        final String _query = "UPDATE episode_progress SET progress = ?, lastWatchedDate = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND episodeId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWatchedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same timestamp rule as the progress update; only isWatched changes, so progress keeps
        // its stored value.
        final String _query = "UPDATE episode_progress SET isWatched = ?, lastWatchedDate = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND episodeId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes only rows that match all three key values; other episodes and users are
        // untouched.
        final String _query = "DELETE FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllProgressForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the user's rows in every playlist, because playlistId is not part of the
        // condition.
        final String _query = "DELETE FROM episode_progress WHERE userId = ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfEpisodeProgressEntity = new EntityUpsertionAdapter(new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // There is no conflict clause and no separate id column; the three key values bound first
        // are what link this row to the keyed UPDATE below.
        return "INSERT INTO `episode_progress` (`userId`,`playlistId`,`episodeId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bind(statement, (EpisodeProgressEntity) entity);
      }

      public void bind(final SupportSQLiteStatement statement,
          final EpisodeProgressEntity entity) {
        // The three key values come first, in the same order as the column list.
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindString(3, entity.episodeId);
        statement.bindLong(4, entity.progress);
        statement.bindLong(5, entity.duration);
        // isWatched is stored as 1 or 0; the readers treat any nonzero value as watched.
        final int _tmp = entity.isWatched ? 1 : 0;
        statement.bindLong(6, _tmp);
        // A null lastWatchedDate is written as NULL, which the ordered queries below sort after
        // every dated row.
        final Long _tmp_1 = Converters.dateToTimestamp(entity.lastWatchedDate);
        if (_tmp_1 == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp_1);
        }
      }
    }, new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        // SET also rewrites the key columns, but binds 8 to 10 take them from the same entity. So
        // the key columns keep the values they already had, and only the other four columns
        // change.
        return "UPDATE `episode_progress` SET `userId` = ?,`playlistId` = ?,`episodeId` = ?,`progress` = ?,`duration` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `episodeId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        bind(statement, (EpisodeProgressEntity) entity);
      }

      public void bind(final SupportSQLiteStatement statement,
          final EpisodeProgressEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindString(3, entity.episodeId);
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
        // The WHERE placeholders 8 to 10 repeat the key from placeholders 1 to 3 of this same
        // entity.
        statement.bindLong(8, entity.userId);
        statement.bindLong(9, entity.playlistId);
        statement.bindString(10, entity.episodeId);
      }
    });
  }

  /**
   * Runs the adapter call inside a transaction, so the write is committed only if it returns
   * without throwing. The stored lastWatchedDate is the entity's own value, not the SQLite clock.
   */
  @Override
  public void upsert(final EpisodeProgressEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfEpisodeProgressEntity.c(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Values are bound in placeholder order: progress first, then userId, playlistId and episodeId.
   * For example, updateProgress(1, 2, "e9", 300) sets progress to 300 on the row with userId 1,
   * playlistId 2 and episodeId e9, and refreshes its lastWatchedDate.
   */
  @Override
  public void updateProgress(final long userId, final long playlistId, final String episodeId,
      final long progress) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
    _stmt.bindLong(1, progress);
    _stmt.bindLong(2, userId);
    _stmt.bindLong(3, playlistId);
    _stmt.bindString(4, episodeId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released whether the update succeeds or throws, so the shared statement can be acquired
      // again.
      __preparedStmtOfUpdateProgress.release(_stmt);
    }
  }

  /**
   * Marks an existing row as watched or not watched; the flag is bound as 1 or 0, and the key
   * values follow in placeholders 2 to 4.
   */
  @Override
  public void updateWatchedStatus(final long userId, final long playlistId, final String episodeId,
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
    _stmt.bindString(_argIndex, episodeId);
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

  /**
   * Deletes inside a transaction like the updates do; a key with no row deletes nothing and does
   * not throw.
   */
  @Override
  public void deleteProgress(final long userId, final long playlistId, final String episodeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteProgress.acquire();
    _stmt.bindLong(1, userId);
    _stmt.bindLong(2, playlistId);
    _stmt.bindString(3, episodeId);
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

  /**
   * Clears every progress row of one user across all playlists; other users keep their rows.
   */
  @Override
  public void deleteAllProgressForUser(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllProgressForUser.acquire();
    _stmt.bindLong(1, userId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllProgressForUser.release(_stmt);
    }
  }

  /**
   * Returns the row with this exact key, or null when there is none; if the query ever matched
   * more than one row, only the first would be mapped.
   */
  @Override
  public EpisodeProgressEntity getProgress(final long userId, final long playlistId,
      final String episodeId) {
    final String _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    _statement.bindString(3, episodeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      final EpisodeProgressEntity _result;
      // moveToFirst is false on an empty result, which is the only path that returns null.
      if (_cursor.moveToFirst()) {
        _result = new EpisodeProgressEntity();
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.episodeId = _cursor.getString(_cursorIndexOfEpisodeId);
        _result.progress = _cursor.getLong(_cursorIndexOfProgress);
        _result.duration = _cursor.getLong(_cursorIndexOfDuration);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _result.isWatched = _tmp != 0;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLastWatchedDate);
        }
        // A NULL timestamp column reaches Converters as a null Long rather than as 0.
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

  /**
   * Lists episodes that are started but not finished, newest first: a row needs progress above 0
   * and isWatched equal to 0. For example, a row with progress 0 is left out, and so is a row with
   * progress 500 and isWatched 1. Rows with a NULL lastWatchedDate come last, because SQLite sorts
   * NULL below every number.
   */
  @Override
  public List<EpisodeProgressEntity> getInProgressEpisodes(final long userId,
      final long playlistId) {
    final String _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND progress > 0 AND isWatched = 0 ORDER BY lastWatchedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      // Capacity comes from the row count, so adding rows does not resize the list.
      final List<EpisodeProgressEntity> _result = new ArrayList<EpisodeProgressEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EpisodeProgressEntity _item;
        _item = new EpisodeProgressEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.episodeId = _cursor.getString(_cursorIndexOfEpisodeId);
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

  /**
   * Lists the watched episodes of one playlist, most recently touched first, whatever their
   * progress value; returns an empty list when none match.
   */
  @Override
  public List<EpisodeProgressEntity> getWatchedEpisodes(final long userId, final long playlistId) {
    final String _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND isWatched = 1 ORDER BY lastWatchedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      final List<EpisodeProgressEntity> _result = new ArrayList<EpisodeProgressEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EpisodeProgressEntity _item;
        _item = new EpisodeProgressEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.episodeId = _cursor.getString(_cursorIndexOfEpisodeId);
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

  /**
   * Joins to the episodes table, so only progress rows whose episodeId matches an episodes.id with
   * the given serie_id are returned. A progress row whose episode is missing from episodes is left
   * out. Selecting ep.* keeps the column names the same as in the other reads, so the same mapping
   * works.
   */
  @Override
  public List<EpisodeProgressEntity> getAllProgressForSerie(final long userId, final long playlistId,
      final String serieId) {
    final String _sql = "SELECT ep.* FROM episode_progress ep INNER JOIN episodes e ON ep.episodeId = e.id WHERE ep.userId = ? AND ep.playlistId = ? AND e.serie_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    _statement.bindString(3, serieId);
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the caller's thread; the finally block below closes the cursor before
    // releasing the pooled query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfEpisodeId = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeId");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      final List<EpisodeProgressEntity> _result = new ArrayList<EpisodeProgressEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EpisodeProgressEntity _item;
        _item = new EpisodeProgressEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.episodeId = _cursor.getString(_cursorIndexOfEpisodeId);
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

  /**
   * Empty because this class uses Converters only through static calls.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
