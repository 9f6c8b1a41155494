/*
 * Stores GroupEntity objects as rows of the groups table in a Room database and reads them back.
 * Writes go through three kinds of helper. An insertion adapter, an update adapter and a deletion
 * adapter each bind an entity's fields by position. Shared prepared statements each bind a few
 * arguments. Every write runs inside a transaction that commits only if the statement completes
 * without throwing. Reads bind their arguments into pooled queries, look up each column index
 * once, copy each row field by field into a new GroupEntity and close the cursor in a finally
 * block. One read is wrapped in LiveData that re-queries whenever the groups table changes.
 * findOrCreateGroup runs the interface's default method inside a transaction opened here.
 */
package com.albevo.wave_iptv.dao;

import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;


import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;


public final class GroupDao_Impl implements GroupDao {
  /**
   * Every adapter and statement below is built against this database, and every transaction in
   * this class is opened on it. Android nests beginTransaction calls, so a method called inside a
   * caller's open transaction commits only when the caller's outermost transaction commits.
   */
  private final RoomDatabase __db;

  /**
   * insert, insertGroup and insertAllGroups all use this adapter, so its column list and bind
   * positions must stay in step with each other.
   */
  private final EntityInsertionAdapter<GroupEntity> __insertionAdapterOfGroupEntity;

  /**
   * Deletes by primary key only; every other field of the entity passed in is ignored.
   */
  private final EntityDeletionOrUpdateAdapter<GroupEntity> __deletionAdapterOfGroupEntity;

  /**
   * Rewrites every mapped column of the row whose id matches the entity's id.
   */
  private final EntityDeletionOrUpdateAdapter<GroupEntity> __updateAdapterOfGroupEntity;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and hands the same statement to callers.
   * While one caller holds it, another acquire builds a separate statement. Callers must release
   * it after use so it can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupOrder;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupVisibility;

  private final SharedSQLiteStatement __preparedStmtOfUpdateCustomName;

  /**
   * Removes every group of a playlist, with no filter on userId.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteGroupsForPlaylist;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupIfTypeMismatch;

  /**
   * Compiled once for the cleanup in deleteUnusedGroupsForPlaylist, whose seven placeholders are
   * bound there in a fixed order.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteUnusedGroupsForPlaylist;

  public GroupDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes a conflicting row be skipped instead of raising an error. nullif(?, 0)
        // turns an id of 0 into NULL, so an entity still carrying the default id lets the database
        // assign the key rather than inserting the literal value 0.
        return "INSERT OR IGNORE INTO `groups` (`id`,`playlistId`,`categoryId`,`originalName`,`customName`,`type`,`displayOrder`,`addedOn`,`isVisible`,`userId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final GroupEntity entity) {
        // Positions 1 to 10 follow the column list of createQuery exactly. Reordering either side
        // without the other writes values into the wrong columns.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.playlistId);
        statement.bindString(3, entity.categoryId);
        statement.bindString(4, entity.originalName);
        statement.bindString(5, entity.customName);
        statement.bindString(6, entity.type);
        statement.bindLong(7, entity.order);
        // The Date goes through Converters as epoch-style Long. A null result is stored as SQL
        // NULL, and the read methods turn that back into null through Converters.fromTimestamp.
        final Long _tmp = Converters.dateToTimestamp(entity.addedOn);
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        // The boolean is stored as 1 or 0. getVisibleGroupsSorted relies on this when it filters
        // with isVisible = 1, and the readers treat any nonzero value as true.
        final int _tmp_1 = entity.isVisible ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        // userId is a boxed Long, so a missing user is written as NULL rather than 0. The readers
        // map NULL back to null.
        if (entity.userId == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.userId);
        }
      }
    };
    this.__deletionAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches only by id. An entity whose id is not in the table deletes nothing and raises no
        // error.
        return "DELETE FROM `groups` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final GroupEntity entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and raise an exception.
        // updateGroup's transaction then ends without being marked successful and rolls back.
        return "UPDATE OR ABORT `groups` SET `id` = ?,`playlistId` = ?,`categoryId` = ?,`originalName` = ?,`customName` = ?,`type` = ?,`displayOrder` = ?,`addedOn` = ?,`isVisible` = ?,`userId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final GroupEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.playlistId);
        statement.bindString(3, entity.categoryId);
        statement.bindString(4, entity.originalName);
        statement.bindString(5, entity.customName);
        statement.bindString(6, entity.type);
        statement.bindLong(7, entity.order);
        final Long _tmp = Converters.dateToTimestamp(entity.addedOn);
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, _tmp);
        }
        final int _tmp_1 = entity.isVisible ? 1 : 0;
        statement.bindLong(9, _tmp_1);
        if (entity.userId == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, entity.userId);
        }
        // Placeholder 11 is the WHERE key. Because it receives the same id as placeholder 1, the
        // row keeps its id. An entity whose id matches no row changes nothing.
        statement.bindLong(11, entity.id);
      }
    };
    this.__preparedStmtOfUpdateGroupOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new order is the first placeholder and the group id the second; updateGroupOrder
        // binds them in that order.
        final String _query = "UPDATE groups SET displayOrder = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupVisibility = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Expects 1 or 0 for visibility, matching how the insertion adapter stores the boolean.
        final String _query = "UPDATE groups SET isVisible = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCustomName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE groups SET customName = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteGroupsForPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM groups WHERE playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupIfTypeMismatch = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The explicit IS NULL test is needed because type != ? yields NULL, not true, when the
        // stored type is NULL. Without it, groups with no type would never be updated.
        final String _query = "UPDATE groups SET type = ? WHERE id = ? AND (type IS NULL OR type != ?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteUnusedGroupsForPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subqueries gather, from films, series and chaines_tv, every groupId used by the
        // given playlist and user. Any group of the playlist outside that set is deleted. The
        // groupId IS NOT NULL filters matter: a single NULL in a NOT IN list makes the test NULL
        // for every row, and nothing would be deleted. The outer filter is on playlistId only. So
        // a group used solely by another user's rows in the same playlist also counts as unused.
        final String _query = "DELETE FROM groups WHERE playlistId = ?   AND id NOT IN (     SELECT DISTINCT groupId FROM films WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM series WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM chaines_tv WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL   )";
        return _query;
      }
    };
  }

  /**
   * Returns the new row id. Following Room's contract for IGNORE inserts, it returns -1 when a
   * conflict makes the insert be skipped.
   */
  @Override
  public long insert(final GroupEntity group) {
    // Room throws here if the call happens inside a suspending transaction from a thread that does
    // not own it, instead of blocking on the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfGroupEntity.insertAndReturnId(group);
      // Marking success before endTransaction is what commits. If the insert throws, this line is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The adapter returns the number of rows changed, but the count is dropped here. A missing row
   * and a successful update look the same to the caller.
   */
  @Override
  public void updateGroup(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Performs exactly the same work as insert, with the same adapter, transaction and -1 on an
   * ignored conflict.
   */
  @Override
  public long insertGroup(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfGroupEntity.insertAndReturnId(group);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All rows are inserted in one transaction. The ids come back in the list's order, with -1 in
   * place of each row skipped by OR IGNORE. An exception on any row rolls back every insert of the
   * batch. An empty list commits an empty transaction and returns an empty list.
   */
  @Override
  public List<Long> insertAllGroups(final List<GroupEntity> groups) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final List<Long> _result = __insertionAdapterOfGroupEntity.insertAndReturnIdsList(groups);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the id-keyed delete in its own transaction. Passing an entity that was never stored has
   * no effect.
   */
  @Override
  public void deleteGroup(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The int order is widened to long for binding. No check is made that groupId exists, so an
   * unknown id silently updates nothing.
   */
  @Override
  public void updateGroupOrder(final long groupId, final int order) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the try. The outer finally returns it to the
    // shared slot even when the update or the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupOrder.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, order);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, groupId);
    // The inner finally ends the transaction before the outer finally releases the statement. So
    // the statement is handed back only after the commit or rollback.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateGroupOrder.release(_stmt);
    }
  }

  /**
   * Converts the boolean to 1 or 0 before binding, so the value matches the isVisible = 1 filter
   * used by getVisibleGroupsSorted.
   */
  @Override
  public void updateGroupVisibility(final long groupId, final boolean isVisible) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupVisibility.acquire();
    int _argIndex = 1;
    final int _tmp = isVisible ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, groupId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateGroupVisibility.release(_stmt);
    }
  }

  /**
   * Overwrites only customName. originalName is left as it was, so findGroupByName still finds the
   * group under either name.
   */
  @Override
  public void updateCustomName(final long groupId, final String customName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCustomName.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, customName);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, groupId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateCustomName.release(_stmt);
    }
  }

  /**
   * Removes every group of the playlist for all users in one transaction. The number of deleted
   * rows is not reported.
   */
  @Override
  public void deleteGroupsForPlaylist(final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteGroupsForPlaylist.acquire();
    int _argIndex = 1;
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
      __preparedStmtOfDeleteGroupsForPlaylist.release(_stmt);
    }
  }

  /**
   * Returns the number of rows changed. For example, a stored group with type "live" and a
   * desiredType of "movie" gives 1, and calling again with "movie" gives 0. An unknown groupId
   * also gives 0, so 0 does not by itself mean the group exists.
   */
  @Override
  public int updateGroupIfTypeMismatch(final long groupId, final String desiredType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupIfTypeMismatch.acquire();
    int _argIndex = 1;
    // desiredType fills placeholder 1, the new value, and placeholder 3, the comparison. groupId
    // sits between them at placeholder 2.
    _stmt.bindString(_argIndex, desiredType);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, desiredType);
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
      __preparedStmtOfUpdateGroupIfTypeMismatch.release(_stmt);
    }
  }

  /**
   * The parameter order is userId then playlistId, but the SQL wants playlistId first. The
   * bindings below follow the placeholders, not the parameters.
   */
  @Override
  public int deleteUnusedGroupsForPlaylist(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteUnusedGroupsForPlaylist.acquire();
    // Trace for userId 7 and playlistId 3: placeholders 1 to 7 receive 3, 3, 7, 3, 7, 3, 7. That
    // is the outer playlist, then one playlist and user pair each for films, series and
    // chaines_tv.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 6;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 7;
    _stmt.bindLong(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // Returns how many groups were removed. A playlist whose groups are all still referenced
        // returns 0.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteUnusedGroupsForPlaylist.release(_stmt);
    }
  }

  /**
   * Only rows whose stored type equals the argument match, so groups with a NULL type are never
   * returned. Rows are sorted by displayOrder. Groups sharing the same order value come back in no
   * guaranteed order.
   */
  @Override
  public List<GroupEntity> getGroupsForPlaylistByTypeSync(final long playlistId, final String type) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND type = ? ORDER BY displayOrder ASC";
    // The second argument is the number of placeholders in _sql. It must match, or the pooled
    // query is sized wrongly for its bindings.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread with no transaction, so rows written in parallel may or may not
    // be seen.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Looking up each column by name once, outside the loop, lets the loop read by index. A
      // renamed column makes this throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      // Presizing the list from the cursor's row count avoids regrowth while rows are appended.
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupEntity _item;
        _item = new GroupEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // Each nullable text column is checked for NULL first, so a missing value becomes null
        // rather than being read with getString.
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _item.originalName = null;
        } else {
          _item.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _item.customName = null;
        } else {
          _item.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _item.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        // fromTimestamp receives null for a NULL column, so a row stored without an addedOn date
        // reads back with whatever Converters makes of null.
        _item.addedOn = Converters.fromTimestamp(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
        _item.isVisible = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first and the query returned to Room's pool second. Both happen even
      // if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Note the argument order: playlistId is bound first, then categoryId. LIMIT 1 has no ORDER BY,
   * so when several rows match, which one comes back is not defined. Any type matches.
   */
  @Override
  public GroupEntity findGroupByCategoryIdAndPlaylistId(final long playlistId,
      final String categoryId) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final GroupEntity _result;
      // moveToFirst returns false on an empty result, and the method then returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        final GroupEntity _tmp;
        _tmp = new GroupEntity();
        _tmp.id = _cursor.getLong(_cursorIndexOfId);
        _tmp.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmp.categoryId = null;
        } else {
          _tmp.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmp.originalName = null;
        } else {
          _tmp.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _tmp.customName = null;
        } else {
          _tmp.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp.type = null;
        } else {
          _tmp.type = _cursor.getString(_cursorIndexOfType);
        }
        _tmp.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _tmp.addedOn = Converters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
        _tmp.isVisible = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmp.userId = null;
        } else {
          _tmp.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result = _tmp;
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
   * Same query and ordering as getGroupsForPlaylist, run once on the calling thread instead of
   * being observed.
   */
  @Override
  public List<GroupEntity> getGroupsForPlaylistSync(final long playlistId) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupEntity _item;
        _item = new GroupEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _item.originalName = null;
        } else {
          _item.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _item.customName = null;
        } else {
          _item.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _item.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _item.addedOn = Converters.fromTimestamp(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
        _item.isVisible = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters only by playlist and originalName. A group of any type with that name can be returned,
   * and customName is not consulted.
   */
  @Override
  public GroupEntity findGroupByOriginalName(final long playlistId, final String originalName) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, originalName);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        final GroupEntity _tmp;
        _tmp = new GroupEntity();
        _tmp.id = _cursor.getLong(_cursorIndexOfId);
        _tmp.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmp.categoryId = null;
        } else {
          _tmp.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmp.originalName = null;
        } else {
          _tmp.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _tmp.customName = null;
        } else {
          _tmp.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp.type = null;
        } else {
          _tmp.type = _cursor.getString(_cursorIndexOfType);
        }
        _tmp.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _tmp.addedOn = Converters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
        _tmp.isVisible = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmp.userId = null;
        } else {
          _tmp.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result = _tmp;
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
   * All four arguments must match exactly, so a stored NULL in categoryId, originalName or type
   * never matches. Returns null when nothing does.
   */
  @Override
  public GroupEntity findGroup(final long playlistId, final String categoryId,
      final String originalName, final String type) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND originalName = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, categoryId);
    _argIndex = 3;
    _statement.bindString(_argIndex, originalName);
    _argIndex = 4;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    // Unlike the other single-row lookups, this read runs inside a transaction. Nested inside a
    // caller's transaction, it therefore sees that caller's uncommitted writes.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
        final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
        final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
        final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
        final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
        final GroupEntity _result;
        if (_cursor.moveToFirst()) {
          final GroupEntity _tmp;
          _tmp = new GroupEntity();
          _tmp.id = _cursor.getLong(_cursorIndexOfId);
          _tmp.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          if (_cursor.isNull(_cursorIndexOfCategoryId)) {
            _tmp.categoryId = null;
          } else {
            _tmp.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
          }
          if (_cursor.isNull(_cursorIndexOfOriginalName)) {
            _tmp.originalName = null;
          } else {
            _tmp.originalName = _cursor.getString(_cursorIndexOfOriginalName);
          }
          if (_cursor.isNull(_cursorIndexOfCustomName)) {
            _tmp.customName = null;
          } else {
            _tmp.customName = _cursor.getString(_cursorIndexOfCustomName);
          }
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmp.type = null;
          } else {
            _tmp.type = _cursor.getString(_cursorIndexOfType);
          }
          _tmp.order = _cursor.getInt(_cursorIndexOfOrder);
          final Long _tmp_1;
          if (_cursor.isNull(_cursorIndexOfAddedOn)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getLong(_cursorIndexOfAddedOn);
          }
          _tmp.addedOn = Converters.fromTimestamp(_tmp_1);
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
          _tmp.isVisible = _tmp_2 != 0;
          if (_cursor.isNull(_cursorIndexOfUserId)) {
            _tmp.userId = null;
          } else {
            _tmp.userId = _cursor.getLong(_cursorIndexOfUserId);
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        // Success is set before returning. The inner finally then closes the cursor and releases
        // the query, and only afterwards does the outer finally end the transaction.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default lookup-or-insert inside a single transaction.
  @Override
  public GroupEntity findOrCreateGroup(final long playlistId, final String categoryId,
      final String originalName, final String type, final Long userId) {
    __db.beginTransaction();
    try {
      // Every DAO call the default method makes through this object joins the transaction opened
      // above. If it throws, the success flag is never set and all of its writes roll back
      // together.
      final GroupEntity _result = GroupDao.super.findOrCreateGroup(playlistId, categoryId,
          originalName, type, userId);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * There is no LIMIT. If several rows shared an id, only the first row is mapped. Returns null
   * when no group has this id.
   */
  @Override
  public GroupEntity getGroupById(final long id) {
    final String _sql = "SELECT * FROM groups WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        final GroupEntity _tmp;
        _tmp = new GroupEntity();
        _tmp.id = _cursor.getLong(_cursorIndexOfId);
        _tmp.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmp.categoryId = null;
        } else {
          _tmp.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmp.originalName = null;
        } else {
          _tmp.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _tmp.customName = null;
        } else {
          _tmp.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp.type = null;
        } else {
          _tmp.type = _cursor.getString(_cursorIndexOfType);
        }
        _tmp.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _tmp.addedOn = Converters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
        _tmp.isVisible = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmp.userId = null;
        } else {
          _tmp.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result = _tmp;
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
   * Matches on playlist, originalName and type together, but ignores categoryId. It differs from
   * findGroupByOriginalName only by the type filter.
   */
  @Override
  public GroupEntity findGroupByOriginalNameAndType(final long playlistId,
      final String originalName, final String type) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, originalName);
    _argIndex = 3;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        final GroupEntity _tmp;
        _tmp = new GroupEntity();
        _tmp.id = _cursor.getLong(_cursorIndexOfId);
        _tmp.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmp.categoryId = null;
        } else {
          _tmp.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmp.originalName = null;
        } else {
          _tmp.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _tmp.customName = null;
        } else {
          _tmp.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp.type = null;
        } else {
          _tmp.type = _cursor.getString(_cursorIndexOfType);
        }
        _tmp.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _tmp.addedOn = Converters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
        _tmp.isVisible = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmp.userId = null;
        } else {
          _tmp.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result = _tmp;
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
   * The same lookup as findGroupByCategoryIdAndPlaylistId with an extra type filter. The same
   * category id stored under two types yields separate groups here.
   */
  @Override
  public GroupEntity getGroupByPlaylistAndCategoryId(final long playlistId,
      final String categoryId, final String type) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, categoryId);
    _argIndex = 3;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        final GroupEntity _tmp;
        _tmp = new GroupEntity();
        _tmp.id = _cursor.getLong(_cursorIndexOfId);
        _tmp.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmp.categoryId = null;
        } else {
          _tmp.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmp.originalName = null;
        } else {
          _tmp.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _tmp.customName = null;
        } else {
          _tmp.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp.type = null;
        } else {
          _tmp.type = _cursor.getString(_cursorIndexOfType);
        }
        _tmp.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _tmp.addedOn = Converters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
        _tmp.isVisible = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmp.userId = null;
        } else {
          _tmp.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result = _tmp;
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
   * The same name fills placeholders 2 and 3. For example, a group with originalName "Sports" and
   * customName "My Sports" is found by either string. LIMIT 1 without ORDER BY leaves the choice
   * open when several groups match.
   */
  @Override
  public GroupEntity findGroupByName(final long playlistId, final String name) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND (customName = ? OR originalName = ?) LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, name);
    _argIndex = 3;
    _statement.bindString(_argIndex, name);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        final GroupEntity _tmp;
        _tmp = new GroupEntity();
        _tmp.id = _cursor.getLong(_cursorIndexOfId);
        _tmp.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmp.categoryId = null;
        } else {
          _tmp.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _tmp.originalName = null;
        } else {
          _tmp.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _tmp.customName = null;
        } else {
          _tmp.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp.type = null;
        } else {
          _tmp.type = _cursor.getString(_cursorIndexOfType);
        }
        _tmp.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _tmp.addedOn = Converters.fromTimestamp(_tmp_1);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsVisible);
        _tmp.isVisible = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmp.userId = null;
        } else {
          _tmp.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result = _tmp;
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
   * The query is bound once when this method is called. The returned LiveData re-runs it each time
   * the groups table is invalidated while the LiveData is active.
   */
  @Override
  public LiveData<List<GroupEntity>> getGroupsForPlaylist(final long playlistId) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    // Only writes to groups trigger a refresh. Changes to other tables, such as films or series,
    // do not re-run this query.
    return __db.getInvalidationTracker().createLiveData(new String[] {"groups"}, new Callable<List<GroupEntity>>() {
      @Override
      public List<GroupEntity> call() throws Exception {
        // call runs each time the LiveData recomputes, on the executor Room uses for LiveData
        // queries, not on the thread that called getGroupsForPlaylist.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
          final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
          final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
          final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
          final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final GroupEntity _item;
            _item = new GroupEntity();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _item.categoryId = null;
            } else {
              _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
            }
            if (_cursor.isNull(_cursorIndexOfOriginalName)) {
              _item.originalName = null;
            } else {
              _item.originalName = _cursor.getString(_cursorIndexOfOriginalName);
            }
            if (_cursor.isNull(_cursorIndexOfCustomName)) {
              _item.customName = null;
            } else {
              _item.customName = _cursor.getString(_cursorIndexOfCustomName);
            }
            if (_cursor.isNull(_cursorIndexOfType)) {
              _item.type = null;
            } else {
              _item.type = _cursor.getString(_cursorIndexOfType);
            }
            _item.order = _cursor.getInt(_cursorIndexOfOrder);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfAddedOn)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfAddedOn);
            }
            _item.addedOn = Converters.fromTimestamp(_tmp);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
            _item.isVisible = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _item.userId = null;
            } else {
              _item.userId = _cursor.getLong(_cursorIndexOfUserId);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run. The bound query is kept because every later refresh
          // reuses it.
          _cursor.close();
        }
      }

      // The bound query is returned to Room's pool only when the callable is finalized, because
      // each refresh needs it until then.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * isVisible = 1 picks exactly the rows written with true, since the writers store 1 or 0. Hidden
   * groups are skipped in SQL rather than in Java.
   */
  @Override
  public List<GroupEntity> getVisibleGroupsSorted(final long playlistId) {
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND isVisible = 1 ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupEntity _item;
        _item = new GroupEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _item.originalName = null;
        } else {
          _item.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _item.customName = null;
        } else {
          _item.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _item.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _item.addedOn = Converters.fromTimestamp(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
        _item.isVisible = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Has no playlist or user filter, so it returns groups of the given type from every playlist,
   * mixed together by displayOrder.
   */
  @Override
  public List<GroupEntity> getGroupsByType(final String type) {
    final String _sql = "SELECT * FROM groups WHERE type = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfOriginalName = CursorUtil.getColumnIndexOrThrow(_cursor, "originalName");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final List<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupEntity _item;
        _item = new GroupEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.categoryId = null;
        } else {
          _item.categoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalName)) {
          _item.originalName = null;
        } else {
          _item.originalName = _cursor.getString(_cursorIndexOfOriginalName);
        }
        if (_cursor.isNull(_cursorIndexOfCustomName)) {
          _item.customName = null;
        } else {
          _item.customName = _cursor.getString(_cursorIndexOfCustomName);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        _item.order = _cursor.getInt(_cursorIndexOfOrder);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfAddedOn);
        }
        _item.addedOn = Converters.fromTimestamp(_tmp);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsVisible);
        _item.isVisible = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because Converters is used only through static calls, so Room needs no
   * converter instance for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
