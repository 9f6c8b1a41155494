package com.albevo.wave_iptv;

import androidx.room.util.StringUtil;
import android.database.Cursor;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import java.util.ArrayList;
import java.util.List;
import androidx.room.util.CursorUtil;
import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.Collections;
import androidx.lifecycle.LiveData;
import java.util.concurrent.Callable;
import androidx.room.util.DBUtil;

public final class SerieDao_Impl implements SerieDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfSerieEntity;

  private final EntityInsertionAdapter __insertionAdapterOfSerieEntity_1;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfSerieEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfSerieEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSeriesWatchedStatus;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeDuration;

  private final SharedSQLiteStatement __preparedStmtOfUpdateEpisodeProgress;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupOrder;

  private final SharedSQLiteStatement __preparedStmtOfClearAllWatchedHistory;

  private final SharedSQLiteStatement __preparedStmtOfClearAllWatchedHistory_1;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSerieWatchedStatus;

  private final SharedSQLiteStatement __preparedStmtOfRenameGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllSeriesForPlaylist;

  @Override
  public void clearAllWatchedHistory() {
    // Running this blocking write inside a suspending transaction is rejected here, before the
    // shared statement is acquired.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllWatchedHistory.acquire();
    try {
      __db.beginTransaction();
      try {
        // The statement takes no arguments, so it affects rows for every user and playlist, unlike
        // the two-argument overload.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearAllWatchedHistory.release(_stmt);
    }
  }

  @Override
  public SerieEntity getSerieById(final int id) {
    final String _sql = "SELECT * FROM series WHERE id = ?";
    // The query holds one bound parameter, the id. The statement is released in the finally block
    // together with the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, so the order of columns in the table does not matter here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final SerieEntity _result;
      // Only the first row is read. When no row has this id the method returns null, so callers
      // must handle null.
      if (_cursor.moveToFirst()) {
        _result = new SerieEntity();
        // Integer columns are read without a null check, so a NULL in the database becomes 0 or
        // false on the entity.
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _result.nom = null;
        } else {
          _result.nom = _cursor.getString(_cursorIndexOfNom);
          _result.name = _result.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _result.urlStream = null;
        } else {
          _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.localId = _result.id; _result.createdAt = _result.userId; _result.updatedAt = _result.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null;
        } else {
          _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _result.logoUrl = null;
        } else {
          _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _result.groupe = null;
        } else {
          _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _result.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
        _result.setNote(_cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote));
        _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _result.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _result.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        _result.setTvgId(_cursor.isNull(_cursorIndexOfTvgId) ? null : _cursor.getString(_cursorIndexOfTvgId));
        _result.setQualite(_cursor.isNull(_cursorIndexOfQualite) ? null : _cursor.getString(_cursorIndexOfQualite));
        _result.setWatched(_cursor.getInt(_cursorIndexOfIsWatched) != 0);
        _result.setBackdropUrl(_cursor.isNull(_cursorIndexOfBackdropUrl) ? null : _cursor.getString(_cursorIndexOfBackdropUrl));
        _result.setTrailerUrl(_cursor.isNull(_cursorIndexOfTrailerUrl) ? null : _cursor.getString(_cursorIndexOfTrailerUrl));
        _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _result.setExtension(_cursor.isNull(_cursorIndexOfExtension) ? null : _cursor.getString(_cursorIndexOfExtension));
        _result.setCategoryId(_cursor.isNull(_cursorIndexOfCategoryId) ? null : _cursor.getString(_cursorIndexOfCategoryId));
        _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _result.nomSerie = null;
        } else {
          _result.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _result.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _result.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        _result.setTitreEpisode(_cursor.isNull(_cursorIndexOfTitreEpisode) ? null : _cursor.getString(_cursorIndexOfTitreEpisode));
        _result.setGenres(_cursor.isNull(_cursorIndexOfGenres) ? null : _cursor.getString(_cursorIndexOfGenres));
        // These four text columns are read without an isNull check, unlike the other text columns,
        // so a NULL stored here is passed on as whatever getString returns.
        _result.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _result.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _result.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _result.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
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
  public int getWatchedSeriesCount() {
    final String _sql = "SELECT COUNT(*) FROM series WHERE isWatched = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) returns a single row even when no series is watched, so this reads 0 rather than
      // taking the else branch.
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
  public List<SerieEntity> searchSeries(final String query) {
    final String _sql = "SELECT * FROM series WHERE nomSerie LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // The list is sized from the cursor's row count. An empty result gives an empty list, never
      // null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
        _item.setNote(_cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote));
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        _item.setTvgId(_cursor.isNull(_cursorIndexOfTvgId) ? null : _cursor.getString(_cursorIndexOfTvgId));
        _item.setQualite(_cursor.isNull(_cursorIndexOfQualite) ? null : _cursor.getString(_cursorIndexOfQualite));
        _item.setWatched(_cursor.getInt(_cursorIndexOfIsWatched) != 0);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> searchSeriesMinimal(final String query, final int offset,
      final int limit) {
    // Only the columns listed here are read. The literal zero columns fill entity fields, so
    // idGroupe, group order, progress, duration, watched flag, season, episode and episode length
    // always come back as 0 or false. The fields left out, such as urlStream, tvgId and nomSerie,
    // keep whatever a new SerieEntity starts with.
    final String _sql = "SELECT id, userId, playlistId, nom, logoUrl, backdropUrl, note, groupe, dateAjout, description, genres, dateSortie, 0 AS idGroupe, 0 AS isFavorite, 0 AS serie_progress, 0 AS serie_duration, 0 AS is_watched, 0 AS group_order, 0 AS episodeProgress, 0 AS episodeDuration, 0 AS isWatched, 0 AS saisonN, 0 AS episodeN, 0 AS dureeEpisode FROM series WHERE nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The query string is passed to LIKE unchanged, so the caller supplies any % or _ wildcards.
    // Without them this matches only names equal to the query, ignoring ASCII case.
    _statement.bindString(_argIndex, query);
    _argIndex = 2;
    // The SQL puts LIMIT before OFFSET, so limit is bound to parameter 2 and offset to parameter
    // 3, the reverse of the method's argument order. For example offset 40 and limit 20 binds 20
    // then 40 and returns rows 41 to 60 in newest-first order.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        // These reads go by position in the SELECT list, not by column name. Adding, removing or
        // reordering a selected column shifts every index after it. Positions 13 to 16 are
        // selected but never read.
        _item.id = _cursor.getInt(0);
        _item.userId = _cursor.getLong(1);
        _item.playlistId = _cursor.getLong(2);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(3)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(3);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(4)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(4);
        }
        _item.setBackdropUrl(_cursor.isNull(5) ? null : _cursor.getString(5));
        _item.setNote(_cursor.isNull(6) ? null : _cursor.getString(6));
        if (_cursor.isNull(7)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(7);
        }
        _item.setDateAjout(_cursor.getInt(8));
        _item.setDescription(_cursor.isNull(9) ? null : _cursor.getString(9));
        _item.setGenres(_cursor.isNull(10) ? null : _cursor.getString(10));
        _item.setDateSortie(_cursor.getString(11));
        _item.setIdGroupe(_cursor.getInt(12));
        _item.setGroupOrder(_cursor.getInt(17));
        _item.setEpisodeProgress(_cursor.getLong(18));
        _item.setEpisodeDuration(_cursor.getLong(19));
        _item.setWatched(_cursor.getInt(20) != 0);
        _item.saisonN = _cursor.getInt(21);
        _item.episodeN = _cursor.getInt(22);
        _item.setDureeEpisode(_cursor.getInt(23));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getWatchedSeriesCount(final long userId, final long playlistId) {
    // This count reads the watched flag from serie_progress for one user and playlist. The
    // one-argument overload instead counts the isWatched column stored on series itself, so the
    // two can disagree.
    final String _sql = "SELECT COUNT(s.id) FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId WHERE sp.userId = ? AND sp.playlistId = ? AND sp.isWatched = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT always yields exactly one row, so the 0 fallback is only a guard.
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
  public void clearAllWatchedHistory(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllWatchedHistory_1.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    // The acquired statement is released in the outer finally even if the transaction throws, so
    // the shared statement can be acquired again. Without setTransactionSuccessful, endTransaction
    // rolls the change back.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearAllWatchedHistory_1.release(_stmt);
    }
  }

  /**
   * Paged search ordered newest-first by dateAjout. Note the parameter order offset, limit against
   * the SQL order LIMIT, OFFSET.
   */
  @Override
  public List<SerieEntity> searchSeriesMinimal(final long userId, final long playlistId,
      final String nom, final int offset, final int limit) {
    // LIMIT comes before OFFSET in this SQL, so the fourth placeholder takes limit and the fifth
    // takes offset, the reverse of the parameter order. If the clauses or bindings are reordered,
    // the two must be swapped together, or paging silently returns the wrong window.
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // nom goes to LIKE exactly as passed. Any wildcards must already be in it, because a bare name
    // without % matches only that whole value.
    _statement.bindString(_argIndex, nom);
    // With offset 40 and limit 20, this binds 20 here and 40 next, returning rows 41 to 60 of the
    // dateAjout-descending list.
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    // This check runs before the query is opened, so a call from an invalid transaction context
    // fails before any cursor exists that would need closing.
    __db.assertNotSuspendingTransaction();
    // The query runs on the calling thread and blocks until the cursor is produced.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. The mapping therefore does
      // not depend on the column order that SELECT * returns, as long as every named column exists
      // in the table.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // The list is presized to the row count. When nothing matches, the method returns an empty
      // list rather than null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        // id, userId, playlistId and the other primitive columns are read without an isNull check.
        // Only the columns bound to reference types get the null branch.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        // groupId keeps NULL as null, while idGroupe below is read straight as an int. The two
        // fields can therefore differ for the same row.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.setDescription(null);
        } else {
          _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.setNote(null);
        } else {
          _item.setNote(_cursor.getString(_cursorIndexOfNote));
        }
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _item.setTvgId(null);
        } else {
          _item.setTvgId(_cursor.getString(_cursorIndexOfTvgId));
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _item.setQualite(null);
        } else {
          _item.setQualite(_cursor.getString(_cursorIndexOfQualite));
        }
        // SQLite has no boolean type. Any nonzero stored value counts as watched, so 1 and 2 both
        // give true and only 0 gives false.
        final boolean _tmpIsWatched;
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfWatched) != 0;
        _item.setWatched(_tmpIsWatched);
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _item.setBackdropUrl(null);
        } else {
          _item.setBackdropUrl(_cursor.getString(_cursorIndexOfBackdropUrl));
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _item.setTrailerUrl(null);
        } else {
          _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        }
        // dateAjout is read as an int here, and the same column orders the results in descending
        // order, so larger values come first.
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _item.setExtension(null);
        } else {
          _item.setExtension(_cursor.getString(_cursorIndexOfExtension));
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.setCategoryId(null);
        } else {
          _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        }
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _item.setTitreEpisode(null);
        } else {
          _item.setTitreEpisode(_cursor.getString(_cursorIndexOfTitreEpisode));
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _item.setGenres(null);
        } else {
          _item.setGenres(_cursor.getString(_cursorIndexOfGenres));
        }
        // These last four columns are set from getString and getInt without the null branch used
        // for the columns above.
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        // Rows are appended in cursor order, so the list keeps the SQL ordering.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one series row by its numeric id, scoped to the same user and playlist. It returns
   * null when no row matches.
   */
  @Override
  public SerieEntity getSerieById(final long userId, final long playlistId, final int id) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, id);
    // The same transaction-context check runs before the cursor is opened, as in the list queries.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final SerieEntity _result;
      // Only the first row is read. If more than one row shared this id, user and playlist, the
      // extra rows would be ignored.
      if (_cursor.moveToFirst()) {
        _result = new SerieEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _result.nom = null;
        } else {
          _result.nom = _cursor.getString(_cursorIndexOfNom);
          _result.name = _result.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _result.urlStream = null;
        } else {
          _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.localId = _result.id; _result.createdAt = _result.userId; _result.updatedAt = _result.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null;
        } else {
          _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _result.logoUrl = null;
        } else {
          _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _result.groupe = null;
        } else {
          _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.setDescription(null);
        } else {
          _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _result.setNote(null);
        } else {
          _result.setNote(_cursor.getString(_cursorIndexOfNote));
        }
        _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _result.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _result.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _result.setTvgId(null);
        } else {
          _result.setTvgId(_cursor.getString(_cursorIndexOfTvgId));
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _result.setQualite(null);
        } else {
          _result.setQualite(_cursor.getString(_cursorIndexOfQualite));
        }
        // A nonzero integer becomes true, the same rule the list queries use.
        final boolean _tmpIsWatched;
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfWatched) != 0;
        _result.setWatched(_tmpIsWatched);
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _result.setBackdropUrl(null);
        } else {
          _result.setBackdropUrl(_cursor.getString(_cursorIndexOfBackdropUrl));
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _result.setTrailerUrl(null);
        } else {
          _result.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        }
        _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _result.setExtension(null);
        } else {
          _result.setExtension(_cursor.getString(_cursorIndexOfExtension));
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _result.setCategoryId(null);
        } else {
          _result.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        }
        _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _result.nomSerie = null;
        } else {
          _result.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _result.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _result.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _result.setTitreEpisode(null);
        } else {
          _result.setTitreEpisode(_cursor.getString(_cursorIndexOfTitreEpisode));
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _result.setGenres(null);
        } else {
          _result.setGenres(_cursor.getString(_cursorIndexOfGenres));
        }
        _result.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _result.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _result.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _result.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
      } else {
        // A missing row yields null, so callers must check for it before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unpaged search that returns every match, ordered by nom rather than by date. The result can be
   * as large as the whole series table for this user and playlist.
   */
  @Override
  public List<SerieEntity> searchSeries(final long userId, final long playlistId,
      final String nom) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY nom";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // As in the paged search, the caller supplies any LIKE wildcards inside nom.
    _statement.bindString(_argIndex, nom);
    __db.assertNotSuspendingTransaction();
    // The query blocks the calling thread until the cursor is available.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // An empty match gives an empty list, never null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.setDescription(null);
        } else {
          _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.setNote(null);
        } else {
          _item.setNote(_cursor.getString(_cursorIndexOfNote));
        }
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _item.setTvgId(null);
        } else {
          _item.setTvgId(_cursor.getString(_cursorIndexOfTvgId));
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _item.setQualite(null);
        } else {
          _item.setQualite(_cursor.getString(_cursorIndexOfQualite));
        }
        // Any nonzero stored value maps to true.
        final boolean _tmpIsWatched;
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfWatched) != 0;
        _item.setWatched(_tmpIsWatched);
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _item.setBackdropUrl(null);
        } else {
          _item.setBackdropUrl(_cursor.getString(_cursorIndexOfBackdropUrl));
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _item.setTrailerUrl(null);
        } else {
          _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTrailerUrl));
        }
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _item.setExtension(null);
        } else {
          _item.setExtension(_cursor.getString(_cursorIndexOfExtension));
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.setCategoryId(null);
        } else {
          _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        }
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _item.setTitreEpisode(null);
        } else {
          _item.setTitreEpisode(_cursor.getString(_cursorIndexOfTitreEpisode));
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _item.setGenres(null);
        } else {
          _item.setGenres(_cursor.getString(_cursorIndexOfGenres));
        }
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        // Insertion order follows the ORDER BY nom of the query.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The String-id overload does no query of its own. It hands off to the interface's default
   * implementation and passes this DAO, so its result comes from whatever that implementation does
   * with these queries.
   */
  @Override
  public SerieEntity getSerieById(final String id) {
    return SerieDao.super.getSerieById(id);
  }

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
    StringUtil.appendPlaceholders(_sb, _inputSize);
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
      app.content.GroupDaoImpl.closeQuietly(_stmt);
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

  @Override
  public List<SerieEntity> getAll() {
    // There is no ORDER BY, so the list order is whatever SQLite returns. Callers must not rely on
    // insertion order or id order.
    final String _sql = "SELECT * FROM series";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // The check runs after the statement is built and before the cursor is opened, so a refused
    // call leaves no cursor behind to close.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    // Column positions are looked up once by name, before the loop. This keeps the mapping correct
    // if the table's column order changes, as long as the names stay the same.
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      // The column names "category_id" and "group_order" use snake case, while the other columns
      // use camel case. The lookup strings must match the table exactly.
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // The list is presized from the row count so it does not grow during the loop. An empty
      // table gives an empty list, never null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        // groupId is the only numeric column here that gets a null check. Its field keeps SQL NULL
        // apart from 0, while userId and playlistId read a NULL as 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        // Nullable text columns go through a temporary variable and then a setter. A NULL cell
        // reaches the setter as null rather than as an empty string.
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        // idGroupe, groupOrder, saisonN, episodeN, dureeEpisode and dateAjout are read as int.
        // progress and duration are read as long, so values above 2147483647 survive only in those
        // two.
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        // Any nonzero stored value counts as watched. For example, 1 and 2 both give true, and
        // only 0 gives false.
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        // These four columns are read without a null check, unlike the text columns above.
        // Whatever getString returns for the cell goes straight to the setter.
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        // Exactly one entity is added per row, so the result size always equals the number of
        // matching rows.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both happen after the return value
      // has been computed, so the returned list no longer depends on either.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> getAllByGroup(final String group) {
    // Rows match only on exact equality with groupe. Under SQL rules, rows whose groupe is NULL
    // never match, whatever is bound.
    final String _sql = "SELECT * FROM series WHERE groupe = ?";
    final int _argCount = 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind positions start at 1, not 0. The index must line up with the single placeholder
    // in the query.
    int _argIndex = 1;
    _statement.bindString(_argIndex, group);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // When no row has the requested group, this returns an empty list, never null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns ids only, so no entity is built. This is cheaper than loading full rows when only
   * membership matters.
   */
  @Override
  public List<Integer> getAllIds() {
    final String _sql = "SELECT id FROM series";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column 0 is used directly because the query selects only id. Adding columns before id in
      // the query would shift this index.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // An id that comes back NULL is kept as a null element rather than being dropped, so the
        // list size matches the row count.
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

  @Override
  public List<Integer> getAllIdsForPlaylist(final long userId, final long playlistId) {
    // Both filters must match. A series stored under the same playlistId but another userId is
    // excluded.
    final String _sql = "SELECT id FROM series WHERE userId = ? AND playlistId = ?";
    final int _argCount = 2;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // The bind order follows the placeholders: userId goes to position 1 and playlistId to
    // position 2. Swapping them would silently query another user's playlist.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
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

  /**
   * This runs the same query and mapping as getAll. A change to either one should be made to both,
   * or their results will drift apart.
   */
  @Override
  public List<SerieEntity> getAllSeries() {
    final String _sql = "SELECT * FROM series";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // Mapping is identical to getAll: NULL text becomes null, a NULL groupId stays null, and any
      // nonzero isWatched value means true.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> getAllSeriesForPlaylist(long userId, long playlistId) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY nom";
    // The 2 must equal the number of ? placeholders in _sql. Change it whenever a filter is added
    // or removed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Placeholders are bound by 1-based position, in the order they appear in the SQL: userId
    // first, then playlistId.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    // A blocking query must not run inside a suspending transaction. This check stops it here
    // instead of leaving a possible deadlock.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each column position is looked up by name once, before the loop, so rows are read by
      // index. The names must match the entity's column names exactly, including category_id,
      // group_order and isWatched.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // The list is sized from the row count so adding rows does not make it grow again.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        final int _tmpid;
        // Primitive fields are read without an isNull check. SQLite turns NULL into 0 for getInt
        // and getLong, so a NULL id, count or flag arrives as 0.
        _tmpid = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpid;
        final String _tmpnom;
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _tmpnom = null;
        } else {
          _tmpnom = _cursor.getString(_cursorIndexOfNom);
        }
        _item.nom = _tmpnom;
        final String _tmpUrlStream;
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.urlStream = _tmpUrlStream;
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.playlistId = _tmpPlaylistId;
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        // groupId is a boxed Long so that "no group" (NULL) can be told apart from a group id of
        // 0.
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.groupId = _tmpGroupId;
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        _item.logoUrl = _tmpLogoUrl;
        final String _tmpGroupe;
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.groupe = _tmpGroupe;
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpWatched;
        final int _tmp;
        // isWatched is stored as an integer. Any nonzero value reads as true, so both 1 and -1
        // mean watched.
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        _item.setWatched(_tmpWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        final String _tmpNomSerie;
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _tmpNomSerie = null;
        } else {
          _tmpNomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.nomSerie = _tmpNomSerie;
        final int _tmpSaisonN;
        _tmpSaisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.saisonN = _tmpSaisonN;
        final int _tmpEpisodeN;
        _tmpEpisodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        _item.episodeN = _tmpEpisodeN;
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        // dateSortie, acteurs and realisateur are read straight through with no isNull branch. Any
        // null handling comes from Cursor.getString itself.
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<SerieEntity>> getAllSeriesForPlaylistLiveData(long userId, long playlistId) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY nom";
    // The statement is bound once and reused on every re-run of the query, so it is not released
    // after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    // Only "series" is observed. Changes to other tables do not trigger a refresh, even if they
    // affect what the caller shows.
    return __db.getInvalidationTracker().createLiveData(new String[]{"series"}, new Callable<List<SerieEntity>>() {
      @Override
      public List<SerieEntity> call() throws Exception {
        // A fresh cursor is opened on every invalidation and closed in the finally block below.
        // Only the statement outlives each call.
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
          final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
          final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
          final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
          final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
          final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
          final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
          final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
          final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
          final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
          final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
          final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
          final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
          final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
          final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
          final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
          final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
          final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
          final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
          final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
          final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SerieEntity _item;
            _item = new SerieEntity();
            final int _tmpid;
            _tmpid = _cursor.getInt(_cursorIndexOfId);
            _item.id = _tmpid;
            final String _tmpnom;
            if (_cursor.isNull(_cursorIndexOfNom)) {
              _tmpnom = null;
            } else {
              _tmpnom = _cursor.getString(_cursorIndexOfNom);
            }
            _item.nom = _tmpnom;
            final String _tmpUrlStream;
            if (_cursor.isNull(_cursorIndexOfUrlStream)) {
              _tmpUrlStream = null;
            } else {
              _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
            }
            _item.urlStream = _tmpUrlStream;
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _item.userId = _tmpUserId;
            final long _tmpPlaylistId;
            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.playlistId = _tmpPlaylistId;
            _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
            final Long _tmpGroupId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _tmpGroupId = null;
            } else {
              _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
            }
            _item.groupId = _tmpGroupId;
            final String _tmpLogoUrl;
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _tmpLogoUrl = null;
            } else {
              _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            _item.logoUrl = _tmpLogoUrl;
            final String _tmpGroupe;
            if (_cursor.isNull(_cursorIndexOfGroupe)) {
              _tmpGroupe = null;
            } else {
              _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
            }
            _item.groupe = _tmpGroupe;
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpNote;
            if (_cursor.isNull(_cursorIndexOfNote)) {
              _tmpNote = null;
            } else {
              _tmpNote = _cursor.getString(_cursorIndexOfNote);
            }
            _item.setNote(_tmpNote);
            final int _tmpIdGroupe;
            _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.setIdGroupe(_tmpIdGroupe);
            final long _tmpEpisodeProgress;
            _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
            _item.setEpisodeProgress(_tmpEpisodeProgress);
            final long _tmpEpisodeDuration;
            _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
            _item.setEpisodeDuration(_tmpEpisodeDuration);
            final String _tmpTvgId;
            if (_cursor.isNull(_cursorIndexOfTvgId)) {
              _tmpTvgId = null;
            } else {
              _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
            }
            _item.setTvgId(_tmpTvgId);
            final String _tmpQualite;
            if (_cursor.isNull(_cursorIndexOfQualite)) {
              _tmpQualite = null;
            } else {
              _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
            }
            _item.setQualite(_tmpQualite);
            final boolean _tmpWatched;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfWatched);
            _tmpWatched = _tmp != 0;
            _item.setWatched(_tmpWatched);
            final String _tmpBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
              _tmpBackdropUrl = null;
            } else {
              _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
            }
            _item.setBackdropUrl(_tmpBackdropUrl);
            final String _tmpTrailerUrl;
            if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
              _tmpTrailerUrl = null;
            } else {
              _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
            }
            _item.setTrailerUrl(_tmpTrailerUrl);
            final int _tmpDateAjout;
            _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.setDateAjout(_tmpDateAjout);
            final String _tmpExtension;
            if (_cursor.isNull(_cursorIndexOfExtension)) {
              _tmpExtension = null;
            } else {
              _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
            }
            _item.setExtension(_tmpExtension);
            final String _tmpCategoryId;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            }
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpGroupOrder;
            _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
            _item.setGroupOrder(_tmpGroupOrder);
            final String _tmpNomSerie;
            if (_cursor.isNull(_cursorIndexOfNomSerie)) {
              _tmpNomSerie = null;
            } else {
              _tmpNomSerie = _cursor.getString(_cursorIndexOfNomSerie);
            }
            _item.nomSerie = _tmpNomSerie;
            final int _tmpSaisonN;
            _tmpSaisonN = _cursor.getInt(_cursorIndexOfSaisonN);
            _item.saisonN = _tmpSaisonN;
            final int _tmpEpisodeN;
            _tmpEpisodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
            _item.episodeN = _tmpEpisodeN;
            final String _tmpTitreEpisode;
            if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
              _tmpTitreEpisode = null;
            } else {
              _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
            }
            _item.setTitreEpisode(_tmpTitreEpisode);
            final String _tmpGenres;
            if (_cursor.isNull(_cursorIndexOfGenres)) {
              _tmpGenres = null;
            } else {
              _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            }
            _item.setGenres(_tmpGenres);
            final String _tmpDateSortie;
            _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
            _item.setDateSortie(_tmpDateSortie);
            final int _tmpDureeEpisode;
            _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
            _item.setDureeEpisode(_tmpDureeEpisode);
            final String _tmpActeurs;
            _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
            _item.setActeurs(_tmpActeurs);
            final String _tmpRealisateur;
            _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
            _item.setRealisateur(_tmpRealisateur);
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

  @Override
  public List<SerieEntity> getAllSeriesForPlaylistPaged(long userId, long playlistId, int limit, int offset) {
    // Rows with equal dateAjout have no defined order between them. If they fall across a page
    // edge, consecutive pages may repeat or skip one of them.
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    // Four placeholders, bound in order: userId, playlistId, limit, offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The int limit and offset are widened to long for binding. In SQLite a negative LIMIT means
    // no limit, and an offset past the end gives an empty list.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    // The same blocking-call check as the unpaged query applies here.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // At most limit rows come back, so the initial capacity is bounded by the page size.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        final int _tmpid;
        _tmpid = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpid;
        final String _tmpnom;
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _tmpnom = null;
        } else {
          _tmpnom = _cursor.getString(_cursorIndexOfNom);
        }
        _item.nom = _tmpnom;
        final String _tmpUrlStream;
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.urlStream = _tmpUrlStream;
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.playlistId = _tmpPlaylistId;
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.groupId = _tmpGroupId;
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        _item.logoUrl = _tmpLogoUrl;
        final String _tmpGroupe;
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.groupe = _tmpGroupe;
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        _item.setWatched(_tmpWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        final String _tmpNomSerie;
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _tmpNomSerie = null;
        } else {
          _tmpNomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.nomSerie = _tmpNomSerie;
        final int _tmpSaisonN;
        _tmpSaisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.saisonN = _tmpSaisonN;
        final int _tmpEpisodeN;
        _tmpEpisodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        _item.episodeN = _tmpEpisodeN;
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> getAllSeriesLimit(int limit) {
    // Returns every column of at most `limit` rows, in whatever order SQLite scans them, because
    // the query has no ORDER BY. A negative limit means no limit in SQLite, so passing -1 returns
    // the whole table.
    final String sql = "SELECT * FROM series LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    int _argIndex = 1;
    // Bind positions start at 1 and match the single `?` in the SQL, so the count passed to the
    // statement must stay in step with the placeholders.
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // The statement is run only after the assertion above. Its cursor and statement are freed in
    // the finally block on every path, including when a column lookup throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The column positions are looked up once, by name, before the loop. Each row then reads by
      // index, and the order of columns in the table does not matter.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // `getCount()` only sets the starting capacity of the list. If the query returns no rows,
      // the list is empty rather than null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        final int _tmpId;
        // The id is read as a primitive int, so a NULL id would become 0 here.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        // `userId` and `playlistId` are read without a null check. A NULL in either column comes
        // back as 0, not null.
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        // `groupId` is checked for NULL before it is read. This keeps "no group" distinct from
        // group 0, which a plain `getLong` would merge.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        // `idGroupe`, `groupOrder`, `dateAjout`, `saisonN`, `episodeN` and `dureeEpisode` are
        // primitives. A NULL in any of them maps to 0.
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        // Any nonzero stored value counts as watched. For example, 1 and 2 both give true, and 0
        // or NULL gives false.
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        // `dateSortie`, `acteurs` and `realisateur` are read without an `isNull` check, so
        // whatever `getString` returns for NULL is stored as is.
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both run in the finally block, so
      // an exception while mapping a row still frees them.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the number of rows in `series`. It returns 0 if the cursor has no first row.
   */
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(*) FROM series";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // `COUNT(*)` yields exactly one row even when the table is empty, so the fallback to 0 only
      // covers a cursor with no rows at all.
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
   * Returns each distinct `groupe` value once, with NULL included as its own entry. The list is
   * ordered by `group_order`, smallest first.
   */
  @Override
  public List<String> getDistinctGroups() {
    // DISTINCT applies only to `groupe`. If one group's rows carry different `group_order` values,
    // the position of that group in the list depends on which row SQLite picks to sort by.
    final String _sql = "SELECT DISTINCT groupe FROM series ORDER BY group_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column. A NULL group is added to the list as whatever
        // `getString` returns for NULL.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one full row for each distinct `nomSerie` that matches the LIKE `pattern`. The caller
   * supplies any `%` or `_` wildcards; without them, the match is an exact comparison.
   */
  @Override
  public List<SerieEntity> getDistinctSeriesByName(String pattern) {
    // With GROUP BY on `nomSerie` and SELECT *, SQLite takes the other columns from one arbitrary
    // row of each group. Fields such as `saisonN`, `episodeN` or `urlStream` in the result
    // therefore belong to some episode of that series, not a chosen one.
    final String _sql = "SELECT * FROM series WHERE nomSerie LIKE ? GROUP BY nomSerie";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // `pattern` is bound as a parameter, not concatenated into the SQL, so quotes in a series name
    // cannot change the query.
    _statement.bindString(_argIndex, pattern);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // This row mapping is the same as in `getAllSeriesLimit`. A column added to `SerieEntity`
      // has to be mapped in all three methods that read full rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as `getDistinctSeriesByName`, but stops after `limit` series. A negative limit returns
   * all of them.
   */
  @Override
  public List<SerieEntity> getDistinctSeriesByNameLimit(String pattern, int limit) {
    // LIMIT counts groups, not table rows. For example, with a limit of 10, the result holds at
    // most 10 series no matter how many episodes each one has.
    final String _sql = "SELECT * FROM series WHERE nomSerie LIKE ? GROUP BY nomSerie LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // `pattern` binds to position 1 and `limit` to position 2, in the order their `?` placeholders
    // appear in the SQL. Swapping them would filter on the number and cap by the string.
    int _argIndex = 1;
    _statement.bindString(_argIndex, pattern);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns each distinct `nomSerie` value once, in no guaranteed order, because the query has no
   * ORDER BY. A NULL series name appears as a single entry.
   */
  @Override
  public List<String> getDistinctSeriesNames() {
    final String _sql = "SELECT DISTINCT nomSerie FROM series";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

    @Override
    public List<String> getDistinctSeriesNamesByGroup(String categoryId) {
        // DISTINCT removes repeated names within the group. A null nomSerie can appear once as a
        // null entry in the result. No ORDER BY is given, so callers must not rely on the order of
        // the list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT nomSerie FROM series WHERE groupe = ?", 1);
        // Parameter indexes start at 1, matching the single placeholder in the query text.
        _statement.bindString(1, categoryId);
        // This is a blocking read. It must not run inside a transaction that is suspended at this
        // point.
        this.__db.assertNotSuspendingTransaction();
        // The cursor must be closed in the finally block below on every path, including when
        // reading a row throws.
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            // getCount is only a capacity hint. An empty match returns an empty list, never null.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // Column 0 is the only column the query selects.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released. The statement is not used
            // again after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getEpisodeCountBySeriesName(final String seriesName) {
        // COUNT(*) always yields exactly one row, 0 when nothing matches.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM series WHERE nomSerie = ?", 1);
        _statement.bindString(1, seriesName);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _result;
            // The else branch is a guard only, because an aggregate query always returns a row.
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
    public List<SerieEntity> getEpisodesBySeriesId(final int serieId) {
        // The id filter is an equality test, so the ordering by saisonN and then episodeN only
        // matters when more than one row shares that id. Ties on both columns come back in no
        // guaranteed order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM series WHERE id = ? ORDER BY saisonN ASC, episodeN ASC", 1);
        _statement.bindLong(1, serieId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            // Column positions are looked up once per query, not per row, and reused inside the
            // loop. The names must match the columns of the series table, or the reads below will
            // use the wrong positions.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
            final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
            final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
            final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
            final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
            final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
            final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
            final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
            final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
            final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
            final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
            final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
            final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
            // The list is sized to the row count, and each row maps to exactly one SerieEntity in
            // cursor order, so the query's ORDER BY is preserved.
            final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieEntity _item;
                _item = new SerieEntity();
                // id is read without a null check, so a null would be read as 0 here.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // Nullable text columns are checked with isNull first, so SQL NULL stays null in
                // the entity rather than being converted.
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.nom = null;
                } else {
                    _item.nom = _cursor.getString(_cursorIndexOfNom);
                    _item.name = _item.nom;
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.urlStream = null;
                } else {
                    _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                // userId and playlistId are read as plain longs, so a stored NULL would come back
                // as 0.
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
                // groupId is checked for null before reading, so the field keeps null rather than
                // 0 when the column is empty.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.logoUrl = null;
                } else {
                    _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.groupe = null;
                } else {
                    _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                // Some fields are assigned directly and others through setters. Any logic inside a
                // setter runs for every row that is loaded.
                _item.setDescription(_tmpDescription);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                // Integer and long columns read through these setters have no null check, so a
                // NULL is read as 0.
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
                _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
                final String _tmpTvgId;
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null;
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                _item.setTvgId(_tmpTvgId);
                final String _tmpQualite;
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null;
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
                }
                _item.setQualite(_tmpQualite);
                final boolean _tmpIsWatched;
                // isWatched is stored as an integer. Any nonzero value means true, for example 2
                // reads as watched.
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                _item.setWatched(_tmpIsWatched);
                final String _tmpBackdropUrl;
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null;
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                _item.setBackdropUrl(_tmpBackdropUrl);
                final String _tmpTrailerUrl;
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null;
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item.setTrailerUrl(_tmpTrailerUrl);
                // dateAjout is read as an int, so values outside the int range do not survive this
                // read.
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.setExtension(_tmpExtension);
                final String _tmpCategoryId;
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                _item.setCategoryId(_tmpCategoryId);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.nomSerie = null;
                } else {
                    _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
                }
                // saisonN and episodeN are the sort keys of the episode queries and are read as
                // plain ints.
                _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
                _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
                final String _tmpTitreEpisode;
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null;
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
                }
                _item.setTitreEpisode(_tmpTitreEpisode);
                final String _tmpGenres;
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null;
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                }
                _item.setGenres(_tmpGenres);
                // These four columns are passed to their setters without an isNull check.
                _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
                _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
                _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
                _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
                _result.add(_item);
            }
            // A query with no matches returns an empty list.
            return _result;
        } finally {
            // Cleanup in finally runs even when building an entity throws part way through the
            // loop.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<SerieEntity> getEpisodesBySeriesName(final String seriesName) {
        // Episodes are matched by exact nomSerie text, so case or spacing differences give no
        // rows. Rows sort by season and then episode, both ascending by default. Example: (1,2),
        // (2,1), (1,1) comes back as (1,1), (1,2), (2,1).
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM series WHERE nomSerie = ? ORDER BY saisonN, episodeN", 1);
        _statement.bindString(1, seriesName);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
            final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
            final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
            final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
            final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
            final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
            final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
            final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
            final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
            final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
            final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
            final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
            final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
            // This builds the same row-to-entity mapping as the id query, in the same column
            // order.
            final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieEntity _item;
                _item = new SerieEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.nom = null;
                } else {
                    _item.nom = _cursor.getString(_cursorIndexOfNom);
                    _item.name = _item.nom;
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.urlStream = null;
                } else {
                    _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.logoUrl = null;
                } else {
                    _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.groupe = null;
                } else {
                    _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
                _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
                final String _tmpTvgId;
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null;
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                _item.setTvgId(_tmpTvgId);
                final String _tmpQualite;
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null;
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
                }
                _item.setQualite(_tmpQualite);
                final boolean _tmpIsWatched;
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                _item.setWatched(_tmpIsWatched);
                final String _tmpBackdropUrl;
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null;
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                _item.setBackdropUrl(_tmpBackdropUrl);
                final String _tmpTrailerUrl;
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null;
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item.setTrailerUrl(_tmpTrailerUrl);
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.setExtension(_tmpExtension);
                final String _tmpCategoryId;
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                _item.setCategoryId(_tmpCategoryId);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.nomSerie = null;
                } else {
                    _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
                }
                _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
                _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
                final String _tmpTitreEpisode;
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null;
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
                }
                _item.setTitreEpisode(_tmpTitreEpisode);
                final String _tmpGenres;
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null;
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                }
                _item.setGenres(_tmpGenres);
                _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
                _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
                _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
                _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getFavoriteSeriesCount(final long userId, final long playlistId) {
        // The count is of series rows that have a matching serie_favorites row for this user and
        // playlist, joined on s.id = sf.serieId. Favourites whose serieId has no row in series are
        // not counted. A series row that matches several favourite rows is counted once per match.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(s.id) FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId WHERE sf.userId = ? AND sf.playlistId = ?", 2);
        // The user is bound as parameter 1 and the playlist as parameter 2, in the order they
        // appear in the WHERE clause.
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _result;
            // An aggregate query always produces a row, so the fallback to 0 is defensive only.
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
    public List<SerieEntity> getFirstSeriesForPlaylist(final long userId, final long playlistId, final int limit) {
        // Rows are ordered by dateAjout descending, so the most recently added come first despite
        // the method name. The limit is bound as the third parameter. In SQLite a negative LIMIT
        // means no limit, and zero returns an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", 3);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        // limit is an int widened to long for binding.
        _statement.bindLong(3, limit);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
            final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
            final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
            final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
            final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
            final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
            final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
            final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
            final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
            final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
            final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
            final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
            final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
            // The list keeps the descending dateAjout order and is never longer than the limit.
            final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieEntity _item;
                _item = new SerieEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.nom = null;
                } else {
                    _item.nom = _cursor.getString(_cursorIndexOfNom);
                    _item.name = _item.nom;
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.urlStream = null;
                } else {
                    _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.logoUrl = null;
                } else {
                    _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.groupe = null;
                } else {
                    _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
                _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
                final String _tmpTvgId;
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null;
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                _item.setTvgId(_tmpTvgId);
                final String _tmpQualite;
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null;
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
                }
                _item.setQualite(_tmpQualite);
                final boolean _tmpIsWatched;
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
                _item.setWatched(_tmpIsWatched);
                final String _tmpBackdropUrl;
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null;
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                _item.setBackdropUrl(_tmpBackdropUrl);
                final String _tmpTrailerUrl;
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null;
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item.setTrailerUrl(_tmpTrailerUrl);
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.setExtension(_tmpExtension);
                final String _tmpCategoryId;
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                _item.setCategoryId(_tmpCategoryId);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.nomSerie = null;
                } else {
                    _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
                }
                _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
                _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
                final String _tmpTitreEpisode;
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null;
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
                }
                _item.setTitreEpisode(_tmpTitreEpisode);
                final String _tmpGenres;
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null;
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                }
                _item.setGenres(_tmpGenres);
                _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
                _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
                _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
                _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
                _result.add(_item);
            }
            // When the user and playlist have no series, the result is an empty list.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

  @Override
  public List<GroupIdCount> getGroupCountsById(long userId, long playlistId) {
    // Rows whose groupId is NULL are gathered into a single result entry whose groupId is null, so
    // callers must allow a null key.
    final String _sql = "SELECT groupId, COUNT(id) as count FROM series WHERE userId = ? AND playlistId = ? GROUP BY groupId";
    // Bind slots are 1-based and follow the order of the ? marks in the SQL, so userId goes in
    // slot 1 and playlistId in slot 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // These fixed indexes depend on the SELECT list order (groupId first, count second).
      // Reordering the SELECT without updating them silently swaps the values.
      final int _cursorIndexOfGroupId = 0;
      final int _cursorIndexOfCount = 1;
      // Sized from the row count so the list does not grow while it fills. An empty result returns
      // an empty list, never null.
      final List<GroupIdCount> _result = new ArrayList<GroupIdCount>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupIdCount _item = new GroupIdCount();
        // The nullable check keeps an SQL NULL from being read as 0, which would merge the null
        // group into a real group 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.count = _cursor.getInt(_cursorIndexOfCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String getGroupNameById(int groupId) {
    // The id is matched against the series table's own id column. The result is null both when no
    // row matches and when the matched row's groupe is NULL.
    final String _sql = "SELECT groupe FROM series WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int argument is widened to long for binding. Every int value converts exactly.
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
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
  public List<SerieGroupOrder> getGroupOrders() {
    // groupe is the only GROUP BY key and group_order is not aggregated. If rows in one group hold
    // different group_order values, SQLite takes the value from one of those rows, so the ordering
    // assumes the value is the same across a group. All NULL groupe rows form one entry.
    final String _sql = "SELECT groupe, group_order as groupOrder FROM series GROUP BY groupe ORDER BY group_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfGroupe = 0;
      final int _cursorIndexOfGroupOrder = 1;
      final List<SerieGroupOrder> _result = new ArrayList<SerieGroupOrder>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieGroupOrder _item = new SerieGroupOrder();
        // No isNull check is made here, so a NULL group surfaces as a null groupe through
        // getString.
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        _item.groupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMaxIdGroupeByGroup(String groupe) {
    // An aggregate with no GROUP BY always returns exactly one row, even when nothing matches. In
    // that case MAX is NULL.
    final String _sql = "SELECT MAX(idGroupe) FROM series WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // Android's SQLite cursor reads NULL as 0 through getInt, so an unknown or empty group
        // also yields 0. A caller cannot tell that apart from a group whose highest idGroupe is 0.
        // The else branch below is not reached for this query.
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
  public int getSearchResultsCount(String query) {
    // The query string is bound exactly as given, so any % or _ wildcards must already be in it.
    // For example, "%news%" matches titles containing "news", while "news" matches only that exact
    // title. SQLite's default LIKE ignores case for ASCII letters only.
    final String _sql = "SELECT COUNT(*) FROM series WHERE nomSerie LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT always returns one row, so 0 here means no matches, not a missing row.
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
  public int getSeasonCount(String nomSerie) {
    // DISTINCT counts each season number once, and COUNT skips NULL saisonN values. For example,
    // episodes in seasons 1, 1, 2 and NULL give 2.
    final String _sql = "SELECT COUNT(DISTINCT saisonN) FROM series WHERE nomSerie = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, nomSerie);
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
  public SerieBasicInfo getSerieBasicInfo(long userId, long playlistId, int serieId) {
    // All three conditions must hold. When several rows match, only the first one the cursor
    // returns is used.
    final String _sql = "SELECT nomSerie, logoUrl, backdropUrl FROM series WHERE id = ? AND userId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The serieId is bound first even though it is the last parameter, because id = ? comes first
    // in the WHERE clause. The slot numbers must follow the SQL, not the method signature.
    _statement.bindLong(_argIndex, serieId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfNomSerie = 0;
      final int _cursorIndexOfLogoUrl = 1;
      final int _cursorIndexOfBackdropUrl = 2;
      final SerieBasicInfo _result;
      if (_cursor.moveToFirst()) {
        _result = new SerieBasicInfo();
        _result.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
      } else {
        // Null signals that no row matched the id, user and playlist together.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSerieCountByGroupId(long userId, long playlistId, long groupId) {
    // groupId = ? never matches rows whose groupId is NULL, so those rows are never counted here.
    // DISTINCT id counts each series id once even if it appears on several rows.
    final String _sql = "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ? AND groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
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
  public int getSerieCountForGroup(String nomGroupe) {
    // This is an exact, case-sensitive match on the group name. Rows whose groupe is NULL are
    // never counted.
    final String _sql = "SELECT COUNT(*) FROM series WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, nomGroupe);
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
  public List<SerieEntity> getSeriesByCategoryIdGlobal(String categoryId) {
    // Filters by category only, across every user and playlist. An unknown category returns an
    // empty list.
    final String _sql = "SELECT * FROM series WHERE category_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name rather than position, so this mapping does not depend on the
      // column order produced by SELECT *.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item = new SerieEntity();
        // Primitive fields are read without an isNull check. A NULL in such a column is read as 0
        // on Android's SQLite cursor, and a NULL isWatched is read as false.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        // Any nonzero stored value counts as watched. For example, 1 and 2 both give true, and
        // only 0 gives false.
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        // These four columns are read without an isNull check, so a NULL reaches the setter as
        // null from getString.
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> getSeriesByGroup(String groupeNom) {
    // The sort uses SQLite's default text collation, which is case-sensitive, and NULL nomSerie
    // rows come first in ascending order.
    final String _sql = "SELECT * FROM series WHERE groupe = ? ORDER BY nomSerie";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupeNom);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The same name-based column mapping as the category query is used here. Both must be kept
      // in step when the series columns change.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        // Any nonzero stored value counts as watched.
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> getSeriesByGroupId(final long userId, final long playlistId,
      final long groupId) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getString(_cursorIndexOfRating);
        }
        _item.setNote(_tmpRating);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQuality;
        if (_cursor.isNull(_cursorIndexOfQuality)) {
          _tmpQuality = null;
        } else {
          _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
        }
        _item.setQualite(_tmpQuality);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpContainerExtension;
        if (_cursor.isNull(_cursorIndexOfContainerExtension)) {
          _tmpContainerExtension = null;
        } else {
          _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension);
        }
        _item.setExtension(_tmpContainerExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpEpisodeTitle;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpEpisodeTitle = null;
        } else {
          _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpEpisodeTitle);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> getSeriesByGroupIdLimit(final long userId, final long playlistId,
      final long groupId, final int limit) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getString(_cursorIndexOfRating);
        }
        _item.setNote(_tmpRating);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQuality;
        if (_cursor.isNull(_cursorIndexOfQuality)) {
          _tmpQuality = null;
        } else {
          _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
        }
        _item.setQualite(_tmpQuality);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpContainerExtension;
        if (_cursor.isNull(_cursorIndexOfContainerExtension)) {
          _tmpContainerExtension = null;
        } else {
          _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension);
        }
        _item.setExtension(_tmpContainerExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpEpisodeTitle;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpEpisodeTitle = null;
        } else {
          _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpEpisodeTitle);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData getSeriesByGroupIdLiveData(final long userId, final long playlistId,
      final long groupId) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY nom";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
    return __db.getInvalidationTracker().createLiveData(new String[] {"series"}, new Callable<List<SerieEntity>>() {
      @Override
      public List<SerieEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
          final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
          final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
          final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
          final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
          final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
          final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
          final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
          final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
          final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
          final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
          final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
          final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
          final int _cursorIndexOfContainerExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
          final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
          final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
          final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
          final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
          final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
          final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
          final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
          final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
          final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
          final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
          final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
          final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SerieEntity _item;
            _item = new SerieEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfNom)) {
              _item.nom = null;
            } else {
              _item.nom = _cursor.getString(_cursorIndexOfNom);
              _item.name = _item.nom;
            }
            if (_cursor.isNull(_cursorIndexOfUrlStream)) {
              _item.urlStream = null;
            } else {
              _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
            }
            _item.userId = _cursor.getLong(_cursorIndexOfUserId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
            if (_cursor.isNull(_cursorIndexOfGroupId)) {
              _item.groupId = null;
            } else {
              _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
            }
            if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
              _item.logoUrl = null;
            } else {
              _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            }
            if (_cursor.isNull(_cursorIndexOfGroupe)) {
              _item.groupe = null;
            } else {
              _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            _item.setDescription(_tmpDescription);
            final String _tmpRating;
            if (_cursor.isNull(_cursorIndexOfRating)) {
              _tmpRating = null;
            } else {
              _tmpRating = _cursor.getString(_cursorIndexOfRating);
            }
            _item.setNote(_tmpRating);
            final int _tmpIdGroupe;
            _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.setIdGroupe(_tmpIdGroupe);
            final long _tmpEpisodeProgress;
            _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
            _item.setEpisodeProgress(_tmpEpisodeProgress);
            final long _tmpEpisodeDuration;
            _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
            _item.setEpisodeDuration(_tmpEpisodeDuration);
            final String _tmpTvgId;
            if (_cursor.isNull(_cursorIndexOfTvgId)) {
              _tmpTvgId = null;
            } else {
              _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
            }
            _item.setTvgId(_tmpTvgId);
            final String _tmpQuality;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmpQuality = null;
            } else {
              _tmpQuality = _cursor.getString(_cursorIndexOfQuality);
            }
            _item.setQualite(_tmpQuality);
            final boolean _tmpIsWatched;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
            _tmpIsWatched = _tmp != 0;
            _item.setWatched(_tmpIsWatched);
            final String _tmpBackdropUrl;
            if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
              _tmpBackdropUrl = null;
            } else {
              _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
            }
            _item.setBackdropUrl(_tmpBackdropUrl);
            final String _tmpTrailerUrl;
            if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
              _tmpTrailerUrl = null;
            } else {
              _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
            }
            _item.setTrailerUrl(_tmpTrailerUrl);
            final int _tmpDateAjout;
            _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.setDateAjout(_tmpDateAjout);
            final String _tmpContainerExtension;
            if (_cursor.isNull(_cursorIndexOfContainerExtension)) {
              _tmpContainerExtension = null;
            } else {
              _tmpContainerExtension = _cursor.getString(_cursorIndexOfContainerExtension);
            }
            _item.setExtension(_tmpContainerExtension);
            final String _tmpCategoryId;
            if (_cursor.isNull(_cursorIndexOfCategoryId)) {
              _tmpCategoryId = null;
            } else {
              _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
            }
            _item.setCategoryId(_tmpCategoryId);
            final int _tmpGroupOrder;
            _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
            _item.setGroupOrder(_tmpGroupOrder);
            if (_cursor.isNull(_cursorIndexOfNomSerie)) {
              _item.nomSerie = null;
            } else {
              _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
            }
            _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
            _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
            final String _tmpEpisodeTitle;
            if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
              _tmpEpisodeTitle = null;
            } else {
              _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfTitreEpisode);
            }
            _item.setTitreEpisode(_tmpEpisodeTitle);
            final String _tmpGenres;
            if (_cursor.isNull(_cursorIndexOfGenres)) {
              _tmpGenres = null;
            } else {
              _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
            }
            _item.setGenres(_tmpGenres);
            final String _tmpDateSortie;
            _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
            _item.setDateSortie(_tmpDateSortie);
            final int _tmpDureeEpisode;
            _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
            _item.setDureeEpisode(_tmpDureeEpisode);
            final String _tmpActeurs;
            _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
            _item.setActeurs(_tmpActeurs);
            final String _tmpRealisateur;
            _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
            _item.setRealisateur(_tmpRealisateur);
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

  @Override
  public List<SerieEntity> getSeriesByGroupIdPaginated(long userId, long playlistId, long groupId, int limit, int offset) {
    // Results come newest first by dateAjout and are narrowed to one user, playlist and group.
    // Rows with equal dateAjout have no tie-break, so their order between pages is not fixed.
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    // The bind indexes are 1-based and follow the placeholder order in the SQL: userId,
    // playlistId, groupId, limit, offset. Changing the SQL means changing these indexes too.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
    _argIndex = 4;
    // The int limit and offset are widened to long for binding. For example, limit 20 with offset
    // 40 returns rows 41 to 60 of the ordered set.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    // This check runs before the query opens, so a caller inside a suspending transaction fails
    // here, with no cursor left open.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name, before the row loop. This keeps the mapping
      // correct even if the SELECT * column order differs from the order used here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // The list is presized to the row count. When nothing matches, the count is 0 and the method
      // returns an empty list, never null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          // groupId is the one numeric column given a null branch. A row with no group keeps
          // groupId null rather than 0, so callers must handle the boxed null.
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
        _item.setNote(_cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote));
        // idGroupe is read with getInt and no null check, so the entity always gets a primitive
        // value for it.
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        _item.setTvgId(_cursor.isNull(_cursorIndexOfTvgId) ? null : _cursor.getString(_cursorIndexOfTvgId));
        // Nullable text columns are read through a temporary so that SQL NULL reaches the setter
        // as null, not as an empty string.
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        // isWatched is stored as an integer. Any value other than 0 reads as true, so both 1 and 2
        // become watched.
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        // dateAjout is the sort key for the paginated query and is read here as an int.
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        // group_order and category_id are snake_case in the table but map to camelCase setters
        // here. The column names in the lookups must match the table, not the Java names.
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        // saisonN and episodeN are read as plain ints with no null branch.
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns up to limit series in the given group, ordered by nomSerie. It has no offset, so it
   * always starts from the first row in name order.
   */
  @Override
  public List<SerieEntity> getSeriesByGroupLimit(String groupe, int limit) {
    // The filter here is on the groupe text column, not the numeric groupId, and it does not
    // restrict by user or playlist. Rows from every user and playlist that share a group name can
    // be returned.
    final String _sql = "SELECT * FROM series WHERE groupe = ? ORDER BY nomSerie LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The group name is bound as a string parameter, not concatenated into the SQL, so quotes in
    // the name do not change the query.
    _statement.bindString(_argIndex, groupe);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
        _item.setNote(_cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote));
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        _item.setTvgId(_cursor.isNull(_cursorIndexOfTvgId) ? null : _cursor.getString(_cursorIndexOfTvgId));
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Paged form of getSeriesByGroupLimit. The parameters are offset then limit, but the SQL takes
   * LIMIT before OFFSET, so the bind order differs from the parameter order.
   */
  @Override
  public List<SerieEntity> getSeriesByGroupStartingFromWithLimit(String groupe, int offset,
      int limit) {
    // Ordering by nomSerie alone leaves the order of equal names unspecified. Successive pages may
    // then repeat or skip rows that share a name.
    final String _sql = "SELECT * FROM series WHERE groupe = ? ORDER BY nomSerie LIMIT ? OFFSET ?";
    // The statement is created with 3 arguments, to match the three placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    _argIndex = 2;
    // limit goes to index 2 and offset to index 3, matching "LIMIT ? OFFSET ?". With offset 50 and
    // limit 25, the method returns the 51st to 75th series by name.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
        _item.setNote(_cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote));
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        _item.setTvgId(_cursor.isNull(_cursorIndexOfTvgId) ? null : _cursor.getString(_cursorIndexOfTvgId));
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched) != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
        _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
        _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
        _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> getSeriesByIds(final long userId, final long playlistId,
      final List<Integer> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id IN (");
    // A null list still reserves one placeholder, so the SQL always reads "IN (?)" rather than the
    // invalid "IN ()". That placeholder is bound to NULL below, and "id IN (NULL)" is never true
    // in SQL, so a null list returns no rows.
    final int _inputSize = ids == null ? 1 : ids.size();
    // Appends one "?" placeholder per id
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The two fixed placeholders come first. For example, ids [4, 9, 12] give 2 + 3 = 5 arguments:
    // userId at 1, playlistId at 2, and the ids at 3, 4 and 5.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind indexes are 1-based and must follow the order of the "?" marks in _sql. Reordering the
    // WHERE clause without changing this sequence would silently swap userId and playlistId.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    // Ids start at index 3 because indexes 1 and 2 belong to userId and playlistId.
    _argIndex = 3;
    if (ids == null) {
      _statement.bindNull(_argIndex);
    } else {
      // Each id uses exactly one slot. A null element is bound as NULL, and that element matches
      // no row, while the other ids still match normally. Duplicate ids do not produce duplicate
      // rows, because IN tests membership.
      for (Integer _item : ids) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindLong(_argIndex, _item);
        }
        // The index advances even for a null element, so later ids stay aligned with their
        // placeholders.
        _argIndex++;
      }
    }
    // Room refuses a blocking query while a suspending transaction holds the connection on this
    // thread. This check fails fast instead of deadlocking.
    __db.assertNotSuspendingTransaction();
    // The cursor must be closed and the statement released on every path. The finally block below
    // does both, even if mapping a row throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop, so the mapping does not
      // depend on the column order of "SELECT *". A rename in the series table must be mirrored in
      // these strings.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      // The column is named category_id in the table, but the value is exposed through
      // setCategoryId.
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // The list is presized to the row count, so adding every row never triggers a regrowth.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      // Rows come back in whatever order SQLite produces, because the query has no ORDER BY. The
      // order of ids in the argument list is not preserved.
      while (_cursor.moveToNext()) {
        final SerieEntity _item_1 = new SerieEntity();
        final int _tmpId;
        // id, userId, playlistId and the other primitive columns are read without a null check. A
        // NULL stored there reads as 0, following Cursor's numeric conversion.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item_1.id = _tmpId;
        final String _tmpNom;
        // Text columns that may be NULL are checked first, so the entity receives null rather than
        // an empty or converted value.
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = _cursor.getString(_cursorIndexOfNom);
        }
        _item_1.nom = _tmpNom;
        final String _tmpUrlStream;
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item_1.urlStream = _tmpUrlStream;
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item_1.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item_1.playlistId = _tmpPlaylistId;
        // groupId is a boxed Long so a NULL column stays distinct from group 0.
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item_1.groupId = _tmpGroupId;
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        _item_1.logoUrl = _tmpLogoUrl;
        final String _tmpGroupe;
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item_1.groupe = _tmpGroupe;
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item_1.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item_1.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item_1.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item_1.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item_1.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item_1.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item_1.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        // isWatched is stored as an integer. Any nonzero value maps to true, so 1, 2 and -1 all
        // read as watched.
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _tmpIsWatched = _tmp != 0;
        _item_1.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item_1.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item_1.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item_1.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item_1.setExtension(_tmpExtension);
        final String _tmpTag_id;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpTag_id = null;
        } else {
          _tmpTag_id = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item_1.setCategoryId(_tmpTag_id);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item_1.setGroupOrder(_tmpGroupOrder);
        final String _tmpNomSerie;
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _tmpNomSerie = null;
        } else {
          _tmpNomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item_1.nomSerie = _tmpNomSerie;
        final int _tmpSaisonN;
        _tmpSaisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item_1.saisonN = _tmpSaisonN;
        final int _tmpEpisodeN;
        _tmpEpisodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        _item_1.episodeN = _tmpEpisodeN;
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item_1.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item_1.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        // dateSortie, acteurs and realisateur are read with getString directly, with no isNull
        // branch before them.
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item_1.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item_1.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item_1.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item_1.setRealisateur(_tmpRealisateur);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSeriesCountByGroup(final String groupe) {
    // The count uses DISTINCT nomSerie, so a series with many episode rows in the group counts
    // once. Rows whose nomSerie is NULL are not counted at all.
    final String _sql = "SELECT COUNT(DISTINCT nomSerie) FROM series WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The groupe value is bound as a string parameter rather than concatenated into the SQL.
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // An aggregate query always yields one row. The 0 fallback only covers a cursor that returns
      // nothing.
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
  public int getSeriesCountForPlaylist(final long userId, final long playlistId) {
    // The count uses DISTINCT id, scoped to a single user and playlist, so duplicate rows sharing
    // an id count once.
    final String _sql = "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ?";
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
  public List<SerieEntity> getSeriesFromHistory(final long userId, final long playlistId) {
    // The inner join keeps only series that have a progress row, and the filter is applied to the
    // progress table's userId and playlistId. The newest lastWatchedDate comes first. A series
    // with several matching progress rows appears once per row.
    final String _sql = "SELECT s.* FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId WHERE sp.userId = ? AND sp.playlistId = ? ORDER BY sp.lastWatchedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    // The read runs inside a transaction, so the join and all cursor reads see one consistent
    // snapshot even if the cursor loads in windows.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false);
      try {
        // These columns resolve against "s.*", so only columns of the series table are mapped. No
        // column from serie_progress reaches the entity.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
        final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
        final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
        final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
        final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
        final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
        final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
        final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
        final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
        final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
        final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
        final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
        final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
        final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
        final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
        final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
        final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
        final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
        final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
        final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
        final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
        final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
        final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
        final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
        final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
        final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
        final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
        final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final SerieEntity _item;
          _item = new SerieEntity();
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item.id = _tmpId;
          final String _tmpNom;
          if (_cursor.isNull(_cursorIndexOfNom)) {
            _tmpNom = null;
          } else {
            _tmpNom = _cursor.getString(_cursorIndexOfNom);
          }
          _item.nom = _tmpNom;
          final String _tmpUrlStream;
          if (_cursor.isNull(_cursorIndexOfUrlStream)) {
            _tmpUrlStream = null;
          } else {
            _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
          }
          _item.urlStream = _tmpUrlStream;
          final long _tmpUserId;
          _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
          _item.userId = _tmpUserId;
          final long _tmpPlaylistId;
          _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
          _item.playlistId = _tmpPlaylistId;
          _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
          final Long _tmpGroupId;
          if (_cursor.isNull(_cursorIndexOfGroupId)) {
            _tmpGroupId = null;
          } else {
            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
          }
          _item.groupId = _tmpGroupId;
          final String _tmpLogoUrl;
          if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
            _tmpLogoUrl = null;
          } else {
            _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
          }
          _item.logoUrl = _tmpLogoUrl;
          final String _tmpGroupe;
          if (_cursor.isNull(_cursorIndexOfGroupe)) {
            _tmpGroupe = null;
          } else {
            _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
          }
          _item.groupe = _tmpGroupe;
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          _item.setDescription(_tmpDescription);
          final String _tmpNote;
          if (_cursor.isNull(_cursorIndexOfNote)) {
            _tmpNote = null;
          } else {
            _tmpNote = _cursor.getString(_cursorIndexOfNote);
          }
          _item.setNote(_tmpNote);
          final int _tmpIdGroupe;
          _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
          _item.setIdGroupe(_tmpIdGroupe);
          final long _tmpEpisodeProgress;
          _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
          _item.setEpisodeProgress(_tmpEpisodeProgress);
          final long _tmpEpisodeDuration;
          _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
          _item.setEpisodeDuration(_tmpEpisodeDuration);
          final String _tmpTvgId;
          if (_cursor.isNull(_cursorIndexOfTvgId)) {
            _tmpTvgId = null;
          } else {
            _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
          }
          _item.setTvgId(_tmpTvgId);
          final String _tmpQualite;
          if (_cursor.isNull(_cursorIndexOfQualite)) {
            _tmpQualite = null;
          } else {
            _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
          }
          _item.setQualite(_tmpQualite);
          final boolean _tmpIsWatched;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
          _tmpIsWatched = _tmp != 0;
          _item.setWatched(_tmpIsWatched);
          final String _tmpBackdropUrl;
          if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
            _tmpBackdropUrl = null;
          } else {
            _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
          }
          _item.setBackdropUrl(_tmpBackdropUrl);
          final String _tmpTrailerUrl;
          if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
            _tmpTrailerUrl = null;
          } else {
            _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
          }
          _item.setTrailerUrl(_tmpTrailerUrl);
          final int _tmpDateAjout;
          _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
          _item.setDateAjout(_tmpDateAjout);
          final String _tmpExtension;
          if (_cursor.isNull(_cursorIndexOfExtension)) {
            _tmpExtension = null;
          } else {
            _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
          }
          _item.setExtension(_tmpExtension);
          final String _tmpTag_id;
          if (_cursor.isNull(_cursorIndexOfCategoryId)) {
            _tmpTag_id = null;
          } else {
            _tmpTag_id = _cursor.getString(_cursorIndexOfCategoryId);
          }
          _item.setCategoryId(_tmpTag_id);
          final int _tmpGroupOrder;
          _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
          _item.setGroupOrder(_tmpGroupOrder);
          final String _tmpNomSerie;
          if (_cursor.isNull(_cursorIndexOfNomSerie)) {
            _tmpNomSerie = null;
          } else {
            _tmpNomSerie = _cursor.getString(_cursorIndexOfNomSerie);
          }
          _item.nomSerie = _tmpNomSerie;
          final int _tmpSaisonN;
          _tmpSaisonN = _cursor.getInt(_cursorIndexOfSaisonN);
          _item.saisonN = _tmpSaisonN;
          final int _tmpEpisodeN;
          _tmpEpisodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
          _item.episodeN = _tmpEpisodeN;
          final String _tmpTitreEpisode;
          if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
            _tmpTitreEpisode = null;
          } else {
            _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
          }
          _item.setTitreEpisode(_tmpTitreEpisode);
          final String _tmpGenres;
          if (_cursor.isNull(_cursorIndexOfGenres)) {
            _tmpGenres = null;
          } else {
            _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
          }
          _item.setGenres(_tmpGenres);
          final String _tmpDateSortie;
          _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
          _item.setDateSortie(_tmpDateSortie);
          final int _tmpDureeEpisode;
          _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
          _item.setDureeEpisode(_tmpDureeEpisode);
          final String _tmpActeurs;
          _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
          _item.setActeurs(_tmpActeurs);
          final String _tmpRealisateur;
          _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
          _item.setRealisateur(_tmpRealisateur);
          _result.add(_item);
        }
        // The transaction is marked successful only after every row has mapped. An exception
        // during mapping skips this call, and endTransaction then rolls back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // The transaction always ends, whether mapping succeeded or threw, which frees the
      // connection for other callers.
      __db.endTransaction();
    }
  }

  @Override
  public List<SerieEntity> getWatchedSeries() {
    // The query groups by nomSerie, so it returns one row per series name among watched rows.
    // SQLite picks which row's other columns are returned for each group, so episode fields such
    // as saisonN or urlStream come from an unspecified episode. All watched rows with a NULL
    // nomSerie collapse into a single group.
    final String _sql = "SELECT * FROM series WHERE isWatched = 1 GROUP BY nomSerie";
    // The statement takes no parameters, so zero arguments are reserved.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The same rule applies as in the other queries: a blocking read is not allowed while a
    // suspending transaction is active on this thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // The result may be empty but is never null. When no row has isWatched = 1, an empty list is
      // returned.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpNom;
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = _cursor.getString(_cursorIndexOfNom);
        }
        _item.nom = _tmpNom;
        final String _tmpUrlStream;
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.urlStream = _tmpUrlStream;
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.playlistId = _tmpPlaylistId;
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.groupId = _tmpGroupId;
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        _item.logoUrl = _tmpLogoUrl;
        final String _tmpGroupe;
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.groupe = _tmpGroupe;
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        // After the WHERE filter, every row here has isWatched = 1, so this always yields true.
        // The conversion stays so the mapping matches the other queries.
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpTag_id;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpTag_id = null;
        } else {
          _tmpTag_id = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpTag_id);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        final String _tmpNomSerie;
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _tmpNomSerie = null;
        } else {
          _tmpNomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.nomSerie = _tmpNomSerie;
        final int _tmpSaisonN;
        _tmpSaisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.saisonN = _tmpSaisonN;
        final int _tmpEpisodeN;
        _tmpEpisodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        _item.episodeN = _tmpEpisodeN;
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      // The caller owns the returned list. The cursor it was built from has been closed by the
      // time the list is used.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getWatchedSeriesCountGlobal() {
    // Counts watched rows across every user and playlist, since no userId or playlistId filter is
    // applied.
    final String _sql = "SELECT COUNT(*) FROM series WHERE isWatched = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always yields one row, so the zero branch only guards against an empty cursor.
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
  public boolean groupExists(String groupName) {
    // The query yields a single 0 or 1 value; a row with a null groupe never matches, so a null
    // name returns false.
    final String _sql = "SELECT COUNT(*) > 0 FROM series WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupName);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        // SQLite has no boolean type, so any nonzero integer is read as true.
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

  @Override
  public void insert(final SerieEntity serie) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Single inserts use the second adapter, not the one insertAll uses; swapping them can
      // change what happens when a row already exists.
      __insertionAdapterOfSerieEntity_1.insert(serie);
      storeTmdbIds(java.util.Collections.singletonList(serie));
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<SerieEntity> series) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is written in one transaction, so a failure on any row leaves none of the
      // list stored; an empty list commits nothing.
      __insertionAdapterOfSerieEntity.insert(series);
      storeTmdbIds(series);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default implementation inside a single transaction.
  @Override
  public int removeDeletedSeriesForPlaylist(final long userId, final long playlistId,
      final List<Integer> validIds) {
    // Unlike the other write methods this one does not assert against a suspending transaction
    // before opening its own.
    __db.beginTransaction();
    try {
      // The superclass default runs inside this transaction, so every delete it issues commits
      // together or is rolled back together if it throws.
      int _result = SerieDao.super.removeDeletedSeriesForPlaylist(userId, playlistId, validIds);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void renameGroup(final String oldName, final String newName) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired once and must be handed back in the outer finally, even if
    // binding or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRenameGroup.acquire();
    int _argIndex = 1;
    // Binding order follows the placeholders of the rename statement: the new name goes first, the
    // old name second; swapping them reverses the rename.
    _stmt.bindString(_argIndex, newName);
    _argIndex = 2;
    _stmt.bindString(_argIndex, oldName);
    try {
      // The transaction opens after binding, so a bind failure never leaves a transaction open,
      // while the outer finally still releases the statement.
      __db.beginTransaction();
      try {
        _stmt.execute();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRenameGroup.release(_stmt);
    }
  }

  @Override
  public List<SerieEntity> searchSeriesByDescription(final long userId, final long playlistId,
      final String query, final int offset, final int limit) {
    // The same query string is bound to both LIKE placeholders; wildcards are not added here, so
    // callers must include any percent signs themselves, or the match is exact.
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, query);
    _argIndex = 4;
    _statement.bindString(_argIndex, query);
    _argIndex = 5;
    // LIMIT is bound before OFFSET because that is their placeholder order in the SQL, the reverse
    // of the method's parameter order; for example offset 40 and limit 20 returns rows 41 to 60 by
    // newest dateAjout.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the row loop, so each row is read by
      // index instead of by name.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // The list is presized to the cursor's row count so it does not grow while rows are added.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        final int _tmpId;
        // The id is read as a plain int; a null stored there would come back as zero.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpNom;
        // Nullable text columns are checked with isNull first so that a stored null stays null
        // instead of being read some other way.
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = _cursor.getString(_cursorIndexOfNom);
        }
        _item.nom = _tmpNom;
        final String _tmpUrlStream;
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.urlStream = _tmpUrlStream;
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.playlistId = _tmpPlaylistId;
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        // groupId is a boxed Long so that a null in the column survives as null rather than
        // turning into zero.
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.groupId = _tmpGroupId;
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        _item.logoUrl = _tmpLogoUrl;
        final String _tmpGroupe;
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.groupe = _tmpGroupe;
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        // Numeric columns here are read without a null check, so a stored null becomes zero.
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        // isWatched is stored as an integer; any nonzero value maps to true, matching the count
        // query above.
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategory_id;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategory_id = null;
        } else {
          _tmpCategory_id = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategory_id);
        final int _tmpGroup_order;
        _tmpGroup_order = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroup_order);
        final String _tmpNomSerie;
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _tmpNomSerie = null;
        } else {
          _tmpNomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.nomSerie = _tmpNomSerie;
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        // dateSortie, acteurs and realisateur are read without an isNull check, unlike the other
        // text columns, so a null there goes straight to getString.
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both happen even when mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SerieEntity> searchSeriesByTitle(final long userId, final long playlistId,
      final String query, final int offset, final int limit) {
    // Matches the title column only; as with the description search, the caller supplies any LIKE
    // wildcards.
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, query);
    _argIndex = 4;
    // Placeholder order puts the limit fourth and the offset fifth, after the single bound query
    // string.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // Rows are mapped the same way as in the description search; a schema change has to be made
      // in both loops.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        final String _tmpNom;
        // A null title is kept as null, so code reading nom from these results has to handle it.
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = _cursor.getString(_cursorIndexOfNom);
        }
        _item.nom = _tmpNom;
        final String _tmpUrlStream;
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.urlStream = _tmpUrlStream;
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.playlistId = _tmpPlaylistId;
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        final Long _tmpGroupId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.groupId = _tmpGroupId;
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        _item.logoUrl = _tmpLogoUrl;
        final String _tmpGroupe;
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.groupe = _tmpGroupe;
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategory_id;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategory_id = null;
        } else {
          _tmpCategory_id = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategory_id);
        final int _tmpGroup_order;
        _tmpGroup_order = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroup_order);
        final String _tmpNomSerie;
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _tmpNomSerie = null;
        } else {
          _tmpNomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.nomSerie = _tmpNomSerie;
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        // Read without a null check, like the matching column in the description search.
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Matches the query against nom, description and acteurs, so a row is returned if any one of the
  // three columns matches.
  @Override
  public List<SerieEntity> searchSeriesLimit(long userId, long playlistId, String query, int offset,
      int limit) {
    // The query is bound without change, so any wildcards must already be in it. Without a '%' the
    // LIKE only matches the whole column value. SQLite's LIKE ignores case only for ASCII letters.
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    // The 7 must equal the number of '?' placeholders in _sql. If a condition is added or removed,
    // this count and every bind index after it must change too.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // The same query string is bound three times, once for each LIKE, so all three columns are
    // tested against identical text.
    _statement.bindString(_argIndex, query);
    _argIndex = 4;
    _statement.bindString(_argIndex, query);
    _argIndex = 5;
    _statement.bindString(_argIndex, query);
    // LIMIT is bound before OFFSET because that is the order of the placeholders in the SQL, even
    // though the method takes offset first. Swapping these two binds would swap page size and
    // start row. For example, the third page of 20 rows is offset 40, limit 20.
    _argIndex = 6;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 7;
    _statement.bindLong(_argIndex, offset);
    // Fails fast if called while a suspending transaction is open. This blocking read must not run
    // inside that transaction.
    __db.assertNotSuspendingTransaction();
    // The final false is passed on to DatabaseQuery.query for this plain read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop, so each row read uses plain
      // indexes. Any change to the order of columns in the table or entity does not affect the
      // reads below.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      // The column is named category_id, unlike the entity's setter name. Renaming the column
      // means changing this string as well.
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // Sized from the cursor's row count, which is at most the bound limit. When nothing matches,
      // the list is returned empty, never null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        // Non-null columns such as id, userId and playlistId are read directly with no null check.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        // groupId is nullable, so a NULL column becomes a null field rather than 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        // Nullable text columns are checked with isNull before reading, so SQL NULL stays null in
        // the entity.
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        // isWatched is stored as an integer. Any nonzero value reads as true, and 0 reads as
        // false.
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        _item.setWatched(_tmpWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        // dateAjout is read as an int. This is the same column the query sorts on, descending.
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        // saisonN and episodeN are read with getInt and no null check.
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        // dateSortie, acteurs and realisateur are read without an isNull check, unlike the other
        // text columns.
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        // Rows are added in cursor order, so the list keeps the dateAjout DESC order from the SQL.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on success and on any exception. The cursor is closed first, then the statement goes
      // back to Room's pool. The statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  // Has no SQL of its own. It passes this DAO and all its arguments to the SerieDao default
  // implementation, so its behaviour is defined there.
  @Override
  public List<SerieEntity> searchSeriesLimitWithLog(long userId, long playlistId, String query,
      int offset, int limit) {
    // Passing this means any query the default implementation makes goes through the methods of
    // this class.
    return SerieDao.super.searchSeriesLimitWithLog(userId, playlistId, query, offset, limit);
  }

  // Title-only search: only nom is tested with LIKE, so matches in description or acteurs are not
  // returned.
  @Override
  public List<SerieEntity> searchSeriesLimitByTitle(long userId, long playlistId, String query,
      int offset, int limit) {
    // Same filter, order and paging as the broader search, but with a single LIKE. The query
    // therefore has one fewer text parameter per the SQL below.
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    // The 5 must equal the number of '?' placeholders in _sql: two ids, one pattern, limit and
    // offset.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, query);
    // As in the other searches, limit fills placeholder 4 and offset placeholder 5, following the
    // LIMIT ? OFFSET ? order in the SQL rather than the parameter order.
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    // Same blocking-read check as the other searches. It must not run inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // Empty when no title matches. The list is never null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        _item.setWatched(_tmpWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Tests description and acteurs but not nom, so a title-only match is left out of this search.
  @Override
  public List<SerieEntity> searchSeriesLimitByDescription(long userId, long playlistId,
      String query, int offset, int limit) {
    // Each LIKE gets its own placeholder, so the query string is bound twice, at indexes 3 and 4.
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    // The 6 must equal the number of '?' placeholders in _sql. Adding a third LIKE would need a
    // count of 7 and would shift the limit and offset indexes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 6);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, query);
    _argIndex = 4;
    _statement.bindString(_argIndex, query);
    // Limit goes to index 5 and offset to index 6, matching the LIMIT ? OFFSET ? order in the SQL.
    _argIndex = 5;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 6;
    _statement.bindLong(_argIndex, offset);
    // Same blocking-read check as the other searches. It must not run inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // Empty when nothing matches, and never null.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(_cursorIndexOfNom);
          _item.name = _item.nom;
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.logoUrl = null;
        } else {
          _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.groupe = null;
        } else {
          _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        _item.setDescription(_tmpDescription);
        final String _tmpNote;
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = _cursor.getString(_cursorIndexOfNote);
        }
        _item.setNote(_tmpNote);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = _cursor.getLong(_cursorIndexOfEpisodeProgress);
        _item.setEpisodeProgress(_tmpEpisodeProgress);
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = _cursor.getLong(_cursorIndexOfEpisodeDuration);
        _item.setEpisodeDuration(_tmpEpisodeDuration);
        final String _tmpTvgId;
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
        }
        _item.setTvgId(_tmpTvgId);
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        // Same int-to-boolean rule as the other searches: only 0 reads as false.
        final boolean _tmpWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfWatched);
        _tmpWatched = _tmp != 0;
        _item.setWatched(_tmpWatched);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final String _tmpExtension;
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.setExtension(_tmpExtension);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        if (_cursor.isNull(_cursorIndexOfNomSerie)) {
          _item.nomSerie = null;
        } else {
          _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
        }
        _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
        _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
        final String _tmpTitreEpisode;
        if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
        }
        _item.setTitreEpisode(_tmpTitreEpisode);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDateSortie;
        _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        _item.setDateSortie(_tmpDateSortie);
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = _cursor.getInt(_cursorIndexOfDureeEpisode);
        _item.setDureeEpisode(_tmpDureeEpisode);
        final String _tmpActeurs;
        _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        _item.setActeurs(_tmpActeurs);
        final String _tmpRealisateur;
        _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        _item.setRealisateur(_tmpRealisateur);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

    // Searches one user's playlist by matching the same pattern against name, actors and
    // description, newest first. The query is bound as given, so any LIKE wildcards must already
    // be in it; "%lost%" matches anywhere, while "lost" alone matches only the whole value.
    // Parameters arrive as (offset, limit), but the SQL reads LIMIT before OFFSET.
    @Override
    public List<SerieEntity> searchSeriesOptimized(final long userId, final long playlistId,
            final String query, final int offset, final int limit) {
        // Seven placeholders in order: userId, playlistId, the pattern three times, then limit and
        // offset. Adding or reordering a condition means shifting every later index and the count
        // passed with the SQL.
        final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR acteurs LIKE ? OR description LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        // The single query string fills all three LIKE slots, so one pattern must suit nom,
        // acteurs and description alike.
        _statement.bindString(_argIndex, query);
        _argIndex = 4;
        _statement.bindString(_argIndex, query);
        _argIndex = 5;
        _statement.bindString(_argIndex, query);
        // Limit goes to slot 6 and offset to slot 7 to match "LIMIT ? OFFSET ?", not the parameter
        // order. Page 3 with 20 rows per page is limit 20, offset 40.
        _argIndex = 6;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 7;
        _statement.bindLong(_argIndex, offset);
        // The read is blocking, so it is checked here, before the cursor is opened.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
            final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
            final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
            final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
            final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
            final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
            final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
            final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
            final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
            final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
            final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
            final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
            final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
            // Sized by the row count, which is at most the bound limit.
            final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieEntity _item;
                _item = new SerieEntity();
                // id, userId, playlistId and the int and long columns are read without a null
                // check, so a SQL NULL there comes back as 0.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.nom = null;
                } else {
                    _item.nom = _cursor.getString(_cursorIndexOfNom);
                    _item.name = _item.nom;
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.urlStream = null;
                } else {
                    _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
                // groupId stays nullable, so a missing group is kept as null and not turned into
                // 0.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.logoUrl = null;
                } else {
                    _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.groupe = null;
                } else {
                    _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
                _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
                final String _tmpTvgId;
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null;
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                _item.setTvgId(_tmpTvgId);
                final String _tmpQualite;
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null;
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
                }
                _item.setQualite(_tmpQualite);
                final boolean _tmpIsWatched;
                final int _tmp;
                // isWatched is stored as an integer; any nonzero value reads as true, and 0 or
                // NULL reads as false.
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
                _tmpIsWatched = _tmp != 0;
                _item.setWatched(_tmpIsWatched);
                final String _tmpBackdropUrl;
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null;
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                _item.setBackdropUrl(_tmpBackdropUrl);
                final String _tmpTrailerUrl;
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null;
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item.setTrailerUrl(_tmpTrailerUrl);
                // dateAjout is read as an int here, and it is also the column this search sorts
                // by.
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.setExtension(_tmpExtension);
                final String _tmpCategoryId;
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                _item.setCategoryId(_tmpCategoryId);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.nomSerie = null;
                } else {
                    _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
                }
                _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
                _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
                final String _tmpTitreEpisode;
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null;
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
                }
                _item.setTitreEpisode(_tmpTitreEpisode);
                final String _tmpGenres;
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null;
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                }
                _item.setGenres(_tmpGenres);
                // These four columns are read without the isNull check the other text columns get.
                _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
                _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
                _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
                _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Name-only search in alphabetical order. Unlike searchSeriesOptimized, this method takes
    // (limit, offset) in the same order the SQL binds them, so calls to the two are not
    // interchangeable.
    @Override
    public List<SerieEntity> searchSeriesPaginated(final long userId, final long playlistId,
            final String query, final int limit, final int offset) {
        // Five placeholders: userId, playlistId, the name pattern, limit, offset.
        final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY nom LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        // The pattern is bound as given, so the caller supplies any % or _ wildcards.
        _statement.bindString(_argIndex, query);
        _argIndex = 4;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 5;
        _statement.bindLong(_argIndex, offset);
        // Row mapping below is the same as in searchSeriesOptimized; a change to the series
        // columns has to be made in both.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
            final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
            final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
            final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
            final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
            final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
            final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
            final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
            final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
            final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
            final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
            final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
            final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
            final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
            final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
            final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
            final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
            final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
            final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
            final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
            final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
            final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
            final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
            final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieEntity _item;
                _item = new SerieEntity();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.nom = null;
                } else {
                    _item.nom = _cursor.getString(_cursorIndexOfNom);
                    _item.name = _item.nom;
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.urlStream = null;
                } else {
                    _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                }
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.localId = _item.id; _item.createdAt = _item.userId; _item.updatedAt = _item.playlistId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.logoUrl = null;
                } else {
                    _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.groupe = null;
                } else {
                    _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                }
                final String _tmpDescription;
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null;
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
                }
                _item.setDescription(_tmpDescription);
                final String _tmpNote;
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null;
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote);
                }
                _item.setNote(_tmpNote);
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
                _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
                final String _tmpTvgId;
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null;
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                }
                _item.setTvgId(_tmpTvgId);
                final String _tmpQualite;
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null;
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
                }
                _item.setQualite(_tmpQualite);
                final boolean _tmpIsWatched;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
                _tmpIsWatched = _tmp != 0;
                _item.setWatched(_tmpIsWatched);
                final String _tmpBackdropUrl;
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null;
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
                }
                _item.setBackdropUrl(_tmpBackdropUrl);
                final String _tmpTrailerUrl;
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null;
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
                }
                _item.setTrailerUrl(_tmpTrailerUrl);
                _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
                final String _tmpExtension;
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null;
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension);
                }
                _item.setExtension(_tmpExtension);
                final String _tmpCategoryId;
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null;
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                }
                _item.setCategoryId(_tmpCategoryId);
                _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.nomSerie = null;
                } else {
                    _item.nomSerie = _cursor.getString(_cursorIndexOfNomSerie);
                }
                _item.saisonN = _cursor.getInt(_cursorIndexOfSaisonN);
                _item.episodeN = _cursor.getInt(_cursorIndexOfEpisodeN);
                final String _tmpTitreEpisode;
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null;
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode);
                }
                _item.setTitreEpisode(_tmpTitreEpisode);
                final String _tmpGenres;
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null;
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
                }
                _item.setGenres(_tmpGenres);
                _item.setDateSortie(_cursor.getString(_cursorIndexOfDateSortie));
                _item.setDureeEpisode(_cursor.getInt(_cursorIndexOfDureeEpisode));
                _item.setActeurs(_cursor.getString(_cursorIndexOfActeurs));
                _item.setRealisateur(_cursor.getString(_cursorIndexOfRealisateur));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Writes the whole entity through the update adapter inside a transaction. If handle throws,
    // endTransaction runs without the success mark and the write is rolled back.
    @Override
    public void update(final SerieEntity serie) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfSerieEntity.handle(serie);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Sets the stored duration of one episode by id. Slot 1 is the new duration and slot 2 the id,
    // so the value comes before the key.
    @Override
    public void updateEpisodeDuration(final int episodeId, final long duration) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is taken from a pool and must be handed back in the outer finally,
        // or later calls cannot reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeDuration.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, duration);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, episodeId);
        // The transaction sits inside the acquire/release block so the statement is returned
        // whether the commit succeeds or fails.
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

    // Same shape as updateEpisodeDuration, but it writes the progress value; slot 1 is progress
    // and slot 2 the episode id.
    @Override
    public void updateEpisodeProgress(final int episodeId, final long progress) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateEpisodeProgress.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, episodeId);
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

    // Sets the ordering value for a category. The order is bound first and the category id second,
    // and the id is bound as a string.
    @Override
    public void updateGroupOrder(final String categoryId, final int groupOrder) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupOrder.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, groupOrder);
        _argIndex = 2;
        _stmt.bindString(_argIndex, categoryId);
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

    // Runs the interface's default batch implementation inside one transaction.
    @Override
    public void updateGroupOrdersBatch(final List<Object[]> groupOrders) {
        __db.beginTransaction();
        try {
            // Calling through SerieDao.super runs the interface body while this class supplies the
            // transaction around it.
            SerieDao.super.updateGroupOrdersBatch(groupOrders);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Same body as update; both go through the same update adapter.
    @Override
    public void updateSerie(final SerieEntity serie) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfSerieEntity.handle(serie);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Marks watched state for one group within one user's playlist. The boolean is stored as 1 or
    // 0, and the four slots are watched, idGroupe, userId, playlistId.
    @Override
    public void updateSerieWatchedStatus(final int idGroupe, final boolean isWatched,
            final long userId, final long playlistId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSerieWatchedStatus.acquire();
        int _argIndex = 1;
        // The column holds an integer, so true becomes 1 and false becomes 0, which is what the
        // reads above turn back into a boolean.
        final int _tmp = isWatched ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, idGroupe);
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
            __preparedStmtOfUpdateSerieWatchedStatus.release(_stmt);
        }
    }

    // Runs the interface's default incremental update inside one transaction.
    @Override
    public int updateSeriesIncremental(final List<SerieEntity> series) {
        __db.beginTransaction();
        final int _result;
        try {
            _result = SerieDao.super.updateSeriesIncremental(series);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
        // Returned outside the try so the value is only seen once endTransaction has finished.
        return _result;
    }

    // Sets watched state by a string group id with no user or playlist condition, unlike
    // updateSerieWatchedStatus, which takes an int id and narrows to one user and playlist.
    @Override
    public void updateSeriesWatchedStatus(final String idGroupe, final boolean isWatched) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSeriesWatchedStatus.acquire();
        int _argIndex = 1;
        // Stored as an integer flag: true is 1, false is 0.
        final int _tmp = isWatched ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindString(_argIndex, idGroupe);
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateSeriesWatchedStatus.release(_stmt);
        }
    }

  // ------------------------------------------------------------------------------------------
  // The SerieDao interface's names: (user, playlist) scoped queries over the same series table,
  // most of them the queries above under the names the screens call.

  private static final int PAGE_SIZE = 20;

  private static final String BY_USER_PLAYLIST = "SELECT * FROM series WHERE userId = ? AND playlistId = ?";

  private ArrayList<SerieEntity> series(final String sql, final Object... args) {
    return dbutil.RoomSql.query(__db, SerieDao_Impl::readSerie, sql, args);
  }

  @Override
  public ArrayList findSeriesByGroup(final long userId, final long playlistId, final String group) {
    return series(BY_USER_PLAYLIST + " AND groupe = ? ORDER BY nom", userId, playlistId, group);
  }

  @Override
  public ArrayList findSeriesByAccount(final long userId, final long playlistId) {
    return new ArrayList<>(getAllSeriesForPlaylist(userId, playlistId));
  }

  /** Name search across a playlist (ContentSearch: limit, LIKE pattern, playlist). */
  @Override
  public ArrayList findSeriesByKeyword(final int limit, final String pattern, final long playlistId) {
    return series("SELECT * FROM series WHERE playlistId = ? AND nom LIKE ? ORDER BY nom LIMIT ?", playlistId, pattern, limit);
  }

  @Override
  public void insertSerie(final SerieEntity serie) {
    insert(serie);
  }

  @Override
  public ArrayList findRecentSeries(final long userId, final long playlistId) {
    return series(BY_USER_PLAYLIST + " ORDER BY dateAjout DESC", userId, playlistId);
  }

  @Override
  public ArrayList findAllSeries(final long playlistId) {
    return series("SELECT * FROM series WHERE playlistId = ? ORDER BY nom", playlistId);
  }

  @Override
  public ArrayList findAllSeriesForAccount(final long userId) {
    return series("SELECT * FROM series WHERE userId = ? ORDER BY nom", userId);
  }

  @Override
  public ArrayList findSeriesWithEpisodes(final long userId, final long playlistId) {
    return series(BY_USER_PLAYLIST + " AND EXISTS (SELECT 1 FROM episodes e WHERE e.serie_id = CAST(series.id AS TEXT)"
        + " AND e.playlistId = series.playlistId) ORDER BY nom", userId, playlistId);
  }

  /** The user's series of one category (FilmsLoadTask). */
  @Override
  public ArrayList findSeriesByCategory(final long userId, final String categoryId) {
    return series("SELECT * FROM series WHERE userId = ? AND category_id = ? ORDER BY nom", userId, categoryId);
  }

  /** Name search inside one group (ContentSearch: LIKE pattern, playlist, limit, group). */
  @Override
  public ArrayList searchSeries(final String pattern, final long playlistId, final int limit, final long groupId) {
    return series("SELECT * FROM series WHERE playlistId = ? AND groupId = ? AND nom LIKE ? ORDER BY nom LIMIT ?",
        playlistId, groupId, pattern, limit);
  }

  @Override
  public ArrayList findFavoriteSeries(final long userId, final long playlistId) {
    return series("SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId"
        + " AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? AND sf.isDeleted = 0"
        + " ORDER BY sf.addedDate DESC", userId, playlistId);
  }

  @Override
  public ArrayList findSeriesByCategory(final long userId, final long playlistId, final long groupId, final int limit,
      final int offset) {
    return new ArrayList<>(getSeriesByGroupIdPaginated(userId, playlistId, groupId, limit, offset));
  }

  @Override
  public ArrayList findSeriesByCategory(final long userId, final long playlistId, final long groupId) {
    return new ArrayList<>(getSeriesByGroupId(userId, playlistId, groupId));
  }

  @Override
  public SerieEntity findSerieById(final int serieId, final long userId, final long playlistId) {
    return getSerieById(userId, playlistId, serieId);
  }

  /** The playlist's series of one category id. */
  @Override
  public ArrayList getSeriesByFilter(final long userId, final long playlistId, final long categoryId) {
    return series(BY_USER_PLAYLIST + " AND category_id = ? ORDER BY nom", userId, playlistId, String.valueOf(categoryId));
  }

  @Override
  public int countSeries(final long userId, final long playlistId) {
    return getSeriesCountForPlaylist(userId, playlistId);
  }

  @Override
  public int countForPlaylist(final long userId, final long playlistId) {
    return getSeriesCountForPlaylist(userId, playlistId);
  }

  @Override
  public int countSeriesForAccount(final long userId, final long playlistId) {
    return getSeriesCountForPlaylist(userId, playlistId);
  }

  @Override
  public ArrayList findSeriesPage(final int page, final long userId, final long playlistId) {
    return new ArrayList<>(getAllSeriesForPlaylistPaged(userId, playlistId, PAGE_SIZE, page * PAGE_SIZE));
  }

  @Override
  public ArrayList findSeriesPaged(final int offset, final long userId, final long playlistId) {
    return new ArrayList<>(getAllSeriesForPlaylistPaged(userId, playlistId, PAGE_SIZE, offset));
  }

  @Override
  public int countByProvider(final long userId, final long playlistId) {
    return getSeriesCountForPlaylist(userId, playlistId);
  }

  @Override
  public boolean existsSeries(final String url) {
    return dbutil.RoomSql.count(__db, "SELECT EXISTS(SELECT 1 FROM series WHERE urlStream = ?)", url) != 0;
  }

  @Override
  public ArrayList findSeriesByTitle(final long userId, final long playlistId) {
    return series(BY_USER_PLAYLIST + " ORDER BY nom COLLATE NOCASE", userId, playlistId);
  }

  @Override
  public ArrayList findUnwatchedSeries(final long userId, final long playlistId) {
    return series(BY_USER_PLAYLIST + " AND isWatched = 0 ORDER BY nom", userId, playlistId);
  }

  @Override
  public int countFavorites(final long userId, final long playlistId) {
    return getFavoriteSeriesCount(userId, playlistId);
  }

  /** The playlist's series in their group order. */
  @Override
  public ArrayList findSeriesAfter(final long userId, final long playlistId) {
    return series(BY_USER_PLAYLIST + " ORDER BY group_order, nom", userId, playlistId);
  }

  @Override
  public ArrayList listSeries(final long userId, final long playlistId) {
    return new ArrayList<>(getAllSeriesForPlaylist(userId, playlistId));
  }

  /** Adds a favourite, dirty so that the sync pushes it. */
  @Override
  public void setFavorite(final int serieId, final long userId, final long playlistId) {
    final long now = System.currentTimeMillis();
    dbutil.RoomSql.execute(__db, "INSERT OR REPLACE INTO serie_favorites (userId, playlistId, serieId, addedDate, updatedAt,"
        + " isDeleted, dirty) VALUES (?, ?, ?, ?, ?, 0, 1)", userId, playlistId, serieId, now, now);
  }

  @Override
  public void deleteSerie(final SerieEntity serie) {
    delete(serie);
  }

  @Override
  public ArrayList findSeriesByUrl(final String url) {
    return series("SELECT * FROM series WHERE urlStream = ?", url);
  }

  @Override
  public ArrayList findSeriesInList(final long userId, final long playlistId, final ArrayList serieList) {
    if (serieList.isEmpty()) return new ArrayList<>();
    return series(BY_USER_PLAYLIST + " AND id IN (" + dbutil.RoomSql.placeholders(serieList.size()) + ")",
        dbutil.RoomSql.concat(java.util.Arrays.asList(userId, playlistId), serieList.toArray()));
  }

  @Override
  public ArrayList findSeriesFromList(final long userId, final ArrayList list) {
    if (list.isEmpty()) return new ArrayList<>();
    return series("SELECT * FROM series WHERE userId = ? AND id IN (" + dbutil.RoomSql.placeholders(list.size()) + ")",
        dbutil.RoomSql.concat(java.util.Collections.singletonList(userId), list.toArray()));
  }

  @Override
  public ArrayList findSeriesRaw(final androidx.sqlite.db.SupportSQLiteQuery query) {
    return dbutil.RoomSql.query(__db, SerieDao_Impl::readSerie, query);
  }

  /** Takes the user's series out of one group. */
  @Override
  public void clearSeriesCategory(final long userId, final long groupId) {
    dbutil.RoomSql.execute(__db, "UPDATE series SET groupId = NULL WHERE userId = ? AND groupId = ?", userId, groupId);
  }

  @Override
  public void deleteSeries(final long userId, final long playlistId) {
    deleteAllSeriesForPlaylist(userId, playlistId);
  }

  @Override
  public int countSeriesInCategory(final long userId, final long groupId) {
    return dbutil.RoomSql.count(__db, "SELECT COUNT(*) FROM series WHERE userId = ? AND groupId = ?", userId, groupId);
  }

  @Override
  public int countSeriesByCategory(final long userId, final long playlistId, final long groupId) {
    return getSerieCountByGroupId(userId, playlistId, groupId);
  }

  @Override
  public ArrayList findSeriesByName(final long playlistId, final String name) {
    return series("SELECT * FROM series WHERE playlistId = ? AND nom LIKE ? ORDER BY nom", playlistId, name);
  }

  @Override
  public void deleteSeriesByIds(final List<String> ids, final long userId, final long playlistId) {
    if (ids.isEmpty()) return;
    dbutil.RoomSql.execute(__db, "DELETE FROM series WHERE id IN (" + dbutil.RoomSql.placeholders(ids.size())
        + ") AND userId = ? AND playlistId = ?", dbutil.RoomSql.concat(ids, userId, playlistId));
  }

  @Override
  public ArrayList findSeriesByIds(final List ids, final long userId, final long playlistId) {
    if (ids.isEmpty()) return new ArrayList<>();
    return series("SELECT * FROM series WHERE id IN (" + dbutil.RoomSql.placeholders(ids.size())
        + ") AND userId = ? AND playlistId = ?", dbutil.RoomSql.concat(ids, userId, playlistId));
  }

  /**
   * The insert adapters' column lists leave out tmdb_id (a later column, as the series insert of
   * EntityInsertAdapter and the update of EntityWriteAdapter bind it): the TMDB id that the import
   * puts in imdbId, or that a stored row gave (tmdbId), is written after them.
   */
  private void storeTmdbIds(final List<SerieEntity> series) {
    for (SerieEntity s : series) {
      final String tmdb = s.tmdbId != null ? s.tmdbId : s.imdbId;
      if (tmdb != null) dbutil.RoomSql.execute(__db, "UPDATE series SET tmdb_id = ? WHERE id = ? AND userId = ? AND playlistId = ?", tmdb, s.id, s.userId, s.playlistId);
    }
  }

  private static SerieEntity readSerie(final Cursor c) {
    final SerieEntity s = new SerieEntity();
    s.id = dbutil.RoomSql.getInt(c, "id");
    s.nom = dbutil.RoomSql.getString(c, "nom");
    s.name = s.nom;
    s.urlStream = dbutil.RoomSql.getString(c, "urlStream");
    s.userId = dbutil.RoomSql.getLong(c, "userId");
    s.playlistId = dbutil.RoomSql.getLong(c, "playlistId");
    s.groupId = dbutil.RoomSql.getLong(c, "groupId");
    s.logoUrl = dbutil.RoomSql.getString(c, "logoUrl");
    s.groupe = dbutil.RoomSql.getString(c, "groupe");
    s.setDescription(dbutil.RoomSql.getString(c, "description"));
    s.setNote(dbutil.RoomSql.getString(c, "note"));
    s.setIdGroupe(dbutil.RoomSql.getInt(c, "idGroupe"));
    final Long progress = dbutil.RoomSql.getLong(c, "episodeProgress");
    s.setEpisodeProgress(progress == null ? 0 : progress);
    final Long duration = dbutil.RoomSql.getLong(c, "episodeDuration");
    s.setEpisodeDuration(duration == null ? 0 : duration);
    s.setTvgId(dbutil.RoomSql.getString(c, "tvgId"));
    s.setQualite(dbutil.RoomSql.getString(c, "qualite"));
    s.setWatched(dbutil.RoomSql.getInt(c, "isWatched") != 0);
    s.setBackdropUrl(dbutil.RoomSql.getString(c, "backdropUrl"));
    s.setTrailerUrl(dbutil.RoomSql.getString(c, "trailerUrl"));
    s.setDateAjout(dbutil.RoomSql.getInt(c, "dateAjout"));
    s.setExtension(dbutil.RoomSql.getString(c, "extension"));
    s.setCategoryId(dbutil.RoomSql.getString(c, "category_id"));
    s.setGroupOrder(dbutil.RoomSql.getInt(c, "group_order"));
    s.nomSerie = dbutil.RoomSql.getString(c, "nomSerie");
    s.saisonN = dbutil.RoomSql.getInt(c, "saisonN");
    s.episodeN = dbutil.RoomSql.getInt(c, "episodeN");
    s.setTitreEpisode(dbutil.RoomSql.getString(c, "titreEpisode"));
    s.setGenres(dbutil.RoomSql.getString(c, "genres"));
    s.setDateSortie(dbutil.RoomSql.getString(c, "dateSortie"));
    s.setDureeEpisode(dbutil.RoomSql.getInt(c, "dureeEpisode"));
    s.setActeurs(dbutil.RoomSql.getString(c, "acteurs"));
    s.setRealisateur(dbutil.RoomSql.getString(c, "realisateur"));
    s.tmdbId = dbutil.RoomSql.getString(c, "tmdb_id");
    s.localId = s.id; s.createdAt = s.userId; s.updatedAt = s.playlistId;
    s.setImdbId(s.tmdbId);
    // The first commit's names of these columns (AppDaoImpl.listRecent), which the search card reads.
    s.backdrop = s.nomSerie; s.group = s.logoUrl; s.lastWatched = s.groupId; s.originalTitle = s.getBackdropUrl();
    s.country = s.getDateSortie(); s.sortOrder = s.getDureeEpisode(); s.tags = s.getActeurs(); s.providerId = s.getDescription(); s.network = s.getGenres();
    return s;
  }

  // --- app-settings: paging of the series screen ---

  @Override
  public int countUnwatched(final long userId, final long playlistId, final long groupId) {
    return dbutil.RoomSql.count(__db, "SELECT COUNT(DISTINCT s.id) FROM series s WHERE s.userId = ? AND s.playlistId = ?"
        + " AND s.groupId = ? AND NOT EXISTS (SELECT 1 FROM serie_progress sp WHERE sp.serieId = s.id"
        + " AND sp.userId = s.userId AND sp.playlistId = s.playlistId AND sp.isWatched = 1)", userId, playlistId, groupId);
  }

  @Override
  public ArrayList findCustomGroupSeries(final long userId, final long customGroupId) {
    return series("SELECT s.* FROM series s INNER JOIN custom_group_entries c"
        + " ON s.id = c.contentId AND s.userId = c.userId AND s.playlistId = c.playlistId"
        + " WHERE c.userId = ? AND c.groupId = ? AND c.contentType = ? ORDER BY c.position, s.nom", userId, customGroupId, "SERIE");
  }

  // --- leaf-epg: group counts of the series screen ---

  @Override
  public int countForCustomGroup(final long userId, final long customGroupId) {
    return dbutil.RoomSql.count(__db, "SELECT COUNT(*) FROM series s INNER JOIN custom_group_entries c"
        + " ON s.id = c.contentId AND s.userId = c.userId AND s.playlistId = c.playlistId"
        + " WHERE c.userId = ? AND c.groupId = ? AND c.contentType = ?", userId, customGroupId, "SERIE");
  }

  @Override
  public int countUnassigned(final long userId, final long playlistId) {
    return dbutil.RoomSql.count(__db, "SELECT COUNT(*) FROM series WHERE userId = ? AND playlistId = ? AND groupId IS NULL", userId, playlistId);
  }
}
