/*
 * Stores and reads per-item content hashes in the content_hashes table. Each row is scoped by
 * content type, content id, user id and playlist id, and carries a last_checked time. Whole
 * entities are written through the shared insertion adapter, whose INSERT OR REPLACE overwrites a
 * conflicting row. Single-purpose writes use reusable prepared statements that are acquired,
 * bound, run in their own transaction and released in a finally block. Queries bind arguments to
 * pooled RoomSQLiteQuery objects and close their cursor in a finally block. The later methods map
 * the abstract class's other method names onto these same queries, mostly by reordering the (user,
 * playlist, type) arguments.
 */
package com.albevo.wave_iptv.dao;

import androidx.room.util.StringUtil;
import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;

import app.database2.LabeledCount;
import com.albevo.wave_iptv.entity.ContentHashEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class ContentHashDao_Impl extends ContentHashDao {
  /**
   * The database every statement and query here runs against; each write path opens and ends its
   * own transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole ContentHashEntity; it is reached through insertOrUpdate and insertOrUpdateAll,
   * and through them by insertHash, deleteByIds and updateHashes.
   */
  private final EntityInsertionAdapter<ContentHashEntity> __insertionAdapterOfContentHashEntity;

  /**
   * Each SharedSQLiteStatement below compiles its SQL once and is lent out by acquire and handed
   * back by release, so callers must release it in a finally block, as each method that acquires
   * one here does.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateHash;

  private final SharedSQLiteStatement __preparedStmtOfDeleteHash;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllHashesForType;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllHashesForPlaylist;

  private final SharedSQLiteStatement __preparedStmtOfCleanupOldHashes;

  public ContentHashDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContentHashEntity = new EntityInsertionAdapter<ContentHashEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns this into an upsert: a row that conflicts on a unique key is removed
        // and the new one inserted, so saving the same item twice does not fail with a constraint
        // error.
        return "INSERT OR REPLACE INTO `content_hashes` (`content_type`,`content_id`,`user_id`,`playlist_id`,`hash`,`last_checked`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, final ContentHashEntity entity) {
        // Placeholders are bound in the column order of the INSERT; contentType is bound without a
        // null check and so must not be null, while hash and lastChecked may be null and are
        // stored as SQL NULL.
        statement.bindString(1, entity.contentType);
        statement.bindLong(2, entity.contentId);
        statement.bindLong(3, entity.userId);
        statement.bindLong(4, entity.playlistId);
        if (entity.hash == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.hash);
        }
        // lastChecked is stored as the long returned by Converters.dateToTimestamp; a null result
        // is written as NULL rather than as a number.
        final Long _tmp = Converters.dateToTimestamp(entity.lastChecked);
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, _tmp);
        }
      }
    };
    this.__preparedStmtOfUpdateHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // last_checked is bound to the current time as a long from Converters, the same form the
        // insertion adapter writes, so the 30-day comparison and fromTimestamp see it alike.
        final String _query = "UPDATE content_hashes SET hash = ?, last_checked = ? WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteHash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the single row identified by all four key columns.
        final String _query = "DELETE FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllHashesForType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Drops every row of one content type for a user and playlist, whatever its content id.
        final String _query = "DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllHashesForPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Drops every row for a user and playlist across all content types.
        final String _query = "DELETE FROM content_hashes WHERE user_id = ? AND playlist_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanupOldHashes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This compares last_checked to a bound long from Converters for 30 days ago, the same
        // numeric form the insertion adapter and updateHash write.
        final String _query = "DELETE FROM content_hashes WHERE last_checked < ?";
        return _query;
      }
    };
  }

  /**
   * Lists no converter classes, as Converters is only called through static methods here.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertOrUpdate(final ContentHashEntity hash) {
    // Fails fast when called from a suspending transaction, then wraps the write in its own
    // transaction; it commits only if insert returns normally, and endTransaction in finally rolls
    // back otherwise.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContentHashEntity.insert(hash);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdateAll(final List<ContentHashEntity> hashes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The list overload binds and runs the INSERT once per entity; because this is inside one
      // transaction, a failure part-way rolls back the earlier rows of the list too.
      __insertionAdapterOfContentHashEntity.insert(hashes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateHash(final String contentType, final int contentId, final long userId,
      final long playlistId, final String hash) {
    __db.assertNotSuspendingTransaction();
    // Only a row matching all four key columns is changed; when no such row exists this updates
    // nothing and creates no row, unlike insertOrUpdate.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHash.acquire();
    int _argIndex = 1;
    // hash and contentType are bound with bindString and no null check, so callers must pass
    // non-null values; the time bound at index 2 is taken at call time.
    _stmt.bindString(_argIndex, hash);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, Converters.dateToTimestamp(new Date()));
    _argIndex = 3;
    _stmt.bindString(_argIndex, contentType);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, contentId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, playlistId);
    // The outer finally returns the statement to its pool even when the update or the transaction
    // throws.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateHash.release(_stmt);
    }
  }

  @Override
  public void deleteHash(final String contentType, final int contentId, final long userId,
      final long playlistId) {
    __db.assertNotSuspendingTransaction();
    // Binds the four key columns in the same order as the WHERE clause of the shared DELETE.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteHash.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, contentType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, contentId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteHash.release(_stmt);
    }
  }

  @Override
  public void deleteAllHashesForType(final String contentType, final long userId,
      final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHashesForType.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, contentType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllHashesForType.release(_stmt);
    }
  }

  @Override
  public void deleteAllHashesForPlaylist(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHashesForPlaylist.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllHashesForPlaylist.release(_stmt);
    }
  }

  @Override
  public String getHash(final String contentType, final int contentId, final long userId,
      final long playlistId) {
    final String _sql = "SELECT hash FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
    // The pooled query is sized for four arguments and must be released after use, which the
    // finally below does along with closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindString(_argIndex, contentType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, contentId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      String _result = null;
      // Returns null both when no row matches and when the row's hash is NULL, so callers cannot
      // tell the two cases apart from this result.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ContentHashEntity> getAllHashesForType(final String contentType, final long userId,
      final long playlistId) {
    final String _sql = "SELECT * FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, contentType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // SELECT * gives no fixed column order, so each index is looked up by name, and the lookup
      // throws if a column is missing.
      final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlist_id");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfLastChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "last_checked");
      // getCount presizes the list; an empty result yields an empty list, not null.
      final List<ContentHashEntity> _result = new ArrayList<ContentHashEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ContentHashEntity _item;
        _item = new ContentHashEntity();
        _item.contentType = _cursor.getString(_cursorIndexOfContentType);
        // content_id is read as an int, matching the int contentId taken by the key methods.
        _item.contentId = _cursor.getInt(_cursorIndexOfContentId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfHash)) {
          _item.hash = null;
        } else {
          _item.hash = _cursor.getString(_cursorIndexOfHash);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfLastChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfLastChecked);
        }
        // The raw long, or null for a NULL column, is turned back into a Date by
        // Converters.fromTimestamp.
        _item.lastChecked = Converters.fromTimestamp(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Map<Integer, String> getHashMap(final String contentType, final long userId,
      final long playlistId) {
    // Runs the abstract class's getHashMap inside one transaction, so whatever it does through
    // this database commits only if it returns normally and is rolled back otherwise.
    __db.beginTransaction();
    try {
      final Map<Integer, String> _result = super.getHashMap(contentType, userId, playlistId);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<LabeledCount> getHashMapForType(final String contentType, final long userId,
      final long playlistId) {
    // Columns are read by position below, so content_id must stay first and hash second in this
    // SELECT.
    final String _sql = "SELECT content_id, hash FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, contentType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<LabeledCount> _result = new ArrayList<LabeledCount>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LabeledCount _item;
        _item = new LabeledCount();
        // The content id goes into the count field and the hash into label, so each LabeledCount
        // carries an id and its hash.
        _item.count = _cursor.getInt(0);
        // getString on a NULL hash column returns null on Android cursors, so a null hash passes
        // through as a null label.
        _item.label = _cursor.getString(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getHashCountForType(final String contentType, final long userId,
      final long playlistId) {
    final String _sql = "SELECT COUNT(*) FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, contentType);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) yields one row even with no matches, giving 0; the else branch only covers an
      // empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getTotalHashCount(final long userId, final long playlistId) {
    // Counts across all content types for the user and playlist, unlike getHashCountForType.
    final String _sql = "SELECT COUNT(*) FROM content_hashes WHERE user_id = ? AND playlist_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteObsoleteHashes(final String contentType, final long userId,
      final long playlistId, final List<Integer> validContentIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM content_hashes WHERE content_type = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND user_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND playlist_id = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND content_id NOT IN (");
    // A null list still gets one placeholder, bound to NULL below, and content_id NOT IN (NULL) is
    // never true in SQL, so that call deletes nothing. An empty list appends no placeholders,
    // giving NOT IN (), which SQLite accepts as an empty list that every row passes, so every row
    // of the type is deleted.
    final int _inputSize = validContentIds == null ? 1 : validContentIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The SQL text changes with the list size, so it is compiled fresh here instead of using a
    // shared prepared statement, and it is passed to closeQuietly once the transaction ends.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindString(_argIndex, contentType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    if (validContentIds == null) {
      _stmt.bindNull(_argIndex);
    } else {
      // Each id takes the next index after the three key arguments: for [3, 7] the SQL ends NOT IN
      // (?,?) and binds 3 at index 4 and 7 at index 5. A null element binds NULL, which, as with a
      // null list, makes NOT IN match no row.
      for (Integer _item : validContentIds) {
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      app.content.GroupDaoImpl.closeQuietly(_stmt);
    }
  }

  /** Deletes the hashes of the given content ids for the type, user and playlist. */
  @Override
  public void deleteHashesIn(final String contentType, final long userId, final long playlistId,
      final List<Integer> contentIds) {
    // The id placeholders come first in this SQL, so the argument list puts contentIds first and
    // then contentType, userId and playlistId in that order; contentIds must not be null, as its
    // size is read directly.
    dbutil.RoomSql.execute(__db, "DELETE FROM content_hashes WHERE content_id IN (" + dbutil.RoomSql.placeholders(contentIds.size())
        + ") AND content_type = ? AND user_id = ? AND playlist_id = ?", dbutil.RoomSql.concat(contentIds, contentType, userId, playlistId));
  }

  @Override
  public int cleanupOldHashes() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupOldHashes.acquire();
    // The L on 30 forces long arithmetic: 30 days is 2,592,000,000 ms, more than an int can hold,
    // so int factors alone would overflow.
    _stmt.bindLong(1, Converters.dateToTimestamp(
        new Date(System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000)));
    try {
      __db.beginTransaction();
      try {
        // Returns the number of rows removed, meaning rows whose last_checked is older than 30
        // days before now; a NULL last_checked never compares as less, so those rows are kept.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfCleanupOldHashes.release(_stmt);
    }
  }

  // The abstract class's names for the queries above: (user, playlist, content type) keys.

  @Override
  public ArrayList<LabeledCount> listByKey(final long userId, final long playlistId, final String contentType) {
    // Reorders the (user, playlist, type) arguments into getHashMapForType's order and copies the
    // result into an ArrayList, the type this method returns.
    return new ArrayList<LabeledCount>(getHashMapForType(contentType, userId, playlistId));
  }

  /** The hashes (content id as count, hash as label) of the given content ids. */
  @Override
  public ArrayList<LabeledCount> listByIds(final List ids, final long userId, final long playlistId) {
    // Unlike getHashMapForType, this filters by content id, user and playlist only, not by content
    // type. The id placeholders come first, so ids lead the argument list, and ids must not be
    // null. Column 0 is content_id and column 1 is hash, matching the SELECT order.
    return dbutil.RoomSql.query(__db, c -> {
      final LabeledCount item = new LabeledCount();
      item.count = c.getInt(0);
      item.label = c.isNull(1) ? null : c.getString(1);
      return item;
    }, "SELECT content_id, hash FROM content_hashes WHERE content_id IN (" + dbutil.RoomSql.placeholders(ids.size())
        + ") AND user_id = ? AND playlist_id = ?", dbutil.RoomSql.concat(ids, userId, playlistId));
  }

  @Override
  public void insertHash(final ContentHashEntity hash) {
    // Takes the same INSERT OR REPLACE path as insertOrUpdate, in its own transaction.
    insertOrUpdate(hash);
  }

  @Override
  public void deleteForPlaylist(final long userId, final long playlistId) {
    // Forwards the same two arguments unchanged to the per-playlist delete.
    deleteAllHashesForPlaylist(userId, playlistId);
  }

  @Override
  public void deleteByKey(final long userId, final long playlistId, final String contentType) {
    // Moves contentType from last to first to match deleteAllHashesForType's parameter order.
    deleteAllHashesForType(contentType, userId, playlistId);
  }

  /** Writes the hashes of the rewritten items (the caller's hashesToUpdate), replacing old rows. */
  @Override
  public void deleteByIds(final List hashes) {
    // The raw List is cast unchecked, so every element must be a ContentHashEntity, or binding it
    // throws ClassCastException.
    insertOrUpdateAll((List<ContentHashEntity>) hashes);
  }

  @Override
  public String computeContentHash(final String contentType, final long userId, final int contentId,
      final long playlistId) {
    // Returns the stored hash for the key, or null when there is none, by passing the arguments to
    // getHash in that method's order; no hash is computed here.
    return getHash(contentType, contentId, userId, playlistId);
  }

  /** Replaces every hash of the content type with the new ones, in one transaction. */
  @Override
  public void updateHashes(final long userId, final long playlistId, final String contentType,
      final List newHashes) {
    dbutil.RoomSql.inTransaction(__db, () -> {
      // The delete must run before the insert: in the other order, the delete would also remove
      // any new rows sharing this type, user and playlist.
      deleteAllHashesForType(contentType, userId, playlistId);
      insertOrUpdateAll((List<ContentHashEntity>) newHashes);
    });
  }

  @Override
  public int countByKey(final long userId, final long playlistId, final String contentType) {
    // Moves contentType from last to first to match getHashCountForType's parameter order.
    return getHashCountForType(contentType, userId, playlistId);
  }
}
