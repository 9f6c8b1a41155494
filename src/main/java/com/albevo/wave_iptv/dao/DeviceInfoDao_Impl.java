/*
 * Stores and reads device records in the device_info table through the Room database passed to the
 * constructor. Writes use a pre-built INSERT OR REPLACE adapter and a shared UPDATE statement, and
 * each runs inside a transaction that commits only when the statement finishes without throwing.
 * Reads bind their parameters into a pooled query and copy the cursor column by column into
 * DeviceInfoEntity objects. They then close the cursor and release the query in a finally block.
 * Booleans are stored as 1 or 0, and dates pass through Converters as nullable Long values in both
 * directions.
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


import com.albevo.wave_iptv.entity.DeviceInfoEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;


/**
 * DAO for device information management.
 */
public final class DeviceInfoDao_Impl implements DeviceInfoDao {
  /**
   * Database used by every method here for transactions, statements and cursors; it is set once in
   * the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused for each insertOrUpdate call; it holds the INSERT OR REPLACE text and
   * the mapping from entity fields to its fourteen placeholders.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDeviceInfoEntity;

  /**
   * One UPDATE statement shared across calls; each caller must acquire, bind, execute and release
   * it, so it is never kept between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateLastSeen;

  /**
   * Only builds the adapter and the shared statement; no SQL runs until a method is called.
   */
  public DeviceInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceInfoEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // The column list order must match bind indices 1 to 14 below. nullif(?, 0) turns an id of
        // 0 into NULL, so an entity with id 0 is written with a NULL id rather than the literal 0.
        // OR REPLACE means a row that conflicts on a key or unique column is deleted and this one
        // is inserted in its place.
        return "INSERT OR REPLACE INTO `device_info` (`id`,`userId`,`deviceName`,`model`,`manufacturer`,`androidVersion`,`sdkInt`,`androidId`,`serialNumber`,`isTV`,`screenResolution`,`isLowRamDevice`,`registeredAt`,`lastSeenAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        // Untyped entry point from the adapter; it casts and forwards, so anything other than a
        // DeviceInfoEntity fails here with a ClassCastException.
        bind(statement, (DeviceInfoEntity) entity);
      }

      public void bind(final SupportSQLiteStatement statement,
          final DeviceInfoEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        // Each nullable text field is bound as SQL NULL when null, so the string binder only ever
        // receives a non-null value.
        if (entity.deviceName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.deviceName);
        }
        if (entity.model == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.model);
        }
        if (entity.manufacturer == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.manufacturer);
        }
        if (entity.androidVersion == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.androidVersion);
        }
        // sdkInt is a primitive, so it is always bound as a number and never as NULL.
        statement.bindLong(7, entity.sdkInt);
        if (entity.androidId == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.androidId);
        }
        if (entity.serialNumber == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.serialNumber);
        }
        // Booleans are stored as 1 for true and 0 for false; the readers below turn any nonzero
        // value back into true.
        final int _tmp = entity.isTV ? 1 : 0;
        statement.bindLong(10, _tmp);
        if (entity.screenResolution == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.screenResolution);
        }
        final int _tmp_1 = entity.isLowRamDevice ? 1 : 0;
        statement.bindLong(12, _tmp_1);
        // Dates go through Converters as nullable Long values, so a null registeredAt is stored as
        // a NULL column instead of a number.
        final Long _tmp_2 = Converters.dateToTimestamp(entity.registeredAt);
        if (_tmp_2 == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, _tmp_2);
        }
        final Long _tmp_3 = Converters.dateToTimestamp(entity.lastSeenAt);
        if (_tmp_3 == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _tmp_3);
        }
      }
    };
    // Only updateLastSeen uses this statement; its first placeholder is the new timestamp and its
    // second is the device id.
    this.__preparedStmtOfUpdateLastSeen = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The timestamp is bound from the app clock through Converters, in the same form as other
        // dates. If no row has the given id,
        // nothing changes and no row is created.
        final String _query = "UPDATE device_info SET lastSeenAt = ? WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Runs the replace inside its own transaction, so a failed insert rolls back. The whole row is
   * replaced, so any field left null in the entity overwrites what was stored; for example, an
   * entity with id 5 and a null serialNumber leaves row 5 with a NULL serialNumber.
   */
  @Override
  public void insertOrUpdate(final DeviceInfoEntity deviceInfo) {
    // Throws if the caller is inside a suspending Room transaction, where this blocking path must
    // not be used.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceInfoEntity.insert(deviceInfo);
      __db.setTransactionSuccessful();
    } finally {
      // This runs even on an exception; if setTransactionSuccessful was not reached, the
      // transaction is rolled back.
      __db.endTransaction();
    }
  }

  /**
   * Stamps an existing row with the current time. The statement goes back to the shared pool in
   * the outer finally, whether the update succeeds or throws.
   */
  @Override
  public void updateLastSeen(final long deviceId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastSeen.acquire();
    // Placeholder 1 is the timestamp and placeholder 2 is the id, matching their order in the
    // UPDATE text.
    _stmt.bindLong(1, Converters.dateToTimestamp(new Date()));
    _stmt.bindLong(2, deviceId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateLastSeen.release(_stmt);
    }
  }

  /**
   * Returns the first row that matches both the user and the Android id, or null when none
   * matches; LIMIT 1 stops any further matching row from being read.
   */
  @Override
  public DeviceInfoEntity getDeviceByAndroidId(final long userId, final String androidId) {
    final String _sql = "SELECT * FROM device_info WHERE userId = ? AND androidId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindString(2, androidId);
    __db.assertNotSuspendingTransaction();
    // Runs the query synchronously on the caller's thread; the cursor must be closed in the
    // finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before any row is read; a missing column
      // throws here instead of giving wrong data later.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "androidVersion");
      final int _cursorIndexOfSdkInt = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkInt");
      final int _cursorIndexOfAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidId");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfIsTV = CursorUtil.getColumnIndexOrThrow(_cursor, "isTV");
      final int _cursorIndexOfScreenResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "screenResolution");
      final int _cursorIndexOfIsLowRamDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowRamDevice");
      final int _cursorIndexOfRegisteredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "registeredAt");
      final int _cursorIndexOfLastSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenAt");
      final DeviceInfoEntity _result;
      // Only the first row is mapped; an empty result gives null rather than an empty entity.
      if (_cursor.moveToFirst()) {
        _result = new DeviceInfoEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _result.deviceName = null;
        } else {
          _result.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _result.model = null;
        } else {
          _result.model = _cursor.getString(_cursorIndexOfModel);
        }
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _result.manufacturer = null;
        } else {
          _result.manufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        if (_cursor.isNull(_cursorIndexOfAndroidVersion)) {
          _result.androidVersion = null;
        } else {
          _result.androidVersion = _cursor.getString(_cursorIndexOfAndroidVersion);
        }
        _result.sdkInt = _cursor.getInt(_cursorIndexOfSdkInt);
        if (_cursor.isNull(_cursorIndexOfAndroidId)) {
          _result.androidId = null;
        } else {
          _result.androidId = _cursor.getString(_cursorIndexOfAndroidId);
        }
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _result.serialNumber = null;
        } else {
          _result.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTV);
        // Any nonzero stored value reads as true, matching the 1 or 0 that the adapter writes.
        _result.isTV = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfScreenResolution)) {
          _result.screenResolution = null;
        } else {
          _result.screenResolution = _cursor.getString(_cursorIndexOfScreenResolution);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLowRamDevice);
        _result.isLowRamDevice = _tmp_1 != 0;
        final Long _tmp_2;
        // A NULL column reaches Converters as a null Long rather than as 0.
        if (_cursor.isNull(_cursorIndexOfRegisteredAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRegisteredAt);
        }
        _result.registeredAt = Converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastSeenAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastSeenAt);
        }
        _result.lastSeenAt = Converters.fromTimestamp(_tmp_3);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the normal and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every device for the user, or an empty list (never null) when none match; the SQL has
   * no ORDER BY, so the order is whatever the database returns.
   */
  @Override
  public List<DeviceInfoEntity> getDevicesForUser(final long userId) {
    final String _sql = "SELECT * FROM device_info WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfManufacturer = CursorUtil.getColumnIndexOrThrow(_cursor, "manufacturer");
      final int _cursorIndexOfAndroidVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "androidVersion");
      final int _cursorIndexOfSdkInt = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkInt");
      final int _cursorIndexOfAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "androidId");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfIsTV = CursorUtil.getColumnIndexOrThrow(_cursor, "isTV");
      final int _cursorIndexOfScreenResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "screenResolution");
      final int _cursorIndexOfIsLowRamDevice = CursorUtil.getColumnIndexOrThrow(_cursor, "isLowRamDevice");
      final int _cursorIndexOfRegisteredAt = CursorUtil.getColumnIndexOrThrow(_cursor, "registeredAt");
      final int _cursorIndexOfLastSeenAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeenAt");
      // Sized from the row count up front, so the list does not grow while rows are added.
      final List<DeviceInfoEntity> _result = new ArrayList<DeviceInfoEntity>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and stops after
      // the last.
      while (_cursor.moveToNext()) {
        final DeviceInfoEntity _item;
        _item = new DeviceInfoEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _item.deviceName = null;
        } else {
          _item.deviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _item.model = null;
        } else {
          _item.model = _cursor.getString(_cursorIndexOfModel);
        }
        if (_cursor.isNull(_cursorIndexOfManufacturer)) {
          _item.manufacturer = null;
        } else {
          _item.manufacturer = _cursor.getString(_cursorIndexOfManufacturer);
        }
        if (_cursor.isNull(_cursorIndexOfAndroidVersion)) {
          _item.androidVersion = null;
        } else {
          _item.androidVersion = _cursor.getString(_cursorIndexOfAndroidVersion);
        }
        _item.sdkInt = _cursor.getInt(_cursorIndexOfSdkInt);
        if (_cursor.isNull(_cursorIndexOfAndroidId)) {
          _item.androidId = null;
        } else {
          _item.androidId = _cursor.getString(_cursorIndexOfAndroidId);
        }
        if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
          _item.serialNumber = null;
        } else {
          _item.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsTV);
        _item.isTV = _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfScreenResolution)) {
          _item.screenResolution = null;
        } else {
          _item.screenResolution = _cursor.getString(_cursorIndexOfScreenResolution);
        }
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsLowRamDevice);
        _item.isLowRamDevice = _tmp_1 != 0;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfRegisteredAt)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfRegisteredAt);
        }
        _item.registeredAt = Converters.fromTimestamp(_tmp_2);
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfLastSeenAt)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfLastSeenAt);
        }
        _item.lastSeenAt = Converters.fromTimestamp(_tmp_3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because this class calls Converters only through static methods.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
