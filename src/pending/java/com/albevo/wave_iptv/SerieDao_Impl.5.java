package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import dbutil.RoomQueries;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the series table. Every query here filters on both userId and playlistId, so rows
 * of other users or playlists are never returned.
 */
public final class SerieDao_Impl implements SerieDao {
  private final RoomDatabase __db;

  @Override
  public List<SerieEntity> getAllSeriesForPlaylist(long userId, long playlistId) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY nom";
    // The 2 must equal the number of ? placeholders in _sql. Change it whenever a filter is added
    // or removed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(2, _sql);
    // Placeholders are bound by 1-based position, in the order they appear in the SQL: userId
    // first, then playlistId.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    // A blocking query must not run inside a suspending transaction. This check stops it here
    // instead of leaving a possible deadlock.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = RoomQueries.query(__db, _statement, false);
    try {
      // Each column position is looked up by name once, before the loop, so rows are read by
      // index. The names must match the entity's column names exactly, including category_id,
      // group_order and isWatched.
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
      final int _cursorIndexOfWatched = androidx.work.k0_2.G("isWatched", _cursor);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(2, _sql);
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
        final Cursor _cursor = RoomQueries.query(__db, _statement, false);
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
          final int _cursorIndexOfWatched = androidx.work.k0_2.G("isWatched", _cursor);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(4, _sql);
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
    final Cursor _cursor = RoomQueries.query(__db, _statement, false);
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
      final int _cursorIndexOfWatched = androidx.work.k0_2.G("isWatched", _cursor);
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
}
