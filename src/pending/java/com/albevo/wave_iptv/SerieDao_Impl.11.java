package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import database.DatabaseQueries;
import util.StringBuilders;

import java.util.ArrayList;
import java.util.List;

public final class SerieDao_Impl implements SerieDao {
  private final RoomDatabase __db;

  @Override
  public List<SerieEntity> getSeriesByIds(final long userId, final long playlistId,
      final List<Integer> ids) {
    final StringBuilder _stringBuilder = StringBuilders.startWith("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id IN (");
    // A null list still reserves one placeholder, so the SQL always reads "IN (?)" rather than the
    // invalid "IN ()". That placeholder is bound to NULL below, and "id IN (NULL)" is never true
    // in SQL, so a null list returns no rows.
    final int _inputSize = ids == null ? 1 : ids.size();
    // Appends one "?" placeholder per id
    com.bumptech.glide.d_2.c(_inputSize, _stringBuilder);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The two fixed placeholders come first. For example, ids [4, 9, 12] give 2 + 3 = 5 arguments:
    // userId at 1, playlistId at 2, and the ids at 3, 4 and 5.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_argCount, _sql);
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
    final Cursor _cursor = DatabaseQueries.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop, so the mapping does not
      // depend on the column order of "SELECT *". A rename in the series table must be mirrored in
      // these strings.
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
      // The column is named category_id in the table, but the value is exposed through
      // setCategoryId.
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    // The groupe value is bound as a string parameter rather than concatenated into the SQL.
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DatabaseQueries.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(2, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DatabaseQueries.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(2, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    // The read runs inside a transaction, so the join and all cursor reads see one consistent
    // snapshot even if the cursor loads in windows.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DatabaseQueries.query(__db, _statement, false);
      try {
        // These columns resolve against "s.*", so only columns of the series table are mapped. No
        // column from serie_progress reaches the entity.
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    // The same rule applies as in the other queries: a blocking read is not allowed while a
    // suspending transaction is active on this thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DatabaseQueries.query(__db, _statement, false);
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
}
