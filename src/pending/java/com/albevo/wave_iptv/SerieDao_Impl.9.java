package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.y_2;
import androidx.work.k0_2;

import dbaccess.QueryRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class SerieDao_Impl implements SerieDao {
  private final RoomDatabase __db;

  @Override
  public List<SerieEntity> getSeriesByGroupId(final long userId, final long playlistId,
      final long groupId) {
    final String _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC";
    final y_2 _statement = y_2.a(3, _sql);
    int _argIndex = 1;
    _statement.A(_argIndex, userId);
    _argIndex = 2;
    _statement.A(_argIndex, playlistId);
    _argIndex = 3;
    _statement.A(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = k0_2.G("id", _cursor);
      final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
      final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
      final int _cursorIndexOfDescription = k0_2.G("description", _cursor);
      final int _cursorIndexOfRating = k0_2.G("note", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = k0_2.G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = k0_2.G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfQuality = k0_2.G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = k0_2.G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = k0_2.G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = k0_2.G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfContainerExtension = k0_2.G("extension", _cursor);
      final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
      final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
      final int _cursorIndexOfNomSerie = k0_2.G("nomSerie", _cursor);
      final int _cursorIndexOfSaisonN = k0_2.G("saisonN", _cursor);
      final int _cursorIndexOfEpisodeN = k0_2.G("episodeN", _cursor);
      final int _cursorIndexOfTitreEpisode = k0_2.G("titreEpisode", _cursor);
      final int _cursorIndexOfGenres = k0_2.G("genres", _cursor);
      final int _cursorIndexOfDateSortie = k0_2.G("dateSortie", _cursor);
      final int _cursorIndexOfDureeEpisode = k0_2.G("dureeEpisode", _cursor);
      final int _cursorIndexOfActeurs = k0_2.G("acteurs", _cursor);
      final int _cursorIndexOfRealisateur = k0_2.G("realisateur", _cursor);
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
    final y_2 _statement = y_2.a(4, _sql);
    int _argIndex = 1;
    _statement.A(_argIndex, userId);
    _argIndex = 2;
    _statement.A(_argIndex, playlistId);
    _argIndex = 3;
    _statement.A(_argIndex, groupId);
    _argIndex = 4;
    _statement.A(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = k0_2.G("id", _cursor);
      final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
      final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
      final int _cursorIndexOfDescription = k0_2.G("description", _cursor);
      final int _cursorIndexOfRating = k0_2.G("note", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = k0_2.G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = k0_2.G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfQuality = k0_2.G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = k0_2.G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = k0_2.G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = k0_2.G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfContainerExtension = k0_2.G("extension", _cursor);
      final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
      final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
      final int _cursorIndexOfNomSerie = k0_2.G("nomSerie", _cursor);
      final int _cursorIndexOfSaisonN = k0_2.G("saisonN", _cursor);
      final int _cursorIndexOfEpisodeN = k0_2.G("episodeN", _cursor);
      final int _cursorIndexOfTitreEpisode = k0_2.G("titreEpisode", _cursor);
      final int _cursorIndexOfGenres = k0_2.G("genres", _cursor);
      final int _cursorIndexOfDateSortie = k0_2.G("dateSortie", _cursor);
      final int _cursorIndexOfDureeEpisode = k0_2.G("dureeEpisode", _cursor);
      final int _cursorIndexOfActeurs = k0_2.G("acteurs", _cursor);
      final int _cursorIndexOfRealisateur = k0_2.G("realisateur", _cursor);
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
    final y_2 _statement = y_2.a(3, _sql);
    int _argIndex = 1;
    _statement.A(_argIndex, userId);
    _argIndex = 2;
    _statement.A(_argIndex, playlistId);
    _argIndex = 3;
    _statement.A(_argIndex, groupId);
    return __db.getInvalidationTracker().createLiveData(new String[] {"series"}, new Callable<List<SerieEntity>>() {
      @Override
      public List<SerieEntity> call() throws Exception {
        final Cursor _cursor = QueryRunner.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = k0_2.G("id", _cursor);
          final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
          final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
          final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
          final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
          final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
          final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
          final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
          final int _cursorIndexOfDescription = k0_2.G("description", _cursor);
          final int _cursorIndexOfRating = k0_2.G("note", _cursor);
          final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
          final int _cursorIndexOfEpisodeProgress = k0_2.G("episodeProgress", _cursor);
          final int _cursorIndexOfEpisodeDuration = k0_2.G("episodeDuration", _cursor);
          final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
          final int _cursorIndexOfQuality = k0_2.G("qualite", _cursor);
          final int _cursorIndexOfIsWatched = k0_2.G("isWatched", _cursor);
          final int _cursorIndexOfBackdropUrl = k0_2.G("backdropUrl", _cursor);
          final int _cursorIndexOfTrailerUrl = k0_2.G("trailerUrl", _cursor);
          final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
          final int _cursorIndexOfContainerExtension = k0_2.G("extension", _cursor);
          final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
          final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
          final int _cursorIndexOfNomSerie = k0_2.G("nomSerie", _cursor);
          final int _cursorIndexOfSaisonN = k0_2.G("saisonN", _cursor);
          final int _cursorIndexOfEpisodeN = k0_2.G("episodeN", _cursor);
          final int _cursorIndexOfTitreEpisode = k0_2.G("titreEpisode", _cursor);
          final int _cursorIndexOfGenres = k0_2.G("genres", _cursor);
          final int _cursorIndexOfDateSortie = k0_2.G("dateSortie", _cursor);
          final int _cursorIndexOfDureeEpisode = k0_2.G("dureeEpisode", _cursor);
          final int _cursorIndexOfActeurs = k0_2.G("acteurs", _cursor);
          final int _cursorIndexOfRealisateur = k0_2.G("realisateur", _cursor);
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

}
