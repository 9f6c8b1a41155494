/*
 * Reads and writes the epg table, whose rows hold a channel's programme title, description and
 * start/stop text per playlistId, and maps them to EPGEntity objects; some lookups join chaines_tv
 * on epg.channel = chaines_tv.tvgId to filter by group or by channel row. Writes use one insertion
 * adapter and three shared delete statements built in the constructor, each run inside a
 * beginTransaction/endTransaction bracket. Reads size a RoomSQLiteQuery to their placeholder
 * count, bind by 1-based index, map each cursor row to a new object and release everything in
 * finally. Time bounds are bound as strings and compared as text, so they follow time order only
 * when formatted like the stored values.
 */
package com.albevo.wave_iptv;

import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps no mutable state: the only fields are final and set in the constructor, and every read
 * acquires and releases its own query object per call. Between calls, the only shared pieces are
 * __db, the insertion adapter and the three delete statements.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EPGDao_Impl implements EPGDao {
  // Handle that every statement and transaction goes through. The adapter and the three shared
  // delete statements are created over this same handle, so they all act on one database.
  private final androidx.room.u_2 __db;

  // Holds the INSERT OR REPLACE for epg and the binder that fills its ten placeholders from an
  // EPGEntity; insert and insertAll both pass their entities through it.
  private final EntityInsertionAdapter __insertionAdapterOfEPGEntity;

  // Shared DELETE used only by deleteOldPrograms. It is acquired per call and handed back with
  // release in a finally block, so a failed delete does not keep it checked out.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOldPrograms;

  // Shared DELETE used only by cleanupOldEPG. Its cutoff is computed inside SQLite from the
  // current time rather than passed in as a string.
  private final SharedSQLiteStatement __preparedStmtOfCleanupOldEPG;

  // Shared DELETE used only by deleteAllEpgForPlaylist. It takes only the playlist id, so it
  // removes rows of every channel and every time.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEpgForPlaylist;

  // Only SQL text and binding are defined here; nothing touches the database until a method
  // acquires one of these objects. Each anonymous subclass passes __db to its superclass
  // constructor.
  public EPGDao_Impl(final androidx.room.u_2 __db) {
    this.__db = __db;
    this.__insertionAdapterOfEPGEntity = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // The column list order fixes the bind indexes used below: 1 id, 2 playlistId, 3 channel,
        // 4 title, 5 desc, 6 start, 7 stop, 8 isEmpty, 9 durationMinutes, 10 startPosition.
        // nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 is written without an
        // explicit id. Any other id is written as given and, under OR REPLACE, takes the place of
        // a row it collides with on a unique key.
        return "INSERT OR REPLACE INTO `epg` (`id`,`playlistId`,`channel`,`title`,`desc`,`start`,`stop`,`isEmpty`,`durationMinutes`,`startPosition`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      // Untyped entry point called by the adapter; forwards to the typed binder.
      @Override
      public void bind(final SupportSQLiteStatement statement, final Object entity) {
        // The cast throws ClassCastException for any object that is not an EPGEntity, so only epg
        // entities may be handed to this adapter.
        bind(statement, (EPGEntity) entity);
      }

      // Sets all ten placeholders on each call, so a statement reused across rows never carries a
      // value over from the previous entity. Only playlistId has a null branch; the string fields
      // are bound as they are.
      public void bind(final SupportSQLiteStatement statement, final EPGEntity entity) {
        statement.bindLong(1, entity.id);
        // A null Long would throw NullPointerException when unboxed for bindLong, so it is bound
        // as SQL NULL instead. The readers below map that NULL back to a null playlistId.
        if (entity.playlistId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.playlistId);
        }
        statement.bindString(3, entity.channel);
        statement.bindString(4, entity.title);
        statement.bindString(5, entity.desc);
        statement.bindString(6, entity.start);
        statement.bindString(7, entity.stop);
        // The boolean is stored as 1 or 0. Every reader in this class turns it back with != 0, so
        // any nonzero stored value reads as true.
        final int _tmp = entity.isEmpty ? 1 : 0;
        statement.bindLong(8, _tmp);
        statement.bindLong(9, entity.durationMinutes);
        statement.bindLong(10, entity.startPosition);
      }
    };
    // Bound in deleteOldPrograms with playlistId at index 1 and threshold at index 2. start is
    // compared with the threshold as text and the test is strict, so a row whose start equals the
    // threshold is kept.
    this.__preparedStmtOfDeleteOldPrograms = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM epg WHERE playlistId = ? AND start < ?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanupOldEPG = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The day count is joined into a datetime() modifier: daysToKeep 7 gives '-' || 7 || '
        // days' = '-7 days'. The cutoff is then SQLite's current UTC time minus seven days, as
        // 'YYYY-MM-DD HH:MM:SS' text, and rows of the playlist whose start sorts before that text
        // are deleted. daysToKeep 0 gives '-0 days', a cutoff of the current moment.
        final String _query = "DELETE FROM epg WHERE playlistId = ? AND start < datetime('now', '-' || ? || ' days')";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEpgForPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no time condition, so every epg row of the playlist is deleted, whichever
        // channel it belongs to.
        final String _query = "DELETE FROM epg WHERE playlistId = ?";
        return _query;
      }
    };
  }

  // Returns an empty list because every column here is handled with plain long, int and string
  // binds and reads. No converter class sits between the cursor and the entity fields.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Writes one entity through the shared adapter inside its own transaction.
  // setTransactionSuccessful comes after the insert, so it is reached only when the insert
  // returned normally. If the insert throws, endTransaction in finally still closes the
  // transaction, without that mark.
  @Override
  public void insert(final EPGEntity epgEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEPGEntity.insert(epgEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Uses the same bracket as insert, but the whole list goes to the adapter in one call inside one
  // transaction. The list is therefore marked successful as a unit, and a throw on any entity
  // leaves the whole transaction unmarked.
  @Override
  public void insertAll(final List<EPGEntity> epgEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEPGEntity.insert(epgEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Delegates to the default insertEPGBatch body declared on EPGDao and runs it inside a
  // transaction opened here, so every write that body makes happens while this transaction is
  // open. The count it returns is passed back unchanged, after the transaction is marked
  // successful.
  @Override
  public int insertEPGBatch(final List<EPGEntity> epgEntities) {
    __db.beginTransaction();
    try {
      int _result = EPGDao.super.insertEPGBatch(epgEntities);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes one playlist's rows whose start text sorts before threshold. The shared statement is
  // acquired, bound and executed inside a transaction. The outer finally releases it whether the
  // delete succeeds or throws, and the affected-row count is not returned.
  @Override
  public void deleteOldPrograms(final long playlistId, final String threshold) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldPrograms.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _stmt.bindString(_argIndex, threshold);
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete reports how many rows were removed; this method discards that
        // number, while cleanupOldEPG returns it.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteOldPrograms.release(_stmt);
    }
  }

  // Deletes one playlist's rows that start before the current time minus daysToKeep days, and
  // returns the count that executeUpdateDelete reports. Example: daysToKeep 3 binds 3 at index 2,
  // the SQL builds '-3 days', and rows starting earlier than three days ago are deleted.
  @Override
  public int cleanupOldEPG(final long playlistId, final int daysToKeep) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanupOldEPG.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, daysToKeep);
    try {
      __db.beginTransaction();
      try {
        // Returning from inside the inner try still runs both finally blocks. The transaction ends
        // and the statement is released before the count reaches the caller.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfCleanupOldEPG.release(_stmt);
    }
  }

  // Clears one playlist's schedule with a single DELETE inside a transaction. The statement goes
  // back through release in the outer finally even when the delete throws.
  @Override
  public void deleteAllEpgForPlaylist(final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEpgForPlaylist.acquire();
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
      __preparedStmtOfDeleteAllEpgForPlaylist.release(_stmt);
    }
  }

  // Returns up to 500 rows for one playlist and channel. The SQL has no ORDER BY, so when more
  // than 500 rows match, SQLite decides which ones come back and in what order.
  @Override
  public List<EPGEntity> loadAllByChannelId(final long playlistId, final String channelId) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? LIMIT 500";
    // The second argument is the number of placeholders in _sql, two here; it has to match the
    // highest index bound below.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column index is resolved by name once, before the loop, so every row is read by
      // position. getColumnIndexOrThrow raises an error here if a name is absent from the result,
      // before any row is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      // getCount() sizes the list to the row count. The loop appends exactly one new entity per
      // row, so no entity object is shared between rows.
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        // playlistId is the only nullable epg column read with an isNull check. Reading it with
        // getLong alone would lose the difference between NULL and a stored number, so the branch
        // keeps a stored NULL as a null Long.
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds the programme airing at now on a channel given by its chaines_tv row id: the join maps
  // c.id to c.tvgId and matches that against epg.channel. A row matches when start <= now and stop
  // > now, and with overlapping rows the latest start wins. Example: at 20:30, rows 20:00–21:00
  // and 20:15–20:45 both match and the 20:15 row is returned. No match returns null.
  @Override
  public EPGEntity getCurrentProgramForChannel(final long playlistId, final int channelId,
      final String now) {
    final String _sql = "SELECT e.* FROM epg e INNER JOIN chaines_tv c ON e.channel = c.tvgId WHERE e.playlistId = ? AND c.id = ? AND e.start <= ? AND e.stop > ? ORDER BY e.start DESC LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    // channelId is an int here because it is compared with chaines_tv.id, not with the text
    // channel column.
    _statement.bindLong(_argIndex, channelId);
    _argIndex = 3;
    _statement.bindString(_argIndex, now);
    _argIndex = 4;
    // now fills both the start bound and the stop bound, at indexes 3 and 4.
    _statement.bindString(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final EPGEntity _result;
      // moveToFirst is false when no row matched, and the method then returns null rather than an
      // empty entity. LIMIT 1 means at most one row is mapped.
      if (_cursor.moveToFirst()) {
        _result = new EPGEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _result.playlistId = null;
        } else {
          _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _result.channel = _cursor.getString(_cursorIndexOfChannel);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.desc = _cursor.getString(_cursorIndexOfDesc);
        _result.start = _cursor.getString(_cursorIndexOfStart);
        _result.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _result.isEmpty = _tmpIsEmpty != 0;
        _result.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _result.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Applies the same current-programme test as getCurrentProgram, by tvg id. The select list
  // carries only id, title, start and stop plus three literal zeros. The returned entity therefore
  // has isEmpty false, durationMinutes 0 and startPosition 0 whatever is stored, and playlistId,
  // channel and desc are never set from the row.
  @Override
  public EPGEntity getCurrentProgramLight(final long playlistId, final String tvgId,
      final String currentTime) {
    final String _sql = "SELECT id, title, start, stop, 0 AS isEmpty, 0 AS durationMinutes, 0 AS startPosition FROM epg WHERE playlistId = ? AND channel = ? AND start <= ? AND stop > ? ORDER BY start DESC LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, tvgId);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final EPGEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new EPGEntity();
        // Positions 0 to 6 follow the select list in _sql exactly. No lookup by name is done, so
        // changing the column order there means changing these indexes.
        _result.id = _cursor.getLong(0);
        _result.title = _cursor.getString(1);
        _result.start = _cursor.getString(2);
        _result.stop = _cursor.getString(3);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(4);
        _result.isEmpty = _tmpIsEmpty != 0;
        _result.durationMinutes = _cursor.getInt(5);
        _result.startPosition = _cursor.getInt(6);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a channel's rows whose start lies in the half-open range startTime <= start < endTime,
  // earliest first, with no row cap. Only start is tested: for a 20:00–22:00 range, a programme
  // running 19:30–20:30 is left out, and so is one starting at 22:00.
  @Override
  public List<EPGEntity> getEPGByTvgIdAndTimeRange(final long playlistId, final String channelId,
      final String startTime, final String endTime) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start >= ? AND start < ? ORDER BY start";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelId);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Works like getCurrentProgram, but the stop test is inclusive, stop >= time. Example: for a
  // 20:00–21:00 programme at time 21:00, this method matches it where getCurrentProgram does not.
  // If a 21:00–22:00 row also exists, both match and the later start, 21:00, is returned.
  @Override
  public EPGEntity getProgrammeForChannelAtTime(final long playlistId, final String channel,
      final String time) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start <= ? AND stop >= ? ORDER BY start DESC LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channel);
    _argIndex = 3;
    _statement.bindString(_argIndex, time);
    _argIndex = 4;
    _statement.bindString(_argIndex, time);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final EPGEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new EPGEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _result.playlistId = null;
        } else {
          _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _result.channel = _cursor.getString(_cursorIndexOfChannel);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.desc = _cursor.getString(_cursorIndexOfDesc);
        _result.start = _cursor.getString(_cursorIndexOfStart);
        _result.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _result.isEmpty = _tmpIsEmpty != 0;
        _result.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _result.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the programme airing at now on the channel whose tvg id equals the epg channel column.
  // The test is start <= now < stop, the latest start wins, at most one row is read, and the
  // result is null when none matches.
  @Override
  public EPGEntity getCurrentProgram(final long playlistId, final String tvgId, final String now) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start <= ? AND stop > ? ORDER BY start DESC LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, tvgId);
    _argIndex = 3;
    _statement.bindString(_argIndex, now);
    _argIndex = 4;
    _statement.bindString(_argIndex, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final EPGEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new EPGEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _result.playlistId = null;
        } else {
          _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _result.channel = _cursor.getString(_cursorIndexOfChannel);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.desc = _cursor.getString(_cursorIndexOfDesc);
        _result.start = _cursor.getString(_cursorIndexOfStart);
        _result.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _result.isEmpty = _tmpIsEmpty != 0;
        _result.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _result.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the earliest row of the channel with start >= afterTime, or null. A programme already
  // running at afterTime is excluded because its start is earlier. A programme starting exactly at
  // afterTime is included.
  @Override
  public EPGEntity getNextProgram(final long playlistId, final String channel,
      final String afterTime) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start >= ? ORDER BY start ASC LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channel);
    _argIndex = 3;
    _statement.bindString(_argIndex, afterTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final EPGEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new EPGEntity();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _result.playlistId = null;
        } else {
          _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _result.channel = _cursor.getString(_cursorIndexOfChannel);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.desc = _cursor.getString(_cursorIndexOfDesc);
        _result.start = _cursor.getString(_cursorIndexOfStart);
        _result.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _result.isEmpty = _tmpIsEmpty != 0;
        _result.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _result.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to 24 rows of the channel with start >= currentTime, earliest first. The programme
  // running at currentTime is left out unless it starts exactly then.
  @Override
  public List<EPGEntity> getUpcomingProgrammesForChannel(final long playlistId,
      final String channelId, final String currentTime) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start >= ? ORDER BY start ASC LIMIT 24";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelId);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Tests stop > currentTime rather than start, so the programme running now is included along
  // with later ones; rows are ordered by start and capped at 100. Example: at 20:30 a 20:00–21:00
  // row is kept, while a 19:00–20:30 row is dropped because its stop is not after 20:30.
  @Override
  public List<EPGEntity> getCurrentAndFutureProgramsByChannelId(final long playlistId,
      final String channelId, final String currentTime) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND stop > ? ORDER BY start LIMIT 100";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelId);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Pages through the same current-and-future rows as getCurrentAndFutureProgramsByChannelId.
  // Example: limit 20 and offset 40 give the 41st to 60th rows in start order. In SQLite a
  // negative LIMIT removes the cap. Rows that share a start value have no fixed order between
  // them, so pages that split such ties may not line up from call to call.
  @Override
  public List<EPGEntity> getCurrentAndFutureProgramsByChannelIdPaginated(final long playlistId,
      final String channelId, final String currentTime, final int limit, final int offset) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND stop > ? ORDER BY start LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelId);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 4;
    // limit and offset bind at indexes 4 and 5, in the same order as the LIMIT and OFFSET
    // placeholders.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns, for each channel in a chaines_tv group, the programme airing at currentTime. The
  // inner query picks each channel's latest start among rows with start <= currentTime < stop. The
  // outer join then keeps the epg rows of that channel whose start equals that maximum. Example:
  // at 20:30, rows 20:00–21:00 and 20:15–20:45 give maxStart 20:15, so only the 20:15 row is
  // returned. Rows are ordered by channel.
  @Override
  public List<EPGEntity> getCurrentProgramsForGroupId(final long playlistId, final long groupId,
      final String currentTime) {
    // Placeholders in order: inner playlistId, currentTime twice for the start and stop tests,
    // outer playlistId, then groupId. The binds below follow that order, so playlistId is bound at
    // both 1 and 4.
    final String _sql = "SELECT e.* FROM epg e INNER JOIN chaines_tv c ON e.channel = c.tvgId INNER JOIN (SELECT channel, MAX(start) AS maxStart             FROM epg             WHERE playlistId = ? AND start <= ? AND stop > ?             GROUP BY channel) current ON e.channel = current.channel AND e.start = current.maxStart WHERE e.playlistId = ? AND c.groupId = ? ORDER BY e.channel";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    // The read runs inside a transaction that is marked successful only after every row is mapped,
    // so the cursor is consumed while the transaction is open. endTransaction in the outer finally
    // runs after the cursor is closed.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
        final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
        final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
        final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
        final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
        final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
        final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
        // Each cursor row is one epg row joined with one chaines_tv row. A tvg id held by two
        // channel rows of the group therefore yields its programme twice, and a second epg row
        // sharing the channel and the maximum start is returned as well.
        while (_cursor.moveToNext()) {
          final EPGEntity _item;
          _item = new EPGEntity();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
            _item.playlistId = null;
          } else {
            _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          }
          _item.channel = _cursor.getString(_cursorIndexOfChannel);
          _item.title = _cursor.getString(_cursorIndexOfTitle);
          _item.desc = _cursor.getString(_cursorIndexOfDesc);
          _item.start = _cursor.getString(_cursorIndexOfStart);
          _item.stop = _cursor.getString(_cursorIndexOfStop);
          final int _tmpIsEmpty;
          _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
          _item.isEmpty = _tmpIsEmpty != 0;
          _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
          _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
          _result.add(_item);
        }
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

  // Returns rows for a set of channels whose start lies in startTime <= start < endTime, ordered
  // by channel then start. The cap of 1000 applies to the total, not per channel. The IN list is
  // built at run time with one placeholder per channel, so the SQL text and the argument count
  // change with the list size.
  @Override
  public List<EPGEntity> getEPGForChannels(final long playlistId, final List<String> channels,
      final String startTime, final String endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT * FROM epg WHERE playlistId = ? AND channel IN (");
    // A null list still gets one placeholder, later bound to NULL; channel IN (NULL) is never
    // true, so no rows return. An empty list gets no placeholders, which gives IN (), and SQLite
    // treats that as matching nothing.
    final int _inputSize = channels == null ? 1 : channels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" AND start >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND start < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY channel, start LIMIT 1000");
    final String _sql = _stringBuilder.toString();
    // The arguments are one playlistId, the channel placeholders and two time bounds. Example: two
    // channels give IN (?,?) and 5 arguments, with the channels at indexes 2 and 3, startTime at 4
    // and endTime at 5.
    final int _argCount = 3 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    if (channels == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : channels) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    // The index is reset from _inputSize rather than taken from the loop counter. This keeps the
    // time bounds in the right slots in the null-list case too, where bindNull used one slot
    // without advancing the index.
    _argIndex = 2 + _inputSize;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 3 + _inputSize;
    _statement.bindString(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item_1.playlistId = null;
        } else {
          _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.desc = _cursor.getString(_cursorIndexOfDesc);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same channel-set and start-range query as getEPGForChannels, with the same null and
  // empty-list handling. There is no LIMIT, so every matching row for the listed channels is
  // returned.
  @Override
  public List<EPGEntity> getEPGForChannelBatch(final long playlistId,
      final List<String> channels, final String startTime, final String endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT * FROM epg WHERE playlistId = ? AND channel IN (");
    final int _inputSize = channels == null ? 1 : channels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" AND start >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND start < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY channel, start");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 3 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    if (channels == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : channels) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    _argIndex = 2 + _inputSize;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 3 + _inputSize;
    _statement.bindString(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item_1.playlistId = null;
        } else {
          _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.desc = _cursor.getString(_cursorIndexOfDesc);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Filters by group through the chaines_tv join and by a caller-supplied channel list, with start
  // in [startTime, endTime). The IN list sits at the end of the SQL, so the four fixed arguments
  // take indexes 1 to 4 and the channel ids follow from 5. Example: three ids give 7 arguments,
  // with the ids at indexes 5, 6 and 7.
  @Override
  public List<EPGEntity> getEPGForVisibleChannels(final long playlistId, final long groupId,
      final List<String> channelIds, final String startTime, final String endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT epg.* FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? AND epg.start >= ? AND epg.start < ? AND epg.channel IN (");
    final int _inputSize = channelIds == null ? 1 : channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY epg.channel, epg.start");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 4 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTime);
    _argIndex = 5;
    // A null list binds a single NULL at index 5, and IN (NULL) matches no row.
    if (channelIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : channelIds) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item_1.playlistId = null;
        } else {
          _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.desc = _cursor.getString(_cursorIndexOfDesc);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns a group's programmes across all its channels, with no time filter and a cap of 1000
  // rows. Rows are ordered by start alone, so channels interleave. An epg row appears once for
  // each chaines_tv row of the group that carries its tvg id.
  @Override
  public List<EPGEntity> getEPGByGroupId(final long playlistId, final long groupId) {
    final String _sql = "SELECT epg.* FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? ORDER BY epg.start LIMIT 1000";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Group and start-range version of getEPGByGroupId, ordered by channel then start and capped at
  // 1000. The read runs inside a transaction that is marked successful only after all rows are
  // mapped.
  @Override
  public List<EPGEntity> getEPGByGroupIdAndTimeRange(final long playlistId, final long groupId,
      final String startTime, final String endTime) {
    final String _sql = "SELECT epg.* FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? AND epg.start >= ? AND epg.start < ? ORDER BY epg.channel, epg.start LIMIT 1000";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
        final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
        final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
        final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
        final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
        final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
        final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EPGEntity _item;
          _item = new EPGEntity();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
            _item.playlistId = null;
          } else {
            _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          }
          _item.channel = _cursor.getString(_cursorIndexOfChannel);
          _item.title = _cursor.getString(_cursorIndexOfTitle);
          _item.desc = _cursor.getString(_cursorIndexOfDesc);
          _item.start = _cursor.getString(_cursorIndexOfStart);
          _item.stop = _cursor.getString(_cursorIndexOfStop);
          final int _tmpIsEmpty;
          _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
          _item.isEmpty = _tmpIsEmpty != 0;
          _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
          _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
          _result.add(_item);
        }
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

  // Pages through the same rows as getEPGByGroupIdAndTimeRange, using the caller's limit and
  // offset in place of the fixed cap. Ordering by channel then start gives a stable page order as
  // long as no channel has two rows with the same start.
  @Override
  public List<EPGEntity> getEPGByGroupIdAndTimeRangePaginated(final long playlistId,
      final long groupId, final String startTime, final String endTime, final int limit,
      final int offset) {
    final String _sql = "SELECT epg.* FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? AND epg.start >= ? AND epg.start < ? ORDER BY epg.channel, epg.start LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTime);
    _argIndex = 5;
    // limit goes to index 5 and offset to 6, matching the LIMIT ? OFFSET ? order in the SQL.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
        final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
        final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
        final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
        final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
        final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
        final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EPGEntity _item;
          _item = new EPGEntity();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
            _item.playlistId = null;
          } else {
            _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          }
          _item.channel = _cursor.getString(_cursorIndexOfChannel);
          _item.title = _cursor.getString(_cursorIndexOfTitle);
          _item.desc = _cursor.getString(_cursorIndexOfDesc);
          _item.start = _cursor.getString(_cursorIndexOfStart);
          _item.stop = _cursor.getString(_cursorIndexOfStop);
          final int _tmpIsEmpty;
          _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
          _item.isEmpty = _tmpIsEmpty != 0;
          _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
          _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
          _result.add(_item);
        }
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

  // Returns up to 100 rows of one channel, earliest first, but only when that channel's tvg id
  // belongs to a chaines_tv row in groupId. A channel outside the group gives an empty list. If
  // the group holds several chaines_tv rows with that tvg id, each programme repeats once per row.
  @Override
  public List<EPGEntity> getEPGByTvgIdAndGroupId(final long playlistId, final long groupId,
      final String channelId) {
    final String _sql = "SELECT epg.* FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? AND epg.channel = ? ORDER BY epg.start ASC LIMIT 100";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _statement.bindString(_argIndex, channelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to 500 rows of one channel in start order. Unlike loadAllByChannelId, the order is
  // fixed, so the cap keeps the earliest 500.
  @Override
  public List<EPGEntity> getEPGByTvgId(final long playlistId, final String tvgId) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? ORDER BY start LIMIT 500";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, tvgId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Tells whether the channel has any row starting in [startTime, endTime). COUNT(*) > 0 yields 1
  // or 0 in a single row. LIMIT 1 applies to that one result row, not to the rows being counted.
  @Override
  public boolean hasPrograms(final long playlistId, final String channelId, final String startTime,
      final String endTime) {
    final String _sql = "SELECT COUNT(*) > 0 FROM epg WHERE playlistId = ? AND channel = ? AND start >= ? AND start < ? LIMIT 1";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelId);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        // The aggregate always produces one row, so moveToFirst succeeds; 1 maps to true and 0 to
        // false. The else branch only covers an empty cursor.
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

  // Returns every programme of the channel that overlaps the window, tested as stop > startTime
  // and start < endTime, earliest first. Example: for a 20:00–22:00 window, a 19:30–20:30
  // programme is included. Programmes at 19:00–20:00 and 22:00–23:00 are not, because both window
  // edges are exclusive.
  @Override
  public List<EPGEntity> getProgramsForChannelBetweenDates(final long playlistId,
      final String channel, final String startTime, final String endTime) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND stop > ? AND start < ? ORDER BY start ASC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channel);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit rows starting strictly after currentTime, earliest first. Both the
  // programme running now and one starting exactly at currentTime are excluded.
  @Override
  public List<EPGEntity> getFutureProgramsForChannel(final long playlistId, final String channelTvgId,
      final String currentTime, final int limit) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND start > ? ORDER BY start ASC LIMIT ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelTvgId);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item_1.playlistId = null;
        } else {
          _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.desc = _cursor.getString(_cursorIndexOfDesc);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns up to limit programmes that have ended by currentTime (stop <= currentTime), newest
  // start first. A programme ending exactly at currentTime counts as past here, which fits the
  // stop > now test of the current-programme queries.
  @Override
  public List<EPGEntity> getPastProgramsForChannel(final long playlistId, final String channelTvgId,
      final String currentTime, final int limit) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND stop <= ? ORDER BY start DESC LIMIT ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelTvgId);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item_1.playlistId = null;
        } else {
          _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.desc = _cursor.getString(_cursorIndexOfDesc);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the latest-ending row or rows of each channel in the playlist. There is no ORDER BY,
  // so the rows come in whatever order SQLite yields. Two rows of one channel that share that
  // latest stop are both returned.
  @Override
  public List<EPGEntity> getLastProgramForAllChannels(final long playlistId) {
    // The inner query groups this playlist's epg rows by channel, so playlistId fills placeholders
    // 1 and 2. A row is returned when its stop equals the largest stop for that channel within the
    // same playlist, regardless of what other playlists hold.
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND (channel, stop) IN (SELECT channel, MAX(stop) FROM epg WHERE playlistId = ? GROUP BY channel)";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the playlist's rows with a non-null id: COUNT(id) skips rows whose id is NULL, while
  // countAllPrograms counts every row with COUNT(*). The aggregate always yields one row, so the 0
  // fallback covers only an empty cursor.
  @Override
  public int getCountForPlaylist(final long playlistId) {
    final String _sql = "SELECT COUNT(id) FROM epg WHERE playlistId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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

  // EXISTS stops at the first matching row and yields 1 or 0, so this answers without counting all
  // of the playlist's rows.
  @Override
  public boolean hasDataForPlaylist(final long playlistId) {
    final String _sql = "SELECT EXISTS(SELECT 1 FROM epg WHERE playlistId = ? LIMIT 1)";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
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

  // Counts, per channel of a group, the rows starting in [startTime, endTime). Channels with no
  // rows in range are absent from the list rather than listed with 0. The count runs over the
  // join, so a tvg id held by two chaines_tv rows of the group doubles its count: three programmes
  // give programCount 6.
  @Override
  public List<EPGDao.ChannelProgramCount> getChannelProgramCountsForGroup(final long playlistId,
      final long groupId, final String startTime, final String endTime) {
    final String _sql = "SELECT e.channel, COUNT(*) as programCount FROM epg e INNER JOIN chaines_tv c ON e.channel = c.tvgId WHERE e.playlistId = ? AND c.groupId = ? AND e.start >= ? AND e.start < ? GROUP BY e.channel";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        // Fixed positions 0 and 1 follow the select list: channel first, then the COUNT aliased
        // programCount.
        final int _cursorIndexOfChannel = 0;
        final int _cursorIndexOfProgramCount = 1;
        final List<EPGDao.ChannelProgramCount> _result = new ArrayList<EPGDao.ChannelProgramCount>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EPGDao.ChannelProgramCount _item;
          _item = new EPGDao.ChannelProgramCount();
          _item.channel = _cursor.getString(_cursorIndexOfChannel);
          _item.programCount = _cursor.getInt(_cursorIndexOfProgramCount);
          _result.add(_item);
        }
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

  // Returns the chaines_tv rows whose tvg id has an epg row in the playlist with this exact title,
  // start and stop, ordered by the nom column. Only the epg side is filtered by playlistId. A
  // channel with two such epg rows appears twice.
  @Override
  public List<ChaineTVEntity> getChannelsForSameProgram(final long playlistId, final String title,
      final String start, final String stop) {
    final String _sql = "SELECT c.* FROM chaines_tv c INNER JOIN epg e ON c.tvgId = e.channel WHERE e.playlistId = ? AND e.title = ? AND e.start = ? AND e.stop = ? ORDER BY c.nom";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, title);
    _argIndex = 3;
    _statement.bindString(_argIndex, start);
    _argIndex = 4;
    _statement.bindString(_argIndex, stop);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        // The chaines_tv id is read as an int here, while epg ids are read as long.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // The ternary keeps a stored NULL tvArchiveDuration as null instead of the int that getInt
        // would return.
        _item.setTvArchiveDuration(_cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : _cursor.getInt(_cursorIndexOfTvArchiveDuration));
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        // isHidden and isFavorite are stored as integers and read back with != 0, so any nonzero
        // value sets the flag.
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts the playlist's rows that start at or after currentTime and whose title or description
  // matches searchPattern. The pattern is bound as given and used in both LIKE tests, so wildcards
  // such as %news% must come from the caller. SQLite's LIKE ignores case for ASCII letters by
  // default.
  @Override
  public int countSearchResults(final long playlistId, final String searchPattern,
      final String currentTime) {
    final String _sql = "SELECT COUNT(*) FROM epg WHERE playlistId = ? AND (title LIKE ? OR `desc` LIKE ?) AND start >= ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchPattern);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchPattern);
    _argIndex = 4;
    _statement.bindString(_argIndex, currentTime);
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

  // Counts every epg row of the playlist; it returns 0 only when the cursor has no row.
  @Override
  public int countAllPrograms(final long playlistId) {
    final String _sql = "SELECT COUNT(*) FROM epg WHERE playlistId = ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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

  // Searches titles with the caller's LIKE pattern and collapses rows that share both title and
  // start into one, newest start first. Example: a show airing at 20:00 on three channels comes
  // back once. For bare columns under GROUP BY, SQLite takes the values from one row of the group,
  // so which channel and id stand for the group is not fixed.
  @Override
  public List<EPGEntity> searchProgramsByTitleOnly(final long playlistId, final String searchTerm,
      final int limit, final int offset) {
    final String _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.title LIKE ? GROUP BY e.title, e.start ORDER BY e.start DESC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Title search grouped by title and channel, so each channel contributes one row per distinct
  // title, ordered by the start of whichever row stands for the group, earliest first. The
  // parameters list offset before limit, but the binds follow the SQL's LIMIT ? OFFSET ? order,
  // with limit at index 5 and offset at 6.
  @Override
  public List<EPGEntity> searchProgramsByTitle(final long playlistId, final String searchTerm,
      final long tvgId, final int offset, final int limit) {
    final String _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.title LIKE ? AND (? >= 0 OR ? < 0) GROUP BY e.title, e.channel ORDER BY e.start ASC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Description search with the same grouping and argument layout as searchProgramsByTitle. The
  // backticks around desc quote the column name, since DESC is an SQL keyword.
  @Override
  public List<EPGEntity> searchProgramsByDescription(final long playlistId,
      final String searchTerm, final long tvgId, final int offset, final int limit) {
    final String _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.`desc` LIKE ? AND (? >= 0 OR ? < 0) GROUP BY e.title, e.channel ORDER BY e.start ASC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Title search grouped by title and channel, newest start first, with no time filter, so past
  // and future rows are both eligible. limit and offset bind at indexes 3 and 4, even though the
  // parameters arrive as offset, then limit.
  @Override
  public List<EPGEntity> searchAllProgramsByTitle(final long playlistId, final String searchTerm,
      final int offset, final int limit) {
    final String _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.title LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Description counterpart of searchAllProgramsByTitle, with the same grouping, order and
  // argument slots.
  @Override
  public List<EPGEntity> searchAllProgramsByDescription(final long playlistId,
      final String searchTerm, final int offset, final int limit) {
    final String _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND e.`desc` LIKE ? GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches the pattern against title or description, so a row can match through either one.
  // Results are grouped by title and channel, newest first. The pattern is bound twice, at 2 and
  // 3, because each LIKE has its own placeholder.
  @Override
  public List<EPGEntity> searchAllProgramsWithPagination(final long playlistId,
      final String searchTerm, final int offset, final int limit) {
    final String _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Title-or-description search grouped by title and channel, earliest start first. There are
  // seven placeholders: playlistId, the pattern twice, tvgId twice, then limit and offset.
  @Override
  public List<EPGEntity> searchProgramsWithPaginationNoDuplicates(final long playlistId,
      final String searchTerm, final long tvgId, final int offset, final int limit) {
    final String _sql = "SELECT e.* FROM epg e WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) AND (? >= 0 OR ? < 0) GROUP BY e.title, e.channel ORDER BY e.start ASC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 4;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 7;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Searches title or description among rows starting at or after currentTime, earliest first,
  // paged by limit and offset. The join keeps only rows whose channel matches some chaines_tv tvg
  // id, and a row repeats once per such chaines_tv row. There is no GROUP BY, so those repeats are
  // not collapsed. The read runs inside a transaction that is marked successful after mapping.
  @Override
  public List<EPGEntity> searchProgramsWithJoin(final long playlistId, final String searchTerm,
      final String currentTime, final int limit, final int offset) {
    final String _sql = "SELECT e.* FROM epg e INNER JOIN chaines_tv c ON e.channel = c.tvgId WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) AND e.start >= ? ORDER BY e.start ASC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 4;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
        final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
        final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
        final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
        final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
        final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
        final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EPGEntity _item;
          _item = new EPGEntity();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
            _item.playlistId = null;
          } else {
            _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          }
          _item.channel = _cursor.getString(_cursorIndexOfChannel);
          _item.title = _cursor.getString(_cursorIndexOfTitle);
          _item.desc = _cursor.getString(_cursorIndexOfDesc);
          _item.start = _cursor.getString(_cursorIndexOfStart);
          _item.stop = _cursor.getString(_cursorIndexOfStop);
          final int _tmpIsEmpty;
          _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
          _item.isEmpty = _tmpIsEmpty != 0;
          _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
          _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
          _result.add(_item);
        }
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

  // Runs the same SQL, bindings and transaction handling as searchProgramsWithJoin: title or
  // description match, start at or after currentTime, a join to chaines_tv, earliest first, then
  // paging.
  @Override
  public List<EPGEntity> searchProgramsWithPagination(final long playlistId,
      final String searchTerm, final String currentTime, final int limit, final int offset) {
    final String _sql = "SELECT e.* FROM epg e INNER JOIN chaines_tv c ON e.channel = c.tvgId WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) AND e.start >= ? ORDER BY e.start ASC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 4;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
        final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
        final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
        final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
        final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
        final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
        final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EPGEntity _item;
          _item = new EPGEntity();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
            _item.playlistId = null;
          } else {
            _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          }
          _item.channel = _cursor.getString(_cursorIndexOfChannel);
          _item.title = _cursor.getString(_cursorIndexOfTitle);
          _item.desc = _cursor.getString(_cursorIndexOfDesc);
          _item.start = _cursor.getString(_cursorIndexOfStart);
          _item.stop = _cursor.getString(_cursorIndexOfStop);
          final int _tmpIsEmpty;
          _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
          _item.isEmpty = _tmpIsEmpty != 0;
          _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
          _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
          _result.add(_item);
        }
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

  // Unpaged, ungrouped search over title or description for the playlist, newest start first and
  // capped by limit. The same programme on several channels comes back once per channel.
  @Override
  public List<EPGEntity> searchProgramsSimple(final long playlistId, final String searchTerm,
      final int limit) {
    final String _sql = "SELECT * FROM epg WHERE playlistId = ? AND (title LIKE ? OR `desc` LIKE ?) ORDER BY start DESC LIMIT ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item;
        _item = new EPGEntity();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.channel = _cursor.getString(_cursorIndexOfChannel);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.desc = _cursor.getString(_cursorIndexOfDesc);
        _item.start = _cursor.getString(_cursorIndexOfStart);
        _item.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item.isEmpty = _tmpIsEmpty != 0;
        _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Title-or-description search grouped by title and start, newest first, paged and read inside a
  // transaction. Grouping by title and start collapses the same programme airing at the same time
  // on several channels into one row.
  @Override
  public List<EPGEntity> searchProgramsOptimized(final long playlistId, final String searchTerm,
      final int limit, final int offset) {
    final String _sql = "SELECT DISTINCT e.* FROM epg e WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) GROUP BY e.title, e.start ORDER BY e.start DESC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
        final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
        final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
        final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
        final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
        final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
        final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EPGEntity _item;
          _item = new EPGEntity();
          _item.id = _cursor.getLong(_cursorIndexOfId);
          if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
            _item.playlistId = null;
          } else {
            _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          }
          _item.channel = _cursor.getString(_cursorIndexOfChannel);
          _item.title = _cursor.getString(_cursorIndexOfTitle);
          _item.desc = _cursor.getString(_cursorIndexOfDesc);
          _item.start = _cursor.getString(_cursorIndexOfStart);
          _item.stop = _cursor.getString(_cursorIndexOfStop);
          final int _tmpIsEmpty;
          _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
          _item.isEmpty = _tmpIsEmpty != 0;
          _item.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
          _item.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
          _result.add(_item);
        }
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

  // Uses the same search and grouping as searchProgramsOptimized, but selects only id, channel,
  // title, start and stop plus three literal zeros. playlistId and desc are therefore not set from
  // the row, and isEmpty, durationMinutes and startPosition always come back as false, 0 and 0.
  @Override
  public List<EPGEntity> searchProgramsMinimal(final long playlistId, final String searchTerm,
      final int limit, final int offset) {
    final String _sql = "SELECT e.id, e.channel, e.title, e.start, e.stop, 0 AS isEmpty, 0 AS durationMinutes, 0 AS startPosition FROM epg e WHERE e.playlistId = ? AND (e.title LIKE ? OR e.`desc` LIKE ?) GROUP BY e.title, e.start ORDER BY e.start DESC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Fixed positions follow the select list. No lookup by name is done, so any change to the
      // column order in _sql must be mirrored here.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfChannel = 1;
      final int _cursorIndexOfTitle = 2;
      final int _cursorIndexOfStart = 3;
      final int _cursorIndexOfStop = 4;
      final int _cursorIndexOfIsEmpty = 5;
      final int _cursorIndexOfDurationMinutes = 6;
      final int _cursorIndexOfStartPosition = 7;
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Minimal-column title search grouped by title and start, earliest start first. Its zero
  // literals and unset fields are the same as in searchProgramsMinimal.
  @Override
  public List<EPGEntity> searchProgramsMinimalByTitle(final long playlistId,
      final String searchTerm, final long tvgId, final int offset, final int limit) {
    final String _sql = "SELECT e.id, e.channel, e.title, e.start, e.stop, 0 AS isEmpty, 0 AS durationMinutes, 0 AS startPosition FROM epg e WHERE e.playlistId = ? AND e.title LIKE ? AND (? >= 0 OR ? < 0) GROUP BY e.title, e.start ORDER BY e.start ASC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfChannel = 1;
      final int _cursorIndexOfTitle = 2;
      final int _cursorIndexOfStart = 3;
      final int _cursorIndexOfStop = 4;
      final int _cursorIndexOfIsEmpty = 5;
      final int _cursorIndexOfDurationMinutes = 6;
      final int _cursorIndexOfStartPosition = 7;
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Minimal-column description search, otherwise laid out like searchProgramsMinimalByTitle,
  // including limit at index 5 and offset at 6.
  @Override
  public List<EPGEntity> searchProgramsMinimalByDescription(final long playlistId,
      final String searchTerm, final long tvgId, final int offset, final int limit) {
    final String _sql = "SELECT e.id, e.channel, e.title, e.start, e.stop, 0 AS isEmpty, 0 AS durationMinutes, 0 AS startPosition FROM epg e WHERE e.playlistId = ? AND e.`desc` LIKE ? AND (? >= 0 OR ? < 0) GROUP BY e.title, e.start ORDER BY e.start ASC LIMIT ? OFFSET ?";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, searchTerm);
    _argIndex = 3;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, tvgId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfChannel = 1;
      final int _cursorIndexOfTitle = 2;
      final int _cursorIndexOfStart = 3;
      final int _cursorIndexOfStop = 4;
      final int _cursorIndexOfIsEmpty = 5;
      final int _cursorIndexOfDurationMinutes = 6;
      final int _cursorIndexOfStartPosition = 7;
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows airing at currentTime (start <= currentTime < stop) for any channel in the list,
  // at most 50 in total. There is no ORDER BY, so SQLite decides which rows survive the cap. A
  // channel with overlapping programmes can return more than one row.
  @Override
  public List<EPGEntity> getCurrentProgramsForChannelIdsFast(final long playlistId,
      final List<String> channelIds, final String currentTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT * FROM epg WHERE playlistId = ? AND channel IN (");
    final int _inputSize = channelIds == null ? 1 : channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND start <= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND stop > ");
    _stringBuilder.append("?");
    _stringBuilder.append(" LIMIT 50");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 3 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    if (channelIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : channelIds) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    // The index is reset to fixed slots after the list: with n channels, currentTime goes at 2 + n
    // and 3 + n. Example: four channels put the times at 6 and 7, and _argCount is 7.
    _argIndex = 2 + _inputSize;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 3 + _inputSize;
    _statement.bindString(_argIndex, currentTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item_1.playlistId = null;
        } else {
          _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.desc = _cursor.getString(_cursorIndexOfDesc);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Current programmes for a set of tvg ids, reading only id, channel, title, start and stop, with
  // no cap and no order. The IN list is the last clause, so playlistId and the two time bounds
  // take indexes 1 to 3 and the ids start at 4.
  @Override
  public List<EPGEntity> getLightCurrentProgramsForChannelIds(final long playlistId, final List<String> tvgIds,
      final String currentTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT id, channel, title, start, stop, 0 AS isEmpty, 0 AS durationMinutes, 0 AS startPosition FROM epg WHERE playlistId = ? AND start <= ? AND stop > ? AND channel IN (");
    final int _inputSize = tvgIds == null ? 1 : tvgIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 3 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 4;
    // A null list binds one NULL at index 4, which matches no channel.
    if (tvgIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : tvgIds) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfChannel = 1;
      final int _cursorIndexOfTitle = 2;
      final int _cursorIndexOfStart = 3;
      final int _cursorIndexOfStop = 4;
      final int _cursorIndexOfIsEmpty = 5;
      final int _cursorIndexOfDurationMinutes = 6;
      final int _cursorIndexOfStartPosition = 7;
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the same SQL and mapping as getLightCurrentProgramsForChannelIds: the rows airing at
  // currentTime for the listed tvg ids. isEmpty, durationMinutes and startPosition are fixed at
  // false, 0 and 0.
  @Override
  public List<EPGEntity> getLightCurrentProgramsForChannels(final long playlistId, final List<String> tvgIds,
      final String currentTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT id, channel, title, start, stop, 0 AS isEmpty, 0 AS durationMinutes, 0 AS startPosition FROM epg WHERE playlistId = ? AND start <= ? AND stop > ? AND channel IN (");
    final int _inputSize = tvgIds == null ? 1 : tvgIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 3 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 4;
    if (tvgIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : tvgIds) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfChannel = 1;
      final int _cursorIndexOfTitle = 2;
      final int _cursorIndexOfStart = 3;
      final int _cursorIndexOfStop = 4;
      final int _cursorIndexOfIsEmpty = 5;
      final int _cursorIndexOfDurationMinutes = 6;
      final int _cursorIndexOfStartPosition = 7;
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Uses the same overlap window as getProgramsForChannelBetweenDates (stop > startTimeStr and
  // start < endTimeStr) but selects fewer columns. isEmpty and startPosition are real stored
  // values here, while durationMinutes is the literal 0. playlistId and desc are not set from the
  // row.
  @Override
  public List<EPGEntity> getLightProgramsForChannelBetweenDates(final long playlistId, final String channelTvgId,
      final String startTimeStr, final String endTimeStr) {
    final String _sql = "SELECT id, channel, title, start, stop, isEmpty, startPosition, 0 AS durationMinutes FROM epg WHERE playlistId = ? AND channel = ? AND stop > ? AND start < ? ORDER BY start ASC";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, channelTvgId);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTimeStr);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTimeStr);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfChannel = 1;
      final int _cursorIndexOfTitle = 2;
      final int _cursorIndexOfStart = 3;
      final int _cursorIndexOfStop = 4;
      final int _cursorIndexOfIsEmpty = 5;
      // The select list puts startPosition before the durationMinutes literal, so these positions
      // differ from the light current-programme queries, where startPosition comes last.
      final int _cursorIndexOfStartPosition = 6;
      final int _cursorIndexOfDurationMinutes = 7;
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Grid loader: returns rows for a channel set with start in [startTime, endTime), ordered by
  // channel then start, with no cap. It reads the stored isEmpty and startPosition but fixes
  // durationMinutes at 0, and leaves playlistId and desc unset.
  @Override
  public List<EPGEntity> getEPGForGrid(final long playlistId, final List<String> channels,
      final String startTime, final String endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT id, channel, title, start, stop, isEmpty, startPosition, 0 AS durationMinutes FROM epg WHERE playlistId = ? AND channel IN (");
    // A null list gives one placeholder bound to NULL, so no rows return. An empty list gives IN
    // (), which matches nothing.
    final int _inputSize = channels == null ? 1 : channels.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" AND start >= ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND start < ");
    _stringBuilder.append("?");
    _stringBuilder.append(" ORDER BY channel, start");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 3 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    if (channels == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : channels) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    _argIndex = 2 + _inputSize;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 3 + _inputSize;
    _statement.bindString(_argIndex, endTime);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfChannel = 1;
      final int _cursorIndexOfTitle = 2;
      final int _cursorIndexOfStart = 3;
      final int _cursorIndexOfStop = 4;
      final int _cursorIndexOfIsEmpty = 5;
      final int _cursorIndexOfStartPosition = 6;
      final int _cursorIndexOfDurationMinutes = 7;
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns, for each listed channel, the programme airing at currentTime with the latest start.
  // It uses the same MAX(start) subquery and join as getCurrentProgramsForGroupId, but over a
  // channel list instead of a group. Example: at 20:30, rows 20:00–21:00 and 20:15–20:45 on one
  // channel yield only the 20:15 row. Any other row of that channel that also starts at 20:15 is
  // returned too.
  @Override
  public List<EPGEntity> getCurrentProgramsForChannelIdsOptimized(final long playlistId,
      final List<String> channelIds, final String currentTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT e.* FROM epg e INNER JOIN (SELECT channel, MAX(start) as maxStart             FROM epg             WHERE playlistId = ? AND start <= ? AND stop > ?             AND channel IN (");
    final int _inputSize = channelIds == null ? 1 : channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")             GROUP BY channel) current ON e.channel = current.channel AND e.start = current.maxStart WHERE e.playlistId = ");
    _stringBuilder.append("?");
    final String _sql = _stringBuilder.toString();
    // The arguments are playlistId, currentTime twice, the n channel ids, then the outer
    // playlistId. Example: two ids give 6 arguments, with the ids at 4 and 5 and the outer
    // playlistId at 6.
    final int _argCount = 4 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 3;
    _statement.bindString(_argIndex, currentTime);
    _argIndex = 4;
    if (channelIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : channelIds) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    // The outer playlistId slot is computed from _inputSize. This also fits the null-list case,
    // where a single NULL took slot 4.
    _argIndex = 4 + _inputSize;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
      final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
      final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
      final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
      final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EPGEntity _item_1;
        _item_1 = new EPGEntity();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item_1.playlistId = null;
        } else {
          _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        _item_1.desc = _cursor.getString(_cursorIndexOfDesc);
        _item_1.start = _cursor.getString(_cursorIndexOfStart);
        _item_1.stop = _cursor.getString(_cursorIndexOfStop);
        final int _tmpIsEmpty;
        _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
        _item_1.isEmpty = _tmpIsEmpty != 0;
        _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
        _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Filters by group, start range and channel list, ordered by channel then start, capped at 1000
  // and read inside a transaction. The list comes last, so its ids bind from index 5. A null list
  // binds one NULL there and returns nothing.
  @Override
  public List<EPGEntity> getEPGByChannelIdsAndGroupIdAndTimeRange(final long playlistId,
      final long groupId, final List<String> channelIds, final String startTime,
      final String endTime) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT epg.* FROM epg INNER JOIN chaines_tv ON epg.channel = chaines_tv.tvgId WHERE epg.playlistId = ? AND chaines_tv.groupId = ? AND epg.start >= ? AND epg.start < ? AND epg.channel IN (");
    final int _inputSize = channelIds == null ? 1 : channelIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY epg.channel, epg.start LIMIT 1000");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 4 + _inputSize;
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 3;
    _statement.bindString(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindString(_argIndex, endTime);
    _argIndex = 5;
    if (channelIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : channelIds) {
        _statement.bindString(_argIndex, _item);
        _argIndex++;
      }
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
        final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
        final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
        final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
        final int _cursorIndexOfStop = CursorUtil.getColumnIndexOrThrow(_cursor, "stop");
        final int _cursorIndexOfIsEmpty = CursorUtil.getColumnIndexOrThrow(_cursor, "isEmpty");
        final int _cursorIndexOfDurationMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMinutes");
        final int _cursorIndexOfStartPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "startPosition");
        final List<EPGEntity> _result = new ArrayList<EPGEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final EPGEntity _item_1;
          _item_1 = new EPGEntity();
          _item_1.id = _cursor.getLong(_cursorIndexOfId);
          if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
            _item_1.playlistId = null;
          } else {
            _item_1.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          }
          _item_1.channel = _cursor.getString(_cursorIndexOfChannel);
          _item_1.title = _cursor.getString(_cursorIndexOfTitle);
          _item_1.desc = _cursor.getString(_cursorIndexOfDesc);
          _item_1.start = _cursor.getString(_cursorIndexOfStart);
          _item_1.stop = _cursor.getString(_cursorIndexOfStop);
          final int _tmpIsEmpty;
          _tmpIsEmpty = _cursor.getInt(_cursorIndexOfIsEmpty);
          _item_1.isEmpty = _tmpIsEmpty != 0;
          _item_1.durationMinutes = _cursor.getInt(_cursorIndexOfDurationMinutes);
          _item_1.startPosition = _cursor.getInt(_cursorIndexOfStartPosition);
          _result.add(_item_1);
        }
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

  // Added for EpgChannelMatcher (leaf-app).
  @Override
  public ArrayList<common.EpgChannelRow> getEpgChannels(final long playlistId) {
    // Lists each distinct pair of sourceId and channel among the playlist's rows that have a
    // channel, together with the largest displayName for that pair. MAX skips NULL names, so
    // displayName is null only when no row of the pair has one. Fixed positions 0 to 2 follow the
    // select list.
    final String _sql = "SELECT sourceId, channel, MAX(displayName) FROM epg WHERE playlistId = ? AND channel IS NOT NULL GROUP BY sourceId, channel";
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, playlistId);
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final ArrayList<common.EpgChannelRow> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final common.EpgChannelRow _row = new common.EpgChannelRow();
        // sourceId and displayName keep a stored NULL as null through isNull checks. channelId
        // needs no check, because the WHERE clause drops rows with a null channel.
        _row.sourceId = _cursor.isNull(0) ? null : _cursor.getLong(0);
        _row.channelId = _cursor.getString(1);
        _row.displayName = _cursor.isNull(2) ? null : _cursor.getString(2);
        _result.add(_row);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
