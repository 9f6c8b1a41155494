package com.albevo.wave_iptv;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of SerieDao. Rows in `series` are keyed by id, userId and playlistId
 * together; the whole-entity delete and update match on all three.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SerieDao_Impl implements SerieDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SerieEntity> __insertionAdapterOfSerieEntity;

  private final EntityDeletionOrUpdateAdapter<SerieEntity> __deletionAdapterOfSerieEntity;

  private final EntityDeletionOrUpdateAdapter<SerieEntity> __updateAdapterOfSerieEntity;

  private final EntityInsertionAdapter<SerieEntity> __insertionAdapterOfSerieEntity_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSeriesWatchedStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeDuration;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeProgress;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupOrder;

  private final SharedSQLiteStatement __preparedStmtOfClearAllWatchedHistory;

  private final SharedSQLiteStatement __preparedStmtOfClearAllWatchedHistory_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSerieWatchedStatus;

  private final SharedSQLiteStatement __preparedStmtOfRenameGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSeriesForPlaylist;

  public SerieDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSerieEntity = new EntityInsertionAdapter<SerieEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // INSERT OR REPLACE removes any row with a conflicting key and writes the new one, so
        // every column comes from the entity, including watched state and progress. The binding
        // order in bind must match this column list exactly.
        return "INSERT OR REPLACE INTO `series` (`id`,`nom`,`urlStream`,`userId`,`playlistId`,`groupId`,`logoUrl`,`groupe`,`description`,`note`,`idGroupe`,`episodeProgress`,`episodeDuration`,`tvgId`,`qualite`,`isWatched`,`backdropUrl`,`trailerUrl`,`dateAjout`,`extension`,`category_id`,`group_order`,`nomSerie`,`saisonN`,`episodeN`,`titreEpisode`,`genres`,`dateSortie`,`dureeEpisode`,`acteurs`,`realisateur`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final SerieEntity entity) {
        statement.bindLong(1, entity.id);
        if (entity.nom == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.nom);
        }
        if (entity.urlStream == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.urlStream);
        }
        statement.bindLong(4, entity.userId);
        statement.bindLong(5, entity.playlistId);
        // groupId is a boxed value that may be absent, so it is stored as NULL instead of being
        // unboxed, which would throw.
        if (entity.groupId == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.groupId);
        }
        if (entity.logoUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.logoUrl);
        }
        if (entity.groupe == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.groupe);
        }
        if (entity.getDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDescription());
        }
        if (entity.getNote() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getNote());
        }
        statement.bindLong(11, entity.getIdGroupe());
        statement.bindLong(12, entity.getEpisodeProgress());
        statement.bindLong(13, entity.getEpisodeDuration());
        if (entity.getTvgId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getTvgId());
        }
        if (entity.getQualite() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getQualite());
        }
        // SQLite has no boolean type, so isWatched is stored as 1 for true and 0 for false.
        final int _tmp = entity.isWatched() ? 1 : 0;
        statement.bindLong(16, _tmp);
        if (entity.getBackdropUrl() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getBackdropUrl());
        }
        if (entity.getTrailerUrl() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getTrailerUrl());
        }
        statement.bindLong(19, entity.getDateAjout());
        if (entity.getExtension() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getExtension());
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCategoryId());
        }
        statement.bindLong(22, entity.getGroupOrder());
        if (entity.nomSerie == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.nomSerie);
        }
        statement.bindLong(24, entity.saisonN);
        statement.bindLong(25, entity.episodeN);
        if (entity.getTitreEpisode() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getTitreEpisode());
        }
        if (entity.getGenres() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getGenres());
        }
        // dateSortie, acteurs and realisateur are bound without a null check, unlike the other
        // text columns, so these getters are expected to return non-null values here.
        statement.bindString(28, entity.getDateSortie());
        statement.bindLong(29, entity.getDureeEpisode());
        statement.bindString(30, entity.getActeurs());
        statement.bindString(31, entity.getRealisateur());
      }
    };
    this.__deletionAdapterOfSerieEntity = new EntityDeletionOrUpdateAdapter<SerieEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The row is matched on id, userId and playlistId together, so the same id can exist under
        // different users or playlists and only the matching combination is removed.
        return "DELETE FROM `series` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final SerieEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
      }
    };
    this.__updateAdapterOfSerieEntity = new EntityDeletionOrUpdateAdapter<SerieEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        return "UPDATE OR ABORT `series` SET `id` = ?,`nom` = ?,`urlStream` = ?,`userId` = ?,`playlistId` = ?,`groupId` = ?,`logoUrl` = ?,`groupe` = ?,`description` = ?,`note` = ?,`idGroupe` = ?,`episodeProgress` = ?,`episodeDuration` = ?,`tvgId` = ?,`qualite` = ?,`isWatched` = ?,`backdropUrl` = ?,`trailerUrl` = ?,`dateAjout` = ?,`extension` = ?,`category_id` = ?,`group_order` = ?,`nomSerie` = ?,`saisonN` = ?,`episodeN` = ?,`titreEpisode` = ?,`genres` = ?,`dateSortie` = ?,`dureeEpisode` = ?,`acteurs` = ?,`realisateur` = ? WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final SerieEntity entity) {
        statement.bindLong(1, entity.id);
        if (entity.nom == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.nom);
        }
        if (entity.urlStream == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.urlStream);
        }
        statement.bindLong(4, entity.userId);
        statement.bindLong(5, entity.playlistId);
        if (entity.groupId == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.groupId);
        }
        if (entity.logoUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.logoUrl);
        }
        if (entity.groupe == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.groupe);
        }
        if (entity.getDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDescription());
        }
        if (entity.getNote() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getNote());
        }
        statement.bindLong(11, entity.getIdGroupe());
        statement.bindLong(12, entity.getEpisodeProgress());
        statement.bindLong(13, entity.getEpisodeDuration());
        if (entity.getTvgId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getTvgId());
        }
        if (entity.getQualite() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getQualite());
        }
        // SQLite has no boolean type, so isWatched is stored as 1 for true and 0 for false.
        final int _tmp = entity.isWatched() ? 1 : 0;
        statement.bindLong(16, _tmp);
        if (entity.getBackdropUrl() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getBackdropUrl());
        }
        if (entity.getTrailerUrl() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getTrailerUrl());
        }
        statement.bindLong(19, entity.getDateAjout());
        if (entity.getExtension() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getExtension());
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCategoryId());
        }
        statement.bindLong(22, entity.getGroupOrder());
        if (entity.nomSerie == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.nomSerie);
        }
        statement.bindLong(24, entity.saisonN);
        statement.bindLong(25, entity.episodeN);
        if (entity.getTitreEpisode() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getTitreEpisode());
        }
        if (entity.getGenres() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getGenres());
        }
        // dateSortie, acteurs and realisateur are bound without a null check, unlike the other
        // text columns, so these getters are expected to return non-null values here.
        statement.bindString(28, entity.getDateSortie());
        statement.bindLong(29, entity.getDureeEpisode());
        statement.bindString(30, entity.getActeurs());
        statement.bindString(31, entity.getRealisateur());
        // Indexes 32 to 34 bind the WHERE clause from the same entity fields, id, userId and
        // playlistId, so the row is found by the key it already has. Indexes 1 to 31 must stay in
        // the same order as the SET list.
        statement.bindLong(32, entity.id);
        statement.bindLong(33, entity.userId);
        statement.bindLong(34, entity.playlistId);
      }
    };
    this.__insertionAdapterOfSerieEntity_1 = new EntityInsertionAdapter<SerieEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // INSERT OR ABORT fails on a key conflict instead of overwriting, unlike the replace
        // adapter above, and leaves the existing row as it was.
        return "INSERT OR ABORT INTO `series` (`id`,`nom`,`urlStream`,`userId`,`playlistId`,`groupId`,`logoUrl`,`groupe`,`description`,`note`,`idGroupe`,`episodeProgress`,`episodeDuration`,`tvgId`,`qualite`,`isWatched`,`backdropUrl`,`trailerUrl`,`dateAjout`,`extension`,`category_id`,`group_order`,`nomSerie`,`saisonN`,`episodeN`,`titreEpisode`,`genres`,`dateSortie`,`dureeEpisode`,`acteurs`,`realisateur`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final SerieEntity entity) {
        statement.bindLong(1, entity.id);
        if (entity.nom == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.nom);
        }
        if (entity.urlStream == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.urlStream);
        }
        statement.bindLong(4, entity.userId);
        statement.bindLong(5, entity.playlistId);
        if (entity.groupId == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, entity.groupId);
        }
        if (entity.logoUrl == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.logoUrl);
        }
        if (entity.groupe == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.groupe);
        }
        if (entity.getDescription() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getDescription());
        }
        if (entity.getNote() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getNote());
        }
        statement.bindLong(11, entity.getIdGroupe());
        statement.bindLong(12, entity.getEpisodeProgress());
        statement.bindLong(13, entity.getEpisodeDuration());
        if (entity.getTvgId() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getTvgId());
        }
        if (entity.getQualite() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getQualite());
        }
        // SQLite has no boolean type, so isWatched is stored as 1 for true and 0 for false.
        final int _tmp = entity.isWatched() ? 1 : 0;
        statement.bindLong(16, _tmp);
        if (entity.getBackdropUrl() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.getBackdropUrl());
        }
        if (entity.getTrailerUrl() == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.getTrailerUrl());
        }
        statement.bindLong(19, entity.getDateAjout());
        if (entity.getExtension() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getExtension());
        }
        if (entity.getCategoryId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getCategoryId());
        }
        statement.bindLong(22, entity.getGroupOrder());
        if (entity.nomSerie == null) {
          statement.bindNull(23);
        } else {
          statement.bindString(23, entity.nomSerie);
        }
        statement.bindLong(24, entity.saisonN);
        statement.bindLong(25, entity.episodeN);
        if (entity.getTitreEpisode() == null) {
          statement.bindNull(26);
        } else {
          statement.bindString(26, entity.getTitreEpisode());
        }
        if (entity.getGenres() == null) {
          statement.bindNull(27);
        } else {
          statement.bindString(27, entity.getGenres());
        }
        // dateSortie, acteurs and realisateur are bound without a null check, unlike the other
        // text columns, so these getters are expected to return non-null values here.
        statement.bindString(28, entity.getDateSortie());
        statement.bindLong(29, entity.getDureeEpisode());
        statement.bindString(30, entity.getActeurs());
        statement.bindString(31, entity.getRealisateur());
      }
    };
    this.__preparedStmtOfUpdateSeriesWatchedStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // This matches rows by nomSerie only, so it changes every row with that name across all
        // users and playlists.
        final String _query = "UPDATE series SET isWatched = ? WHERE nomSerie = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEpisodeDuration = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // These match on id alone, not on the userId and playlistId pair, so every row sharing the
        // id is updated.
        final String _query = "UPDATE series SET episodeDuration = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateEpisodeProgress = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE series SET episodeProgress = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateGroupOrder = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // group_order and the rename below match on the groupe text with no user or playlist
        // filter, so they affect every row with that group name.
        final String _query = "UPDATE series SET group_order = ? WHERE groupe = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllWatchedHistory = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // This has no WHERE clause, so it resets the watched flag for every user and playlist. The
        // variant below limits the reset to one userId and playlistId.
        final String _query = "UPDATE series SET isWatched = 0";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllWatchedHistory_1 = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE series SET isWatched = 0 WHERE userId = ? AND playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSerieWatchedStatus = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE series SET isWatched = ? WHERE id = ? AND userId = ? AND playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRenameGroup = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE series SET groupe = ? WHERE groupe = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllSeriesForPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM series WHERE userId = ? AND playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void delete(final SerieEntity serie) {
    // Room rejects this blocking call while a suspending transaction is active on this thread; the
    // check fails fast instead of risking a deadlock.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSerieEntity.handle(serie);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByIdsForPlaylist(final long userId, final long playlistId,
      final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _sb = new StringBuilder();
    _sb.append("DELETE FROM series WHERE userId = ");
    _sb.append("?");
    _sb.append(" AND playlistId = ");
    _sb.append("?");
    _sb.append(" AND id IN (");
    // When ids is null the size is taken as 1 so the IN list still gets one placeholder, which is
    // then bound to NULL; since "id IN (NULL)" matches no row, a null list deletes nothing instead
    // of producing invalid SQL.
    final int _inputSize = ids == null ? 1 : ids.size();
    // Appends one "?" placeholder per id
    com.bumptech.glide.d_2.c(_inputSize, _sb);
    _sb.append(")");
    final String _sql = _sb.toString();
    // This statement is compiled fresh on every call because the number of placeholders depends on
    // the list size, so it cannot be one of the shared prepared statements built in the
    // constructor.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // Binding has to follow the placeholder order built above: userId is 1, playlistId is 2, and
    // the ids start at 3. With ids [7, 9] the SQL ends in "IN (?,?)" and the ids go to indexes 3
    // and 4.
    if (ids == null) {
      _stmt.bindNull(_argIndex);
    } else {
      for (Integer _item : ids) {
        // A null element is bound as NULL and matches no row, but it still uses up its own
        // placeholder so the later ids keep their positions.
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
    }
  }

  @Override
  public void deleteAllSeriesForPlaylist(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired once and returned in the outer finally, so it is released
    // even if the transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllSeriesForPlaylist.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      // The transaction wraps a single statement so that Room's table invalidation fires once the
      // commit completes.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllSeriesForPlaylist.release(_stmt);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
