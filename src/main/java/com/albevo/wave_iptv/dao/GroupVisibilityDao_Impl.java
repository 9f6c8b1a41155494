/*
 * Stores per-user, per-group visibility overrides in the group_visibility table through Room.
 * Writes go through one upsertion adapter, which inserts a row and falls back to an update keyed
 * on userId and groupId. Two shared DELETE statements remove either one override or all of a
 * user's overrides, and each write runs in its own transaction. Reads return a tri-state Boolean,
 * or a map from groupId to Boolean, where null means no row or a null column. The last four
 * methods are thin aliases that forward to the queries above them.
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


import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


@SuppressWarnings({"unchecked", "deprecation"})
public final class GroupVisibilityDao_Impl implements GroupVisibilityDao {
  // The Room database that every statement, adapter and transaction in this class is bound to; it
  // is handed to each of them in the constructor.
  private final RoomDatabase __db;

  // Room's upsertion adapter tries the INSERT adapter first and runs the UPDATE adapter only when
  // the insert fails with a unique constraint conflict.
  private final EntityUpsertionAdapter<GroupVisibilityEntity> __upsertionAdapterOfGroupVisibilityEntity;

  // A shared statement compiles its SQL once and hands out the same statement object between
  // acquire and release, so every caller must release it, even on failure.
  private final SharedSQLiteStatement __preparedStmtOfClearVisibilityOverride;

  private final SharedSQLiteStatement __preparedStmtOfClearAllVisibilityOverridesForUser;

  public GroupVisibilityDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfClearVisibilityOverride = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM group_visibility WHERE userId = ? AND groupId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllVisibilityOverridesForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM group_visibility WHERE userId = ?";
        return _query;
      }
    };
    // The update binds userId and groupId a second time, in slots 4 and 5, after the three SET
    // values, so a conflicting row is rewritten in place; isVisible is stored as 1 for true and 0
    // for false.
    this.__upsertionAdapterOfGroupVisibilityEntity = new EntityUpsertionAdapter<GroupVisibilityEntity>(new EntityInsertionAdapter<GroupVisibilityEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT INTO `group_visibility` (`userId`,`groupId`,`isVisible`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final GroupVisibilityEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.groupId);
        final int _tmp = entity.isVisible ? 1 : 0;
        statement.bindLong(3, _tmp);
      }
    }, new EntityDeletionOrUpdateAdapter<GroupVisibilityEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `group_visibility` SET `userId` = ?,`groupId` = ?,`isVisible` = ? WHERE `userId` = ? AND `groupId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final GroupVisibilityEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.groupId);
        final int _tmp = entity.isVisible ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.userId);
        statement.bindLong(5, entity.groupId);
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void setGroupVisibility(final GroupVisibilityEntity visibility) {
    // Room's guard that this blocking call is not made while the thread holds a coroutine-based
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    // If upsert throws, setTransactionSuccessful is never reached, and the endTransaction in the
    // finally block rolls the write back.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfGroupVisibilityEntity.upsert(visibility);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setGroupVisibilities(final List<GroupVisibilityEntity> visibilities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is upserted inside one transaction, so one failing entity rolls back all of
      // them; an empty list writes nothing.
      __upsertionAdapterOfGroupVisibilityEntity.upsert(visibilities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearVisibilityOverride(final long userId, final long groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearVisibilityOverride.acquire();
    int _argIndex = 1;
    // The arguments are bound before the transaction starts, and the outer finally releases the
    // statement even if beginTransaction or the delete throws.
    _stmt.bindLong(_argIndex, userId);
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
      __preparedStmtOfClearVisibilityOverride.release(_stmt);
    }
  }

  @Override
  public void clearAllVisibilityOverridesForUser(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllVisibilityOverridesForUser.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // A user with no rows simply affects zero rows; the returned count is ignored, so this is
        // not an error.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearAllVisibilityOverridesForUser.release(_stmt);
    }
  }

  @Override
  public Boolean getVisibilityForGroup(final long userId, final long groupId) {
    final String _sql = "SELECT isVisible FROM group_visibility WHERE userId = ? AND groupId = ?";
    // Takes a pooled query with room for two bind arguments; the release call in the finally block
    // returns it to the pool after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final Boolean _result;
      // Null comes back both when no row matches and when isVisible is null, so callers cannot
      // tell these apart; any nonzero value reads as true, so 1 gives true and 0 gives false.
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp == null ? null : _tmp != 0;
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
  public Map<Long, Boolean> getAllVisibilitiesForUser(final long userId) {
    // The query has no ORDER BY, so the map's order is whatever order SQLite returns the rows in,
    // and the LinkedHashMap preserves it.
    final String _sql = "SELECT groupId, isVisible FROM group_visibility WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // getColumnIndexOrThrow throws if a column is absent from the result instead of returning
      // -1.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfIsVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible");
      final Map<Long, Boolean> _result = new LinkedHashMap<Long, Boolean>();
      while (_cursor.moveToNext()) {
        // A null groupId becomes a null map key.
        final Long _key = _cursor.isNull(_cursorIndexOfGroupId) ? null : _cursor.getLong(_cursorIndexOfGroupId);
        // A null visibility always replaces any earlier entry for the same group.
        if (_cursor.isNull(_cursorIndexOfIsVisible)) {
          _result.put(_key, null);
          continue;
        }
        Boolean _value = null;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfIsVisible)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfIsVisible);
        }
        _value = _tmp == null ? null : _tmp != 0;
        // For non-null values, only the first row for a group is kept. Rows (5,1) then (5,0) give
        // {5=true}, while rows (5,1) then (5,null) give {5=null} through the branch above.
        if (!_result.containsKey(_key)) {
          _result.put(_key, _value);
        }
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The interface's names for the queries above.

  @Override
  public LinkedHashMap mapVisibility(final long userId) {
    // Copies the map into a new LinkedHashMap, which keeps its key order, and returns it as a raw
    // type to match the interface.
    return new LinkedHashMap<Long, Boolean>(getAllVisibilitiesForUser(userId));
  }

  @Override
  public void saveVisibility(final GroupVisibilityEntity visibility) {
    setGroupVisibility(visibility);
  }

  @Override
  public void saveAll(final ArrayList<GroupVisibilityEntity> visibilities) {
    setGroupVisibilities(visibilities);
  }

  @Override
  public Boolean isVisible(final long groupId, final long userId) {
    // The interface takes groupId first, but the query method takes userId first, so the arguments
    // are swapped here; passing them unswapped would look up a different row.
    return getVisibilityForGroup(userId, groupId);
  }
}
