package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import sqlite.SqlStatement;

public final class SerieDao_Impl implements SerieDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SerieEntity> __insertionAdapterOfSerieEntity;

  /**
   * A second insertion adapter; single inserts go through this one and list inserts through the
   * other, so the two may carry different conflict handling.
   */
  private final EntityInsertionAdapter<SerieEntity> __insertionAdapterOfSerieEntity_1;

  private final SharedSQLiteStatement __preparedStmtOfRenameGroup;

  @Override
  public int getWatchedSeriesCountGlobal() {
    // Counts watched rows across every user and playlist, since no userId or playlistId filter is
    // applied.
    final String _sql = "SELECT COUNT(*) FROM series WHERE isWatched = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = database.DatabaseQueries.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupName);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = database.DatabaseQueries.query(__db, _statement, false);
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
    final SqlStatement _stmt = __preparedStmtOfRenameGroup.acquire();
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(6, _sql);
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
    final Cursor _cursor = database.DatabaseQueries.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the row loop, so each row is read by
      // index instead of by name.
      final int _cursorIndexOfId = androidx.work.k0_2.G("id", _cursor);
      final int _cursorIndexOfNom = androidx.work.k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = androidx.work.k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfUserId = androidx.work.k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = androidx.work.k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = androidx.work.k0_2.G("groupId", _cursor);
      final int _cursorIndexOfLogoUrl = androidx.work.k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfGroupe = androidx.work.k0_2.G("groupe", _cursor);
      final int _cursorIndexOfDescription = androidx.work.k0_2.G("description", _cursor);
      final int _cursorIndexOfNote = androidx.work.k0_2.G("note", _cursor);
      final int _cursorIndexOfIdGroupe = androidx.work.k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = androidx.work.k0_2.G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = androidx.work.k0_2.G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = androidx.work.k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfQualite = androidx.work.k0_2.G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = androidx.work.k0_2.G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = androidx.work.k0_2.G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = androidx.work.k0_2.G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = androidx.work.k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfExtension = androidx.work.k0_2.G("extension", _cursor);
      final int _cursorIndexOfCategoryId = androidx.work.k0_2.G("category_id", _cursor);
      final int _cursorIndexOfGroupOrder = androidx.work.k0_2.G("group_order", _cursor);
      final int _cursorIndexOfNomSerie = androidx.work.k0_2.G("nomSerie", _cursor);
      final int _cursorIndexOfSaisonN = androidx.work.k0_2.G("saisonN", _cursor);
      final int _cursorIndexOfEpisodeN = androidx.work.k0_2.G("episodeN", _cursor);
      final int _cursorIndexOfTitreEpisode = androidx.work.k0_2.G("titreEpisode", _cursor);
      final int _cursorIndexOfGenres = androidx.work.k0_2.G("genres", _cursor);
      final int _cursorIndexOfDateSortie = androidx.work.k0_2.G("dateSortie", _cursor);
      final int _cursorIndexOfDureeEpisode = androidx.work.k0_2.G("dureeEpisode", _cursor);
      final int _cursorIndexOfActeurs = androidx.work.k0_2.G("acteurs", _cursor);
      final int _cursorIndexOfRealisateur = androidx.work.k0_2.G("realisateur", _cursor);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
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
    final Cursor _cursor = database.DatabaseQueries.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.work.k0_2.G("id", _cursor);
      final int _cursorIndexOfNom = androidx.work.k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = androidx.work.k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfUserId = androidx.work.k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = androidx.work.k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = androidx.work.k0_2.G("groupId", _cursor);
      final int _cursorIndexOfLogoUrl = androidx.work.k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfGroupe = androidx.work.k0_2.G("groupe", _cursor);
      final int _cursorIndexOfDescription = androidx.work.k0_2.G("description", _cursor);
      final int _cursorIndexOfNote = androidx.work.k0_2.G("note", _cursor);
      final int _cursorIndexOfIdGroupe = androidx.work.k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = androidx.work.k0_2.G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = androidx.work.k0_2.G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = androidx.work.k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfQualite = androidx.work.k0_2.G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = androidx.work.k0_2.G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = androidx.work.k0_2.G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = androidx.work.k0_2.G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = androidx.work.k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfExtension = androidx.work.k0_2.G("extension", _cursor);
      final int _cursorIndexOfCategoryId = androidx.work.k0_2.G("category_id", _cursor);
      final int _cursorIndexOfGroupOrder = androidx.work.k0_2.G("group_order", _cursor);
      final int _cursorIndexOfNomSerie = androidx.work.k0_2.G("nomSerie", _cursor);
      final int _cursorIndexOfSaisonN = androidx.work.k0_2.G("saisonN", _cursor);
      final int _cursorIndexOfEpisodeN = androidx.work.k0_2.G("episodeN", _cursor);
      final int _cursorIndexOfTitreEpisode = androidx.work.k0_2.G("titreEpisode", _cursor);
      final int _cursorIndexOfGenres = androidx.work.k0_2.G("genres", _cursor);
      final int _cursorIndexOfDateSortie = androidx.work.k0_2.G("dateSortie", _cursor);
      final int _cursorIndexOfDureeEpisode = androidx.work.k0_2.G("dureeEpisode", _cursor);
      final int _cursorIndexOfActeurs = androidx.work.k0_2.G("acteurs", _cursor);
      final int _cursorIndexOfRealisateur = androidx.work.k0_2.G("realisateur", _cursor);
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
}
