/*
 * Stores and reads one user's search history in the search_queries table through Room. Each write
 * takes the database, binds its arguments, and runs one statement inside its own transaction.
 * Reads run a query, map each cursor row to an object, then close the cursor and release the query
 * object in a finally block. Saving a query replaces any row it conflicts with. Clearing history
 * and deleting one query are scoped to a user, while cleanup of old entries removes rows by age
 * across all users.
 */
package com.albevo.wave_iptv.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;


import com.albevo.wave_iptv.entity.SearchQueryEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class SearchQueryDao_Impl implements SearchQueryDao {
  /**
   * The database shared by every statement below; each method opens and closes its own transaction
   * on it.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for every insert, so the INSERT text is compiled a single time for this
   * object.
   */
  private final EntityInsertionAdapter<SearchQueryEntity> __insertionAdapterOfSearchQueryEntity;

  private final SharedSQLiteStatement __preparedStmtOfClearSearchHistory;

  private final SharedSQLiteStatement __preparedStmtOfDeleteQuery;

  private final SharedSQLiteStatement __preparedStmtOfCleanupOldQueries;

  public SearchQueryDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchQueryEntity = new EntityInsertionAdapter<SearchQueryEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a new entity with id 0 is inserted without an
        // explicit key value, while an entity with id 7 binds 7 and, through OR REPLACE,
        // overwrites any row it conflicts with.
        return "INSERT OR REPLACE INTO `search_queries` (`id`,`userId`,`query`,`searchDate`,`resultCount`,`originScreen`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SearchQueryEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        // A null query or originScreen is bound as SQL NULL, because bindString does not take a
        // null value.
        if (entity.query == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.query);
        }
        // The date goes through the shared converter, and a null result becomes SQL NULL in
        // searchDate; getRecentQueries reads it back through the matching fromTimestamp call.
        final Long _tmp = Converters.dateToTimestamp(entity.searchDate);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        statement.bindLong(5, entity.resultCount);
        if (entity.originScreen == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.originScreen);
        }
      }
    };
    // Each shared statement holds one compiled DELETE that the matching method acquires, binds and
    // releases on every call.
    this.__preparedStmtOfClearSearchHistory = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM search_queries WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM search_queries WHERE userId = ? AND query = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanupOldQueries = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The day count is concatenated into a modifier string, e.g. daysOld 30 gives
        // strftime('%s', 'now', '-30 days'). That yields epoch seconds, scaled to milliseconds so
        // the comparison is numeric against the long stored in searchDate.
        final String _query = "DELETE FROM search_queries WHERE searchDate < strftime('%s', 'now', '-' || ? || ' days') * 1000";
        return _query;
      }
    };
  }

  /**
   * Converters is only called through static methods here, so no converter instances need to be
   * supplied to this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insertOrUpdateQuery(final SearchQueryEntity query) {
    // The insert and the commit share one transaction; if insert throws, setTransactionSuccessful
    // is skipped and endTransaction rolls the write back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSearchQueryEntity.insert(query);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearSearchHistory(final long userId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the try block but always released in the outer finally, so the
    // shared statement can be reused even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSearchHistory.acquire();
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
      __preparedStmtOfClearSearchHistory.release(_stmt);
    }
  }

  @Override
  public void deleteQuery(final long userId, final String query) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteQuery.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    // Index 2 matches the second placeholder, the query text; deletion is by exact string match
    // for that user only.
    _argIndex = 2;
    _stmt.bindString(_argIndex, query);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteQuery.release(_stmt);
    }
  }

  @Override
  public int cleanupOldQueries(final int daysOld) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupOldQueries.acquire();
    int _argIndex = 1;
    // The int day count is bound as a long and then concatenated in SQL, so daysOld 0 deletes rows
    // older than the current moment.
    _stmt.bindLong(_argIndex, daysOld);
    try {
      __db.beginTransaction();
      try {
        // The result is the number of rows the DELETE removed. It is captured before the commit so
        // the caller gets it only after a successful transaction.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfCleanupOldQueries.release(_stmt);
    }
  }

  @Override
  public List<SearchQueryEntity> getRecentQueries(final long userId, final int limit) {
    // Rows come back newest first by stored timestamp, and LIMIT caps the count, for example limit
    // 10 returns at most the ten latest searches.
    final String _sql = "SELECT * FROM search_queries WHERE userId = ? ORDER BY searchDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once before the loop, and an exception is thrown if
      // the table lacks any of them.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfQuery = CursorUtil.getColumnIndexOrThrow(_cursor, "query");
      final int _cursorIndexOfSearchDate = CursorUtil.getColumnIndexOrThrow(_cursor, "searchDate");
      final int _cursorIndexOfResultCount = CursorUtil.getColumnIndexOrThrow(_cursor, "resultCount");
      final int _cursorIndexOfOriginScreen = CursorUtil.getColumnIndexOrThrow(_cursor, "originScreen");
      // The list is sized to the cursor's row count, so an empty result returns an empty list
      // rather than null.
      final List<SearchQueryEntity> _result = new ArrayList<SearchQueryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SearchQueryEntity _item;
        _item = new SearchQueryEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfQuery)) {
          _item.query = null;
        } else {
          _item.query = _cursor.getString(_cursorIndexOfQuery);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfSearchDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfSearchDate);
        }
        // A NULL searchDate is passed through as null, so the converter decides what date, if any,
        // the entity gets.
        _item.searchDate = Converters.fromTimestamp(_tmp);
        _item.resultCount = _cursor.getInt(_cursorIndexOfResultCount);
        if (_cursor.isNull(_cursorIndexOfOriginScreen)) {
          _item.originScreen = null;
        } else {
          _item.originScreen = _cursor.getString(_cursorIndexOfOriginScreen);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getQuerySuggestions(final long userId, final int limit) {
    // DISTINCT collapses repeated searches, so the same text entered several times appears once
    // among the at most limit strings returned.
    final String _sql = "SELECT DISTINCT query FROM search_queries WHERE userId = ? ORDER BY searchDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column, the query text.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
