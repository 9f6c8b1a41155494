/*
 * Stores and loads episode records in the SQLite table episodes through the Room library, turning
 * each EpisodeEntity into 25 bound columns on the way in and back into a new EpisodeEntity on the
 * way out. Writes go either through entity adapters (insert-or-replace, update by id, upsert) or
 * through cached single-statement updates and deletes, and every write method opens its own
 * transaction on the shared database handle, so an exception skips setTransactionSuccessful and
 * the work is rolled back. Reads bind their arguments into a pooled query, walk the cursor, copy
 * each column into a fresh object and close the cursor and release the query in a finally block.
 * Two methods instead return LiveData that reruns its query whenever the episodes table is
 * reported changed. Cached statements follow a fixed order: acquire, bind, execute inside a
 * transaction, then release.
 */
package com.albevo.wave_iptv;

import androidx.room.EntityUpsertionAdapter;
import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every method below overrides EpisodeDao except getRequiredConverters, so callers depend only on
 * the interface; the instance holds nothing but the database handle and the statement caches built
 * in the constructor.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class EpisodeDao_Impl implements EpisodeDao {
  // Database handle shared by every adapter and statement below; it supplies transactions, cursor
  // queries and the invalidation tracker that drives the two LiveData methods.
  private final RoomDatabase __db;

  // Adapter behind insert, insertAll and insertEpisode; its INSERT OR REPLACE text means an entity
  // whose key already exists replaces the stored row instead of failing.
  private final EntityInsertionAdapter<EpisodeEntity> __insertionAdapterOfEpisodeEntity;

  // Used only by update; it issues an UPDATE keyed by id, so an entity whose id is not stored
  // changes zero rows and raises no error.
  private final EntityDeletionOrUpdateAdapter<EpisodeEntity> __updateAdapterOfEpisodeEntity;

  // Cached DELETE keyed on serie_id alone, used by deleteEpisodesBySerie; it matches rows of every
  // user and every playlist.
  private final SharedSQLiteStatement __preparedStmtOfDeleteEpisodesBySerie;

  // Cached statement that overwrites only episodeProgress for one id, leaving every other column
  // of that row untouched.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeProgress;

  // Cached statement that overwrites only episodeDuration for one id; durationSecs and duration
  // are separate columns and stay as they are.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeDuration;

  // Cached statement that writes the 0/1 isWatched flag for one id; both
  // updateEpisodeWatchedStatus and markEpisodeAsWatched acquire this same instance.
  private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeWatchedStatus;

  // Cached DELETE narrowed by user, playlist and series, unlike the serie_id-only delete above.
  private final SharedSQLiteStatement __preparedStmtOfDeleteEpisodesForSerie;

  // Cached DELETE that clears one user's playlist, whatever series the rows belong to.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllEpisodesForPlaylist;

  // Pairs a plain INSERT with a plain UPDATE so that existing rows are updated in place; used only
  // by upsertAll.
  private final EntityUpsertionAdapter<EpisodeEntity> __upsertionAdapterOfEpisodeEntity;

  // Builds each adapter and shared statement once against the given database; the SQL text is
  // requested through createQuery when a statement is first acquired, not here, so constructing
  // the DAO touches no tables.
  public EpisodeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Anonymous subclass supplying the SQL text and the binding of one entity; the library calls
    // bind once per entity before executing the insert.
    this.__insertionAdapterOfEpisodeEntity = new EntityInsertionAdapter<EpisodeEntity>(__db) {
      @Override
      public String createQuery() {
        // REPLACE resolves a key conflict by deleting the existing row and inserting this one, so
        // all 25 columns take the entity's values; for example re-inserting an episode object
        // whose episodeProgress is 0 turns a stored progress of 1200 into 0, and isWatched is
        // overwritten the same way.
        return "INSERT OR REPLACE INTO `episodes` (`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`,`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`,`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`episodeProgress`,`episodeDuration`,`isWatched`,`thumbnailUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EpisodeEntity entity) {
        // Placeholder positions follow the column list exactly, id at 1 through thumbnailUrl at
        // 25; changing the order on one side without the other writes values into the wrong
        // columns without any error, since most neighbours share a type.
        statement.bindString(1, entity.getId());
        // userId and playlistId are boxed fields read directly, so a null becomes SQL NULL instead
        // of being unboxed into a NullPointerException; the other columns are bound from getters
        // with no null branch.
        if (entity.userId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.userId);
        }
        if (entity.playlistId == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.playlistId);
        }
        statement.bindString(4, entity.getSerie_id());
        statement.bindLong(5, entity.getEpisodeNum());
        statement.bindString(6, entity.getTitle());
        statement.bindLong(7, entity.getSeason());
        statement.bindString(8, entity.getContainerExtension());
        statement.bindLong(9, entity.getDurationSecs());
        statement.bindString(10, entity.getDuration());
        statement.bindString(11, entity.getVideoCodec());
        statement.bindLong(12, entity.getVideoWidth());
        statement.bindLong(13, entity.getVideoHeight());
        statement.bindString(14, entity.getVideoFrameRate());
        statement.bindString(15, entity.getAudioCodec());
        statement.bindLong(16, entity.getAudioChannels());
        statement.bindString(17, entity.getAudioLanguage());
        statement.bindLong(18, entity.getAudioBitrate());
        statement.bindLong(19, entity.getBitrate());
        statement.bindString(20, entity.getAdded());
        statement.bindString(21, entity.getDirectSource());
        statement.bindLong(22, entity.getEpisodeProgress());
        statement.bindLong(23, entity.getEpisodeDuration());
        // SQLite has no boolean type, so isWatched is stored as 1 for true and 0 for false; the
        // readers below map any nonzero value back to true.
        final int _tmp = entity.isWatched() ? 1 : 0;
        statement.bindLong(24, _tmp);
        statement.bindString(25, entity.getThumbnailUrl());
      }
    };
    // Update adapter for update: binds the same 25 values as the insert adapter, then the id once
    // more for the WHERE clause.
    this.__updateAdapterOfEpisodeEntity = new EntityDeletionOrUpdateAdapter<EpisodeEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation cancel this statement and throw, which stops
        // update before setTransactionSuccessful so the whole transaction rolls back.
        return "UPDATE OR ABORT `episodes` SET `id` = ?,`userId` = ?,`playlistId` = ?,`serie_id` = ?,`episodeNum` = ?,`title` = ?,`season` = ?,`containerExtension` = ?,`durationSecs` = ?,`duration` = ?,`videoCodec` = ?,`videoWidth` = ?,`videoHeight` = ?,`videoFrameRate` = ?,`audioCodec` = ?,`audioChannels` = ?,`audioLanguage` = ?,`audioBitrate` = ?,`bitrate` = ?,`added` = ?,`directSource` = ?,`episodeProgress` = ?,`episodeDuration` = ?,`isWatched` = ?,`thumbnailUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EpisodeEntity entity) {
        statement.bindString(1, entity.getId());
        if (entity.userId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.userId);
        }
        if (entity.playlistId == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.playlistId);
        }
        statement.bindString(4, entity.getSerie_id());
        statement.bindLong(5, entity.getEpisodeNum());
        statement.bindString(6, entity.getTitle());
        statement.bindLong(7, entity.getSeason());
        statement.bindString(8, entity.getContainerExtension());
        statement.bindLong(9, entity.getDurationSecs());
        statement.bindString(10, entity.getDuration());
        statement.bindString(11, entity.getVideoCodec());
        statement.bindLong(12, entity.getVideoWidth());
        statement.bindLong(13, entity.getVideoHeight());
        statement.bindString(14, entity.getVideoFrameRate());
        statement.bindString(15, entity.getAudioCodec());
        statement.bindLong(16, entity.getAudioChannels());
        statement.bindString(17, entity.getAudioLanguage());
        statement.bindLong(18, entity.getAudioBitrate());
        statement.bindLong(19, entity.getBitrate());
        statement.bindString(20, entity.getAdded());
        statement.bindString(21, entity.getDirectSource());
        statement.bindLong(22, entity.getEpisodeProgress());
        statement.bindLong(23, entity.getEpisodeDuration());
        final int _tmp = entity.isWatched() ? 1 : 0;
        statement.bindLong(24, _tmp);
        statement.bindString(25, entity.getThumbnailUrl());
        // Position 26 feeds WHERE id; as it is the same id as position 1, the matched row keeps
        // its key and only the remaining columns change.
        statement.bindString(26, entity.getId());
      }
    };
    // Placeholder 1 receives the series id; every row with that serie_id is removed, with no user
    // or playlist filter.
    this.__preparedStmtOfDeleteEpisodesBySerie = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM episodes WHERE serie_id = ?";
        return _query;
      }
    };
    // Placeholder 1 is the new progress and placeholder 2 the id; updateEpisodeProgress binds them
    // in that order.
    this.__preparedStmtOfUpdateEpisodeProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE episodes SET episodeProgress = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEpisodeDuration = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE episodes SET episodeDuration = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEpisodeWatchedStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE episodes SET isWatched = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteEpisodesForSerie = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Equality against a bound userId or playlistId never holds for a row where that column is
        // NULL, so such rows survive this delete and the playlist-wide one below.
        final String _query = "DELETE FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllEpisodesForPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM episodes WHERE userId = ? AND playlistId = ?";
        return _query;
      }
    };
    // The upsert adapter gets its own insert and update adapters, separate from the two fields
    // above, so their compiled statements are cached independently and use different conflict
    // clauses.
    this.__upsertionAdapterOfEpisodeEntity = new EntityUpsertionAdapter<EpisodeEntity>(new EntityInsertionAdapter<EpisodeEntity>(__db) {
      @Override
      public String createQuery() {
        // Plain INSERT with no OR REPLACE lets a key conflict surface as an exception, which the
        // upsert adapter turns into the UPDATE below; the existing row is then updated rather than
        // deleted and reinserted as with REPLACE.
        return "INSERT INTO `episodes` (`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`,`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`,`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`episodeProgress`,`episodeDuration`,`isWatched`,`thumbnailUrl`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Same 25-value binding as the insert-or-replace adapter; keeping the three binders
      // identical is what makes rows written by any path read back the same.
      @Override
      public void bind(SupportSQLiteStatement statement, EpisodeEntity entity) {
        statement.bindString(1, entity.getId());
        if (entity.userId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.userId);
        }
        if (entity.playlistId == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.playlistId);
        }
        statement.bindString(4, entity.getSerie_id());
        statement.bindLong(5, entity.getEpisodeNum());
        statement.bindString(6, entity.getTitle());
        statement.bindLong(7, entity.getSeason());
        statement.bindString(8, entity.getContainerExtension());
        statement.bindLong(9, entity.getDurationSecs());
        statement.bindString(10, entity.getDuration());
        statement.bindString(11, entity.getVideoCodec());
        statement.bindLong(12, entity.getVideoWidth());
        statement.bindLong(13, entity.getVideoHeight());
        statement.bindString(14, entity.getVideoFrameRate());
        statement.bindString(15, entity.getAudioCodec());
        statement.bindLong(16, entity.getAudioChannels());
        statement.bindString(17, entity.getAudioLanguage());
        statement.bindLong(18, entity.getAudioBitrate());
        statement.bindLong(19, entity.getBitrate());
        statement.bindString(20, entity.getAdded());
        statement.bindString(21, entity.getDirectSource());
        statement.bindLong(22, entity.getEpisodeProgress());
        statement.bindLong(23, entity.getEpisodeDuration());
        final int _tmp = entity.isWatched() ? 1 : 0;
        statement.bindLong(24, _tmp);
        statement.bindString(25, entity.getThumbnailUrl());
      }
    }, new EntityDeletionOrUpdateAdapter<EpisodeEntity>(__db) {
      @Override
      public String createQuery() {
        // Plain UPDATE keyed by id, run only for entities whose insert hit a conflict; it still
        // overwrites all 25 columns, progress and watched flag included, with the entity's values.
        return "UPDATE `episodes` SET `id` = ?,`userId` = ?,`playlistId` = ?,`serie_id` = ?,`episodeNum` = ?,`title` = ?,`season` = ?,`containerExtension` = ?,`durationSecs` = ?,`duration` = ?,`videoCodec` = ?,`videoWidth` = ?,`videoHeight` = ?,`videoFrameRate` = ?,`audioCodec` = ?,`audioChannels` = ?,`audioLanguage` = ?,`audioBitrate` = ?,`bitrate` = ?,`added` = ?,`directSource` = ?,`episodeProgress` = ?,`episodeDuration` = ?,`isWatched` = ?,`thumbnailUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, EpisodeEntity entity) {
        // Binding for the fallback update; position 26 again repeats the id for WHERE, exactly as
        // in the standalone update adapter.
        statement.bindString(1, entity.getId());
        if (entity.userId == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, entity.userId);
        }
        if (entity.playlistId == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, entity.playlistId);
        }
        statement.bindString(4, entity.getSerie_id());
        statement.bindLong(5, entity.getEpisodeNum());
        statement.bindString(6, entity.getTitle());
        statement.bindLong(7, entity.getSeason());
        statement.bindString(8, entity.getContainerExtension());
        statement.bindLong(9, entity.getDurationSecs());
        statement.bindString(10, entity.getDuration());
        statement.bindString(11, entity.getVideoCodec());
        statement.bindLong(12, entity.getVideoWidth());
        statement.bindLong(13, entity.getVideoHeight());
        statement.bindString(14, entity.getVideoFrameRate());
        statement.bindString(15, entity.getAudioCodec());
        statement.bindLong(16, entity.getAudioChannels());
        statement.bindString(17, entity.getAudioLanguage());
        statement.bindLong(18, entity.getAudioBitrate());
        statement.bindLong(19, entity.getBitrate());
        statement.bindString(20, entity.getAdded());
        statement.bindString(21, entity.getDirectSource());
        statement.bindLong(22, entity.getEpisodeProgress());
        statement.bindLong(23, entity.getEpisodeDuration());
        final int _tmp = entity.isWatched() ? 1 : 0;
        statement.bindLong(24, _tmp);
        statement.bindString(25, entity.getThumbnailUrl());
        statement.bindString(26, entity.getId());
      }
    });
  }

  // Wraps a single-row insert in a transaction so the write commits on its own; a thrown exception
  // skips setTransactionSuccessful and endTransaction rolls back.
  @Override
  public void insert(final EpisodeEntity episode) {
    // Rejects this blocking call when it is made from inside a suspending transaction, where
    // blocking on the database connection is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpisodeEntity.insert(episode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the list one row at a time inside one transaction, so either all rows commit or, if
  // any insert throws, none do; with duplicate keys in the list the later entity replaces the
  // earlier one, and an empty list commits an empty transaction.
  @Override
  public void insertAll(final List<EpisodeEntity> episodes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpisodeEntity.insert(episodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns nothing, so the caller cannot tell whether a row matched; an id absent from the table
  // is a silent no-op.
  @Override
  public void update(final EpisodeEntity episode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity and runs the UPDATE; its row count is discarded here.
      __updateAdapterOfEpisodeEntity.handle(episode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by series id alone, across every user and playlist; deleteEpisodesForSerie is the
  // variant narrowed by both.
  @Override
  public void deleteEpisodesBySerie(final String serieId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the cached compiled statement or, when another call already holds it, a
    // fresh one; the outer finally returns it through release whatever happens.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEpisodesBySerie.acquire();
    // Arguments are bound before the transaction begins; the statement is only executed inside it.
    int _argIndex = 1;
    _stmt.bindString(_argIndex, serieId);
    // Two nested try blocks give two guarantees: the inner finally ends the transaction, rolling
    // back if setTransactionSuccessful was not reached, and the outer finally releases the
    // statement even if beginTransaction itself throws.
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of affected rows, but it is discarded, so
        // deleting an unknown series simply changes nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteEpisodesBySerie.release(_stmt);
    }
  }

  // Overwrites the stored progress with the given value; for example progress 90000 for id "e1"
  // sets that row's episodeProgress to 90000 whatever it held, while an unknown id changes
  // nothing.
  @Override
  public void updateEpisodeProgress(final String episodeId, final long progress) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeProgress.acquire();
    int _argIndex = 1;
    // Progress goes to placeholder 1 and the id to placeholder 2, matching SET before WHERE in the
    // SQL; swapping them would compare the id column against a number and match no row.
    _stmt.bindLong(_argIndex, progress);
    _argIndex = 2;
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
      __preparedStmtOfUpdateEpisodeProgress.release(_stmt);
    }
  }

  // Same acquire, bind, execute, release pattern as updateEpisodeProgress, writing episodeDuration
  // only.
  @Override
  public void updateEpisodeDuration(final String episodeId, final long duration) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeDuration.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, duration);
    _argIndex = 2;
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
      __preparedStmtOfUpdateEpisodeDuration.release(_stmt);
    }
  }

  // Writes isWatched as 1 or 0 for one id; markEpisodeAsWatched runs the same statement with the
  // same bindings, so either method gives the same result.
  @Override
  public void updateEpisodeWatchedStatus(final String episodeId, final boolean isWatched) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeWatchedStatus.acquire();
    int _argIndex = 1;
    // Converts the boolean the same way the entity binders do, so rows set to true here match the
    // isWatched = 1 filter in getWatchedEpisodesBySerie.
    final int _tmp = isWatched ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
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
      __preparedStmtOfUpdateEpisodeWatchedStatus.release(_stmt);
    }
  }

  // Narrow delete where user, playlist and series must all match; rows whose userId or playlistId
  // is NULL are never removed by it because SQL NULL never equals a bound value.
  @Override
  public void deleteEpisodesForSerie(final long userId, final long playlistId,
      final String serieId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteEpisodesForSerie.acquire();
    int _argIndex = 1;
    // Binding order userId, playlistId, serieId follows the placeholder order in the shared
    // statement's SQL.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindString(_argIndex, serieId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteEpisodesForSerie.release(_stmt);
    }
  }

  // Removes every episode row for the user and playlist pair, whichever series it belongs to, as a
  // single statement that commits as a unit.
  @Override
  public void deleteAllEpisodesForPlaylist(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllEpisodesForPlaylist.acquire();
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
      __preparedStmtOfDeleteAllEpisodesForPlaylist.release(_stmt);
    }
  }

  // Each entity is first tried as an INSERT and, when that hits a unique-key conflict, written
  // with the UPDATE keyed by id instead; the whole list sits in one transaction, so an exception
  // that escapes the upsert rolls back every row of the call.
  @Override
  public void upsertAll(final List<EpisodeEntity> episodes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Entities are processed in list order, so when the list holds two entities with the same id
      // the second is written by the update path and its values win.
      __upsertionAdapterOfEpisodeEntity.upsert(episodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same statement, bindings and transaction as updateEpisodeWatchedStatus; passing false clears
  // the flag rather than leaving it as it was.
  @Override
  public void markEpisodeAsWatched(final String episodeId, final boolean isWatched) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeWatchedStatus.acquire();
    int _argIndex = 1;
    final int _tmp = isWatched ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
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
      __preparedStmtOfUpdateEpisodeWatchedStatus.release(_stmt);
    }
  }

  // Same adapter and transaction as insert, so it also replaces an existing row that has the same
  // key.
  @Override
  public void insertEpisode(final EpisodeEntity episode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEpisodeEntity.insert(episode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Looks up one row by id across all users and playlists; returns null when no row matches, so
  // callers must check before use.
  @Override
  public EpisodeEntity getEpisodeById(final String episodeId) {
    final String _sql = "SELECT * FROM episodes WHERE id = ?";
    // The query object comes from a shared pool, sized for one argument; it is released in the
    // finally block after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, episodeId);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the caller's thread and returns a cursor; the false flag tells DBUtil not
    // to copy the rows into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before reading any row; getColumnIndexOrThrow
      // throws when a name is missing, so a schema lacking one of these 25 columns fails here
      // instead of mapping wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final EpisodeEntity _result;
      // moveToFirst is false for an empty result, which selects the null branch; if several rows
      // shared the id only the first would be read.
      if (_cursor.moveToFirst()) {
        _result = new EpisodeEntity();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        // A NULL userId is tested with isNull first, because getLong on a NULL column yields 0 and
        // would turn an absent user into user 0.
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _result.playlistId = null;
        } else {
          _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        // The remaining numeric columns are read without a null check, so a NULL there would
        // arrive as 0, while string columns hand back null for NULL.
        _result.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _result.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _result.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _result.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _result.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _result.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _result.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _result.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _result.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _result.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _result.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _result.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _result.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _result.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _result.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _result.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _result.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _result.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        // Converts the stored integer back to a boolean: 0 gives false, and 1 or any other nonzero
        // value gives true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _result.setWatched(_tmp != 0);
        _result.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same lookup as the one-argument overload but limited to one user and playlist; rows with NULL
  // userId or playlistId never match, so they come back as null here even when the id exists.
  @Override
  public EpisodeEntity getEpisodeById(final long userId, final long playlistId,
      final String episodeId) {
    final String _sql = "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND id = ?";
    // Three placeholders, bound below in the order userId, playlistId, id to match the WHERE
    // clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, episodeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final EpisodeEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new EpisodeEntity();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _result.playlistId = null;
        } else {
          _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _result.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _result.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _result.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _result.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _result.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _result.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _result.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _result.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _result.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _result.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _result.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _result.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _result.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _result.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _result.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _result.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _result.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _result.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _result.setWatched(_tmp != 0);
        _result.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds a single episode by its position inside a series, for example season 2 episode 5 of
  // series "s" for user 1 and playlist 3; returns null when no row matches.
  @Override
  public EpisodeEntity getEpisodeBySerieSeasonAndNumber(final long userId, final long playlistId,
      final String serieId, final int season, final int episodeNum) {
    // LIMIT 1 yields one row even if several share the same season and number; with no ORDER BY,
    // the query does not fix which of those duplicates comes back.
    final String _sql = "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? AND season = ? AND episodeNum = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The season and episode number are ints bound with bindLong, which widens them without
    // changing their value.
    _statement.bindString(_argIndex, serieId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, season);
    _argIndex = 5;
    _statement.bindLong(_argIndex, episodeNum);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final EpisodeEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new EpisodeEntity();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _result.playlistId = null;
        } else {
          _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _result.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _result.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _result.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _result.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _result.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _result.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _result.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _result.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _result.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _result.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _result.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _result.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _result.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _result.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _result.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _result.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _result.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _result.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _result.setWatched(_tmp != 0);
        _result.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row for the series across all users and playlists, in no guaranteed order
  // because the query has no ORDER BY; an unknown series yields an empty list, never null.
  @Override
  public List<EpisodeEntity> getEpisodesBySerie(final String serieId) {
    final String _sql = "SELECT * FROM episodes WHERE serie_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      // Presizing with getCount avoids regrowing the list; a query with no matches gives a count
      // of 0 and an empty list.
      final List<EpisodeEntity> _result = new ArrayList<EpisodeEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once and returns
      // false after the last one, ending the loop.
      while (_cursor.moveToNext()) {
        final EpisodeEntity _item;
        _item = new EpisodeEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _item.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _item.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _item.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _item.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _item.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _item.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _item.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _item.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _item.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _item.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _item.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _item.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _item.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _item.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _item.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.setWatched(_tmp != 0);
        _item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
        // A new entity is built for each row, so the returned objects share no state with each
        // other or with the cursor.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like getEpisodesBySerie but limited to one season; still unordered and still spanning all
  // users and playlists.
  @Override
  public List<EpisodeEntity> getEpisodesBySerieAndSeason(final String serieId, final int season) {
    final String _sql = "SELECT * FROM episodes WHERE serie_id = ? AND season = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serieId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, season);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final List<EpisodeEntity> _result = new ArrayList<EpisodeEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EpisodeEntity _item;
        _item = new EpisodeEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _item.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _item.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _item.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _item.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _item.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _item.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _item.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _item.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _item.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _item.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _item.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _item.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _item.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _item.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _item.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.setWatched(_tmp != 0);
        _item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Scoped variant ordered by season, then episode number; for example rows with (season, episode)
  // (2,1), (1,3), (1,1) come back as (1,1), (1,3), (2,1).
  @Override
  public List<EpisodeEntity> getEpisodesForSerie(final long userId, final long playlistId,
      final String serieId) {
    final String _sql = "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC, episodeNum ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, serieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      // Rows are appended in cursor order, so the list keeps the SQL ordering; no sorting happens
      // in Java.
      final List<EpisodeEntity> _result = new ArrayList<EpisodeEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EpisodeEntity _item;
        _item = new EpisodeEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _item.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _item.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _item.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _item.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _item.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _item.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _item.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _item.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _item.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _item.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _item.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _item.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _item.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _item.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _item.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.setWatched(_tmp != 0);
        _item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns LiveData rather than a list: the query runs when the LiveData becomes active and again
  // each time the episodes table is reported changed, so observers receive a freshly built list
  // after writes to that table.
  @Override
  public LiveData<List<EpisodeEntity>> getEpisodesForSerieLiveData(final long userId,
      final long playlistId, final String serieId) {
    // Same SQL and ordering as getEpisodesForSerie; the arguments are bound once here and reused
    // by every rerun of the query.
    final String _sql = "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC, episodeNum ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, serieId);
    // Only the episodes table is watched; writes to any other table never trigger a rerun of this
    // query.
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes"}, new Callable<List<EpisodeEntity>>() {
      @Override
      public List<EpisodeEntity> call() throws Exception {
        // No assertNotSuspendingTransaction here: the callable runs on the library's query
        // executor, not on the thread that called getEpisodesForSerieLiveData.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
          final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
          final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
          final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
          final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
          final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
          final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
          final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
          final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
          final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
          final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
          final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
          final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
          final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
          final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
          final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
          final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
          final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
          final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
          final List<EpisodeEntity> _result = new ArrayList<EpisodeEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final EpisodeEntity _item;
            _item = new EpisodeEntity();
            _item.setId(_cursor.getString(_cursorIndexOfId));
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _item.userId = null;
            } else {
              _item.userId = _cursor.getLong(_cursorIndexOfUserId);
            }
            if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
              _item.playlistId = null;
            } else {
              _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            }
            _item.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
            _item.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
            _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
            _item.setSeason(_cursor.getInt(_cursorIndexOfSeason));
            _item.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
            _item.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
            _item.setDuration(_cursor.getString(_cursorIndexOfDuration));
            _item.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
            _item.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
            _item.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
            _item.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
            _item.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
            _item.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
            _item.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
            _item.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
            _item.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
            _item.setAdded(_cursor.getString(_cursorIndexOfAdded));
            _item.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
            _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
            _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
            _item.setWatched(_tmp != 0);
            _item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the bound query must stay usable because
          // every later rerun queries it again.
          _cursor.close();
        }
      }

      // The pooled query is released only when this callable is finalized, since any later
      // invalidation may still need to rerun it.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Picks the entry with positive progress that comes last in season and episode order; for
  // example with (s1e5, progress 300), (s2e1, progress 10) and (s2e3, progress 0) it returns s2e1,
  // because s2e3 fails the progress filter. Returns null when no entry has progress, and searches
  // all users and playlists.
  @Override
  public EpisodeEntity getLastWatchedEpisodeForSerie(final String serieId) {
    // DESC on both keys plus LIMIT 1 selects the highest season first and, within it, the highest
    // episode number; the isWatched flag plays no part in the choice.
    final String _sql = "SELECT * FROM episodes WHERE serie_id = ? AND episodeProgress > 0 ORDER BY season DESC, episodeNum DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final EpisodeEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new EpisodeEntity();
        _result.setId(_cursor.getString(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _result.userId = null;
        } else {
          _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _result.playlistId = null;
        } else {
          _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _result.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _result.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _result.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _result.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _result.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _result.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _result.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _result.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _result.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _result.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _result.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _result.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _result.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _result.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _result.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _result.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _result.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _result.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _result.setWatched(_tmp != 0);
        _result.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Filters on isWatched = 1, the value the binders write for true; results span all users and
  // playlists and come back unordered.
  @Override
  public List<EpisodeEntity> getWatchedEpisodesBySerie(final String serieId) {
    final String _sql = "SELECT * FROM episodes WHERE serie_id = ? AND isWatched = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final List<EpisodeEntity> _result = new ArrayList<EpisodeEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EpisodeEntity _item;
        _item = new EpisodeEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _item.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _item.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _item.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _item.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _item.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _item.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _item.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _item.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _item.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _item.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _item.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _item.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _item.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _item.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _item.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.setWatched(_tmp != 0);
        _item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the distinct season numbers of a series in ascending order; for example rows with
  // seasons 2, 1, 2, 3 give [1, 2, 3], and an unknown series gives an empty list.
  @Override
  public List<Integer> getSeasonsBySerie(final String serieId) {
    final String _sql = "SELECT DISTINCT season FROM episodes WHERE serie_id = ? ORDER BY season";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The query selects a single column, so each value is read at position 0 instead of by name.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL season becomes a null element rather than 0; in ascending order SQLite places
        // NULL before every number, so it would come first.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Scoped version of getSeasonsBySerie limited to one user and playlist; ORDER BY defaults to
  // ascending, so the explicit ASC here gives the same order as the unscoped query.
  @Override
  public List<Integer> getSeasonsForSerie(final long userId, final long playlistId,
      final String serieId) {
    final String _sql = "SELECT DISTINCT season FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, serieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData counterpart of getSeasonsForSerie, rerun whenever the episodes table changes; each
  // rerun builds and delivers a new list.
  @Override
  public LiveData<List<Integer>> getSeasonsForSerieLiveData(final long userId,
      final long playlistId, final String serieId) {
    final String _sql = "SELECT DISTINCT season FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, serieId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"episodes"}, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        // Like the episode LiveData, the callable queries the statement bound once above and
        // closes only its cursor, leaving the query for later reruns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  // Episodes of one season in a user's playlist, ordered by episode number; for example numbers 3,
  // 1, 2 come back as 1, 2, 3, and an empty season gives an empty list.
  @Override
  public List<EpisodeEntity> getEpisodesForSeason(final long userId, final long playlistId,
      final String serieId, final int season) {
    final String _sql = "SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? AND season = ? ORDER BY episodeNum ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, serieId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, season);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serie_id");
      final int _cursorIndexOfEpisodeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeNum");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfSeason = CursorUtil.getColumnIndexOrThrow(_cursor, "season");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "containerExtension");
      final int _cursorIndexOfDurationSecs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationSecs");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfVideoCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "videoCodec");
      final int _cursorIndexOfVideoWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "videoWidth");
      final int _cursorIndexOfVideoHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "videoHeight");
      final int _cursorIndexOfVideoFrameRate = CursorUtil.getColumnIndexOrThrow(_cursor, "videoFrameRate");
      final int _cursorIndexOfAudioCodec = CursorUtil.getColumnIndexOrThrow(_cursor, "audioCodec");
      final int _cursorIndexOfAudioChannels = CursorUtil.getColumnIndexOrThrow(_cursor, "audioChannels");
      final int _cursorIndexOfAudioLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "audioLanguage");
      final int _cursorIndexOfAudioBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "audioBitrate");
      final int _cursorIndexOfBitrate = CursorUtil.getColumnIndexOrThrow(_cursor, "bitrate");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfDirectSource = CursorUtil.getColumnIndexOrThrow(_cursor, "directSource");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfThumbnailUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnailUrl");
      final List<EpisodeEntity> _result = new ArrayList<EpisodeEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EpisodeEntity _item;
        _item = new EpisodeEntity();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
          _item.playlistId = null;
        } else {
          _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        }
        _item.setSerie_id(_cursor.getString(_cursorIndexOfSerieId));
        _item.setEpisodeNum(_cursor.getInt(_cursorIndexOfEpisodeNum));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setSeason(_cursor.getInt(_cursorIndexOfSeason));
        _item.setContainerExtension(_cursor.getString(_cursorIndexOfContainerExtension));
        _item.setDurationSecs(_cursor.getInt(_cursorIndexOfDurationSecs));
        _item.setDuration(_cursor.getString(_cursorIndexOfDuration));
        _item.setVideoCodec(_cursor.getString(_cursorIndexOfVideoCodec));
        _item.setVideoWidth(_cursor.getInt(_cursorIndexOfVideoWidth));
        _item.setVideoHeight(_cursor.getInt(_cursorIndexOfVideoHeight));
        _item.setVideoFrameRate(_cursor.getString(_cursorIndexOfVideoFrameRate));
        _item.setAudioCodec(_cursor.getString(_cursorIndexOfAudioCodec));
        _item.setAudioChannels(_cursor.getInt(_cursorIndexOfAudioChannels));
        _item.setAudioLanguage(_cursor.getString(_cursorIndexOfAudioLanguage));
        _item.setAudioBitrate(_cursor.getInt(_cursorIndexOfAudioBitrate));
        _item.setBitrate(_cursor.getInt(_cursorIndexOfBitrate));
        _item.setAdded(_cursor.getString(_cursorIndexOfAdded));
        _item.setDirectSource(_cursor.getString(_cursorIndexOfDirectSource));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.setWatched(_tmp != 0);
        _item.setThumbnailUrl(_cursor.getString(_cursorIndexOfThumbnailUrl));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows for a series and season across all users and playlists; a series or season with no
  // rows gives 0.
  @Override
  public int getEpisodeCountForSeason(final String serieId, final int season) {
    final String _sql = "SELECT COUNT(*) FROM episodes WHERE serie_id = ? AND season = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindString(_argIndex, serieId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, season);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always yields one row, so moveToFirst succeeds and the 0 branch is only a
      // fallback.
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

  // Scoped count of rows matching all four values; for example user 1, playlist 3, series "s",
  // season 2 with eight such rows returns 8.
  @Override
  public int countEpisodesForSeason(final long userId, final long playlistId,
      final String serieId, final int season) {
    final String _sql = "SELECT COUNT(*) FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? AND season = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, serieId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, season);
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

  // Returns the stored progress for the id, or 0 when no row matches; a stored 0 gives the same
  // result, so this value cannot tell a missing episode from one with no progress.
  @Override
  public long getEpisodeProgress(final String episodeId) {
    final String _sql = "SELECT episodeProgress FROM episodes WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, episodeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      // getLong also returns 0 for a NULL episodeProgress, adding a third case that reads as 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same pattern for episodeDuration: the result is 0 both for an unknown id and for a row whose
  // stored duration is zero.
  @Override
  public long getEpisodeDuration(final String episodeId) {
    final String _sql = "SELECT episodeDuration FROM episodes WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, episodeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column is bound as a long or a String and read back with plain cursor
  // getters, so no type converter is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
