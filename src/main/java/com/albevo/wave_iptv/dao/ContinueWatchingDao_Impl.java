/*
 * Keeps continue-watching entries in the continue_watching table, each identified by user,
 * playlist and content type and holding the content id last watched and when. upsert writes an
 * entry by inserting it and, if that row already exists, updating it in place. Shared prepared
 * statements delete one entry or all of a user's entries, each inside its own transaction. Reads
 * return a single entry for a type, or every entry for a user and playlist with the newest first,
 * and two further methods stamp or remove entries through RoomSql helpers.
 */
package com.albevo.wave_iptv.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

import com.albevo.wave_iptv.entity.ContinueWatchingEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ContinueWatchingDao_Impl implements ContinueWatchingDao {
  private final RoomDatabase __db;

  /**
   * Reused DELETE for one (user, playlist, type) entry, acquired and released around each
   * deleteByType call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteEntry;

  /**
   * Reused DELETE for every entry of a user across all playlists.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEntriesForUser;

  /**
   * Pairs an INSERT adapter with an UPDATE adapter: Room's upsert tries the insert first and, on a
   * unique-constraint failure, runs the update with the same entity.
   */
  private final EntityUpsertionAdapter<ContinueWatchingEntity> __upsertionAdapterOfContinueWatchingEntity;

  public ContinueWatchingDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteEntry = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ? AND contentType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEntriesForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM continue_watching WHERE userId = ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfContinueWatchingEntity = new EntityUpsertionAdapter<ContinueWatchingEntity>(new EntityInsertionAdapter<ContinueWatchingEntity>(__db) {
      @Override
      public String createQuery() {
        // A plain INSERT, not OR REPLACE, so a duplicate key raises the constraint error that
        // makes the upsertion adapter fall back to the UPDATE.
        return "INSERT INTO `continue_watching` (`userId`,`playlistId`,`contentType`,`contentId`,`lastWatchedDate`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ContinueWatchingEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        // contentType is bound without a null check and must be non-null; contentId and
        // lastWatchedDate may be null and are stored as NULL.
        statement.bindString(3, entity.contentType);
        if (entity.contentId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.contentId);
        }
        final Long _tmp = Converters.dateToTimestamp(entity.lastWatchedDate);
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<ContinueWatchingEntity>(__db) {
      @Override
      public String createQuery() {
        // SET writes the key columns back with the entity's own values and WHERE matches on those
        // same three columns, so an update never moves an entry to another key.
        return "UPDATE `continue_watching` SET `userId` = ?,`playlistId` = ?,`contentType` = ?,`contentId` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `contentType` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ContinueWatchingEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindString(3, entity.contentType);
        if (entity.contentId == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.contentId);
        }
        final Long _tmp = Converters.dateToTimestamp(entity.lastWatchedDate);
        if (_tmp == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp);
        }
        // Indexes 6 to 8 feed the WHERE clause and must stay in the order userId, playlistId,
        // contentType.
        statement.bindLong(6, entity.userId);
        statement.bindLong(7, entity.playlistId);
        statement.bindString(8, entity.contentType);
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void upsert(final ContinueWatchingEntity entry) {
    // The upsert runs in its own transaction, so the insert attempt and any fallback update commit
    // together.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfContinueWatchingEntity.upsert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByType(final long userId, final long playlistId, final String contentType) {
    __db.assertNotSuspendingTransaction();
    // Binds in the WHERE order userId, playlistId, contentType; the outer finally releases the
    // statement even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEntry.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, contentType);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteEntry.release(_stmt);
    }
  }

  @Override
  public void deleteAllEntriesForUser(final long userId) {
    __db.assertNotSuspendingTransaction();
    // Removes the user's entries for every playlist and type; removeContinueWatching limits this
    // to one playlist.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEntriesForUser.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfDeleteAllEntriesForUser.release(_stmt);
    }
  }

  @Override
  public ContinueWatchingEntity getContinueWatchingForType(final long userId,
      final long playlistId, final String contentType) {
    final String _sql = "SELECT * FROM continue_watching WHERE userId = ? AND playlistId = ? AND contentType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, contentType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      final ContinueWatchingEntity _result;
      // Only the first matching row is read; null is returned when no entry exists for the type.
      if (_cursor.moveToFirst()) {
        _result = new ContinueWatchingEntity();
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.contentType = _cursor.getString(_cursorIndexOfContentType);
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _result.contentId = null;
        } else {
          _result.contentId = _cursor.getString(_cursorIndexOfContentId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastWatchedDate);
        }
        _result.lastWatchedDate = Converters.fromTimestamp(_tmp);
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
  public List<ContinueWatchingEntity> getContinueWatchingList(final long userId,
      final long playlistId) {
    // DESC puts the most recently watched entry first; SQLite treats NULL as smaller than any
    // value, so entries without a date come last.
    final String _sql = "SELECT * FROM continue_watching WHERE userId = ? AND playlistId = ? ORDER BY lastWatchedDate DESC";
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
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
      // Columns are looked up by name because of SELECT *; an empty result yields an empty list.
      final List<ContinueWatchingEntity> _result = new ArrayList<ContinueWatchingEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContinueWatchingEntity _item;
        _item = new ContinueWatchingEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        if (_cursor.isNull(_cursorIndexOfContentId)) {
          _item.contentId = null;
        } else {
          _item.contentId = _cursor.getString(_cursorIndexOfContentId);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastWatchedDate);
        }
        _item.lastWatchedDate = Converters.fromTimestamp(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Stamps the entry of one content type (the key) as watched now. */
  @Override
  public void saveProgress(final long playlistId, final long userId, final String key) {
    // The parameters arrive as (playlistId, userId, key) but are passed on in the WHERE order
    // userId, playlistId, key. Only an existing row is touched: with no entry for the type,
    // nothing is written.
    dbutil.RoomSql.execute(__db, "UPDATE continue_watching SET lastWatchedDate = ? WHERE userId = ? AND playlistId = ? AND contentType = ?",
        System.currentTimeMillis(), userId, playlistId, key);
  }

  @Override
  public void removeContinueWatching(final long userId, final long playlistId) {
    // Removes the entry of every content type for one user and playlist, a scope between
    // deleteByType (one type) and deleteAllEntriesForUser (all playlists).
    dbutil.RoomSql.execute(__db, "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ?", userId, playlistId);
  }
}
