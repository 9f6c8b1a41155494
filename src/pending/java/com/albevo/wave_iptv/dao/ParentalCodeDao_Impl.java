/*
 * Keeps a parental-control record per userId in parental_codes: its PIN, active flag,
 * failed-attempt counter and lastUpdated time. saveCode writes a whole entity through an adapter
 * built from a plain INSERT and an UPDATE keyed by userId. The four targeted updates and the three
 * reads all select by userId. The targeted updates only change an existing row, so a user's record
 * must be saved before they have any effect. Each write runs in its own transaction and releases
 * its shared statement in finally; each read closes its cursor and releases its pooled query the
 * same way.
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


import com.albevo.wave_iptv.entity.ParentalCodeEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.Collections;
import java.util.List;


public final class ParentalCodeDao_Impl implements ParentalCodeDao {
  /**
   * Database shared by all statements; each write opens its own transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Sets the PIN and the active flag together, clears failedAttempts, and stamps lastUpdated from
   * the database clock.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdatePinCode;

  private final SharedSQLiteStatement __preparedStmtOfUpdateActivationStatus;

  /**
   * Increments in SQL, so there is no separate read in Java before the write.
   */
  private final SharedSQLiteStatement __preparedStmtOfIncrementFailedAttempts;

  private final SharedSQLiteStatement __preparedStmtOfResetFailedAttempts;

  /**
   * Pairs a plain INSERT with an UPDATE keyed by userId; both bind the same five columns in the
   * same order.
   */
  private final EntityUpsertionAdapter<ParentalCodeEntity> __upsertionAdapterOfParentalCodeEntity;

  public ParentalCodeDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdatePinCode = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // strftime('%s','now') gives whole Unix seconds, and times 1000 gives milliseconds with a
        // zero fraction, so a reading of 5 seconds is stored as 5000.
        final String _query = "UPDATE parental_codes SET pinCode = ?, isActive = ?, failedAttempts = 0, lastUpdated = CAST(strftime('%s','now') AS INTEGER) * 1000 WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateActivationStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Leaves pinCode and failedAttempts as they are; only the flag and the timestamp change.
        final String _query = "UPDATE parental_codes SET isActive = ?, lastUpdated = CAST(strftime('%s','now') AS INTEGER) * 1000 WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfIncrementFailedAttempts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Adds 1 to the stored value, so a counter at 2 becomes 3.
        final String _query = "UPDATE parental_codes SET failedAttempts = failedAttempts + 1 WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfResetFailedAttempts = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE parental_codes SET failedAttempts = 0 WHERE userId = ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfParentalCodeEntity = new EntityUpsertionAdapter<ParentalCodeEntity>(new EntityInsertionAdapter<ParentalCodeEntity>(__db) {
      @Override
      public String createQuery() {
        // Plain INSERT with no conflict clause, unlike the movie favorites insert.
        return "INSERT INTO `parental_codes` (`userId`,`pinCode`,`isActive`,`failedAttempts`,`lastUpdated`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ParentalCodeEntity entity) {
        statement.bindLong(1, entity.userId);
        if (entity.pinCode == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.pinCode);
        }
        // Booleans are stored as 1 or 0.
        final int _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.failedAttempts);
        // A null lastUpdated, or one Converters maps to null, is bound as SQL NULL.
        final Long _tmp_1 = Converters.dateToTimestamp(entity.lastUpdated);
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<ParentalCodeEntity>(__db) {
      @Override
      public String createQuery() {
        // userId is both set and matched, bound to the same value at positions 1 and 6, so the
        // row's key never changes through this statement.
        return "UPDATE `parental_codes` SET `userId` = ?,`pinCode` = ?,`isActive` = ?,`failedAttempts` = ?,`lastUpdated` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ParentalCodeEntity entity) {
        statement.bindLong(1, entity.userId);
        if (entity.pinCode == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.pinCode);
        }
        final int _tmp = entity.isActive ? 1 : 0;
        statement.bindLong(3, _tmp);
        statement.bindLong(4, entity.failedAttempts);
        final Long _tmp_1 = Converters.dateToTimestamp(entity.lastUpdated);
        if (_tmp_1 == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, _tmp_1);
        }
        statement.bindLong(6, entity.userId);
      }
    });
  }

  /**
   * Affects no row when nothing is saved for the user, and inserts nothing.
   */
  @Override
  public void updatePinCode(final long userId, final String newPin,
      final boolean isActive) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePinCode.acquire();
    int _argIndex = 1;
    // The framework's bindString rejects null, so newPin must be non-null.
    _stmt.bindString(_argIndex, newPin);
    _argIndex = 2;
    final int _tmp = isActive ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 3;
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
      __preparedStmtOfUpdatePinCode.release(_stmt);
    }
  }

  /**
   * Changes nothing when the user has no saved row.
   */
  @Override
  public void updateActivationStatus(final long userId, final boolean isActive) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateActivationStatus.acquire();
    int _argIndex = 1;
    final int _tmp = isActive ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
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
      __preparedStmtOfUpdateActivationStatus.release(_stmt);
    }
  }

  /**
   * The counter only grows here; resetFailedAttempts and updatePinCode set it back to 0.
   */
  @Override
  public void incrementFailedAttempts(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfIncrementFailedAttempts.acquire();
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
      __preparedStmtOfIncrementFailedAttempts.release(_stmt);
    }
  }

  /**
   * Clears the counter without touching lastUpdated, unlike updatePinCode.
   */
  @Override
  public void resetFailedAttempts(final long userId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetFailedAttempts.acquire();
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
      __preparedStmtOfResetFailedAttempts.release(_stmt);
    }
  }

  /**
   * Runs the combined adapter inside one transaction, so a throw leaves the transaction unmarked
   * and endTransaction rolls it back.
   */
  @Override
  public void saveCode(final ParentalCodeEntity code) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __upsertionAdapterOfParentalCodeEntity.c(code);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns null when no row exists for the user; only the first row is read.
   */
  @Override
  public ParentalCodeEntity getCodeForUser(final long userId) {
    final String _sql = "SELECT * FROM parental_codes WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPinCode = CursorUtil.getColumnIndexOrThrow(_cursor, "pinCode");
      final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
      final int _cursorIndexOfFailedAttempts = CursorUtil.getColumnIndexOrThrow(_cursor, "failedAttempts");
      final int _cursorIndexOfLastUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdated");
      final ParentalCodeEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new ParentalCodeEntity();
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfPinCode)) {
          _result.pinCode = null;
        } else {
          _result.pinCode = _cursor.getString(_cursorIndexOfPinCode);
        }
        final boolean _tmpIsActive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
        // Any nonzero isActive reads as true.
        _tmpIsActive = _tmp != 0;
        _result.isActive = _tmpIsActive;
        _result.failedAttempts = _cursor.getInt(_cursorIndexOfFailedAttempts);
        final Long _tmpLastUpdated;
        if (_cursor.isNull(_cursorIndexOfLastUpdated)) {
          _tmpLastUpdated = null;
        } else {
          _tmpLastUpdated = _cursor.getLong(_cursorIndexOfLastUpdated);
        }
        // A NULL lastUpdated is passed to Converters.fromTimestamp as null.
        _result.lastUpdated = Converters.fromTimestamp(_tmpLastUpdated);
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
   * A missing row returns false, the same as a saved but inactive code.
   */
  @Override
  public boolean isParentalCodeActive(final long userId) {
    final String _sql = "SELECT isActive FROM parental_codes WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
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

  /**
   * A missing row returns 0, which looks the same as a saved user with no failed attempts.
   */
  @Override
  public int getFailedAttempts(final long userId) {
    final String _sql = "SELECT failedAttempts FROM parental_codes WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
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

  /**
   * Reports no converter classes; Converters is called directly through static calls.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
