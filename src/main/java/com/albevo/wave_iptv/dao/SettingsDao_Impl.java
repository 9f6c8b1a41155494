/*
 * Keeps per-user settings rows keyed by userId in the settings table and reads them back. Whole
 * rows are saved with an upsert that inserts and, on a uniqueness conflict, updates the row whose
 * userId matches; two reusable shared statements change single flags in place. The four boolean
 * preferences are stored as 0/1 integers, and the language and quality strings may be NULL.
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


import com.albevo.wave_iptv.entity.SettingsEntity;

import java.util.Collections;
import java.util.List;


@SuppressWarnings("unchecked")
public final class SettingsDao_Impl implements SettingsDao {
  /**
   * Database that owns the transactions the write methods open and the pooled query the read runs.
   */
  private final RoomDatabase __db;

  /**
   * Inserts, and falls back to the UPDATE matching userId when the insert conflicts, so
   * saveSettings both creates and replaces a user's row.
   */
  private final EntityUpsertionAdapter<SettingsEntity> __upsertionAdapterOfSettingsEntity;

  /**
   * Changes only autoPlayNextEpisode and leaves the other saved columns as they are.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAutoPlayNextEpisode;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEnableNotifications;

  public SettingsDao_Impl(@NonNull RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateAutoPlayNextEpisode = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on userId alone; with no row for the user it changes nothing, so a row must
        // exist first, e.g. from saveSettings.
        final String _query = "UPDATE settings SET autoPlayNextEpisode = ? WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEnableNotifications = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE settings SET enableNotifications = ? WHERE userId = ?";
        return _query;
      }
    };
    this.__upsertionAdapterOfSettingsEntity = new EntityUpsertionAdapter<SettingsEntity>(new EntityInsertionAdapter<SettingsEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "INSERT INTO `settings` (`userId`,`autoPlayNextEpisode`,`enableNotifications`,`showWatchedContent`,`enableBackgroundVideo`,`preferredLanguage`,`preferredQuality`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SettingsEntity entity) {
        // Slots follow the order of the INSERT column list; changing one without the other shifts
        // values between columns.
        statement.bindLong(1, entity.userId);
        final int _tmp = entity.autoPlayNextEpisode ? 1 : 0;
        statement.bindLong(2, _tmp);
        final int _tmp_1 = entity.enableNotifications ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        final int _tmp_2 = entity.showWatchedContent ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        final int _tmp_3 = entity.enableBackgroundVideo ? 1 : 0;
        statement.bindLong(5, _tmp_3);
        // Null preferences are stored as SQL NULL and come back as null from getSettingsForUser.
        if (entity.preferredLanguage == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.preferredLanguage);
        }
        if (entity.preferredQuality == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.preferredQuality);
        }
      }
    }, new EntityDeletionOrUpdateAdapter<SettingsEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE `settings` SET `userId` = ?,`autoPlayNextEpisode` = ?,`enableNotifications` = ?,`showWatchedContent` = ?,`enableBackgroundVideo` = ?,`preferredLanguage` = ?,`preferredQuality` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final SettingsEntity entity) {
        statement.bindLong(1, entity.userId);
        final int _tmp = entity.autoPlayNextEpisode ? 1 : 0;
        statement.bindLong(2, _tmp);
        final int _tmp_1 = entity.enableNotifications ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        final int _tmp_2 = entity.showWatchedContent ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        final int _tmp_3 = entity.enableBackgroundVideo ? 1 : 0;
        statement.bindLong(5, _tmp_3);
        if (entity.preferredLanguage == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.preferredLanguage);
        }
        if (entity.preferredQuality == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.preferredQuality);
        }
        // Slot 8 fills the WHERE clause with the entity's own userId, so the update targets that
        // user's existing row; slot 1 writes the same id back.
        statement.bindLong(8, entity.userId);
      }
    });
  }

  /**
   * Empty because every column here is a primitive or String bound directly, so no type converters
   * are needed.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void saveSettings(final SettingsEntity settings) {
    __db.assertNotSuspendingTransaction();
    // The upsert runs in its own transaction and is committed only if it returns without throwing.
    __db.beginTransaction();
    try {
      __upsertionAdapterOfSettingsEntity.upsert(settings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAutoPlayNextEpisode(final long userId, final boolean autoPlay) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAutoPlayNextEpisode.acquire();
    int _argIndex = 1;
    // The boolean is bound as 1 or 0 to match how the upsert stores flags.
    final int _tmp = autoPlay ? 1 : 0;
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
      // Released in finally so the cached statement can be reused even if the update throws.
      __preparedStmtOfUpdateAutoPlayNextEpisode.release(_stmt);
    }
  }

  @Override
  public void updateEnableNotifications(final long userId, final boolean enable) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEnableNotifications.acquire();
    int _argIndex = 1;
    final int _tmp = enable ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    try {
      __db.beginTransaction();
      try {
        // Updates zero rows if the user has no settings row yet; no row is created.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateEnableNotifications.release(_stmt);
    }
  }

  @Override
  public SettingsEntity getSettingsForUser(final long userId) {
    final String _sql = "SELECT * FROM settings WHERE userId = ?";
    // Pooled query with one argument slot, released after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Name lookups throw if a column is missing instead of returning -1.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfAutoPlayNextEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "autoPlayNextEpisode");
      final int _cursorIndexOfEnableNotifications = CursorUtil.getColumnIndexOrThrow(_cursor, "enableNotifications");
      final int _cursorIndexOfShowWatchedContent = CursorUtil.getColumnIndexOrThrow(_cursor, "showWatchedContent");
      final int _cursorIndexOfEnableBackgroundVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "enableBackgroundVideo");
      final int _cursorIndexOfPreferredLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredLanguage");
      final int _cursorIndexOfPreferredQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "preferredQuality");
      final SettingsEntity _result;
      // Only the first row is mapped; a user with no saved settings gets null, not a default
      // entity, so callers must handle that case.
      if (_cursor.moveToFirst()) {
        _result = new SettingsEntity();
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAutoPlayNextEpisode);
        // Any non-zero value reads as true, the inverse of the 1/0 the binders write.
        _result.autoPlayNextEpisode = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnableNotifications);
        _result.enableNotifications = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfShowWatchedContent);
        _result.showWatchedContent = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEnableBackgroundVideo);
        _result.enableBackgroundVideo = _tmp_3 != 0;
        // isNull is checked before getString so that a NULL column maps explicitly to null.
        if (_cursor.isNull(_cursorIndexOfPreferredLanguage)) {
          _result.preferredLanguage = null;
        } else {
          _result.preferredLanguage = _cursor.getString(_cursorIndexOfPreferredLanguage);
        }
        if (_cursor.isNull(_cursorIndexOfPreferredQuality)) {
          _result.preferredQuality = null;
        } else {
          _result.preferredQuality = _cursor.getString(_cursorIndexOfPreferredQuality);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both happen even if
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
