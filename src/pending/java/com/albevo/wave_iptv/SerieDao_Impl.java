package com.albevo.wave_iptv;

import static androidx.room.RoomSQLiteQuery.a;
import static androidx.work.k0_2.G;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import dbutil.QueryUtil;
import sqlite.CompiledStatement;

import java.util.ArrayList;
import java.util.List;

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
    final CompiledStatement _stmt = __preparedStmtOfClearAllWatchedHistory.acquire();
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
    final RoomSQLiteQuery _statement = a(1, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryUtil.query(__db, _statement, false);
    try {
      // Columns are found by name, so the order of columns in the table does not matter here.
      final int _cursorIndexOfId = G("id", _cursor);
      final int _cursorIndexOfNom = G("nom", _cursor);
      final int _cursorIndexOfUrlStream = G("urlStream", _cursor);
      final int _cursorIndexOfUserId = G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = G("groupId", _cursor);
      final int _cursorIndexOfLogoUrl = G("logoUrl", _cursor);
      final int _cursorIndexOfGroupe = G("groupe", _cursor);
      final int _cursorIndexOfDescription = G("description", _cursor);
      final int _cursorIndexOfNote = G("note", _cursor);
      final int _cursorIndexOfIdGroupe = G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = G("tvgId", _cursor);
      final int _cursorIndexOfQualite = G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = G("dateAjout", _cursor);
      final int _cursorIndexOfExtension = G("extension", _cursor);
      final int _cursorIndexOfCategoryId = G("category_id", _cursor);
      final int _cursorIndexOfGroupOrder = G("group_order", _cursor);
      final int _cursorIndexOfNomSerie = G("nomSerie", _cursor);
      final int _cursorIndexOfSaisonN = G("saisonN", _cursor);
      final int _cursorIndexOfEpisodeN = G("episodeN", _cursor);
      final int _cursorIndexOfTitreEpisode = G("titreEpisode", _cursor);
      final int _cursorIndexOfGenres = G("genres", _cursor);
      final int _cursorIndexOfDateSortie = G("dateSortie", _cursor);
      final int _cursorIndexOfDureeEpisode = G("dureeEpisode", _cursor);
      final int _cursorIndexOfActeurs = G("acteurs", _cursor);
      final int _cursorIndexOfRealisateur = G("realisateur", _cursor);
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
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _result.urlStream = null;
        } else {
          _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
    final RoomSQLiteQuery _statement = a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = G("id", _cursor);
      final int _cursorIndexOfNom = G("nom", _cursor);
      final int _cursorIndexOfUrlStream = G("urlStream", _cursor);
      final int _cursorIndexOfUserId = G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = G("groupId", _cursor);
      final int _cursorIndexOfLogoUrl = G("logoUrl", _cursor);
      final int _cursorIndexOfGroupe = G("groupe", _cursor);
      final int _cursorIndexOfDescription = G("description", _cursor);
      final int _cursorIndexOfNote = G("note", _cursor);
      final int _cursorIndexOfIdGroupe = G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = G("tvgId", _cursor);
      final int _cursorIndexOfQualite = G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = G("dateAjout", _cursor);
      final int _cursorIndexOfExtension = G("extension", _cursor);
      final int _cursorIndexOfCategoryId = G("category_id", _cursor);
      final int _cursorIndexOfGroupOrder = G("group_order", _cursor);
      final int _cursorIndexOfNomSerie = G("nomSerie", _cursor);
      final int _cursorIndexOfSaisonN = G("saisonN", _cursor);
      final int _cursorIndexOfEpisodeN = G("episodeN", _cursor);
      final int _cursorIndexOfTitreEpisode = G("titreEpisode", _cursor);
      final int _cursorIndexOfGenres = G("genres", _cursor);
      final int _cursorIndexOfDateSortie = G("dateSortie", _cursor);
      final int _cursorIndexOfDureeEpisode = G("dureeEpisode", _cursor);
      final int _cursorIndexOfActeurs = G("acteurs", _cursor);
      final int _cursorIndexOfRealisateur = G("realisateur", _cursor);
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
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
    final RoomSQLiteQuery _statement = a(3, _sql);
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
    final Cursor _cursor = QueryUtil.query(__db, _statement, false);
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
        if (_cursor.isNull(3)) {
          _item.nom = null;
        } else {
          _item.nom = _cursor.getString(3);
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
    final RoomSQLiteQuery _statement = a(2, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryUtil.query(__db, _statement, false);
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
    final CompiledStatement _stmt = __preparedStmtOfClearAllWatchedHistory_1.acquire();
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
}
