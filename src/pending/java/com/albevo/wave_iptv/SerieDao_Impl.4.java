package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.work.k0_2;

import java.util.ArrayList;
import java.util.List;

import roomutil.DBUtil;

/**
 * Series query methods that read rows from the series table into SerieEntity objects or
 * lists of ids.
 */
public final class SerieDao_Impl implements SerieDao {
  /**
   * This is the database all queries here run against. Every method checks its transaction state
   * before reading from it.
   */
  private final RoomDatabase __db;

  @Override
  public List<SerieEntity> getAll() {
    // There is no ORDER BY, so the list order is whatever SQLite returns. Callers must not rely on
    // insertion order or id order.
    final String _sql = "SELECT * FROM series";
    final int _argCount = 0;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_argCount, _sql);
    // The check runs after the statement is built and before the cursor is opened, so a refused
    // call leaves no cursor behind to close.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    // Column positions are looked up once by name, before the loop. This keeps the mapping correct
    // if the table's column order changes, as long as the names stay the same.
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
      final int _cursorIndexOfNote = k0_2.G("note", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = k0_2.G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = k0_2.G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfQualite = k0_2.G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = k0_2.G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = k0_2.G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = k0_2.G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfExtension = k0_2.G("extension", _cursor);
      // The column names "category_id" and "group_order" use snake case, while the other columns
      // use camel case. The lookup strings must match the table exactly.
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
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_argCount, _sql);
    // SQLite bind positions start at 1, not 0. The index must line up with the single placeholder
    // in the query.
    int _argIndex = 1;
    _statement.bindString(_argIndex, group);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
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
      final int _cursorIndexOfNote = k0_2.G("note", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = k0_2.G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = k0_2.G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfQualite = k0_2.G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = k0_2.G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = k0_2.G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = k0_2.G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfExtension = k0_2.G("extension", _cursor);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_argCount, _sql);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_argCount, _sql);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(_argCount, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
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
      final int _cursorIndexOfNote = k0_2.G("note", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfEpisodeProgress = k0_2.G("episodeProgress", _cursor);
      final int _cursorIndexOfEpisodeDuration = k0_2.G("episodeDuration", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfQualite = k0_2.G("qualite", _cursor);
      final int _cursorIndexOfIsWatched = k0_2.G("isWatched", _cursor);
      final int _cursorIndexOfBackdropUrl = k0_2.G("backdropUrl", _cursor);
      final int _cursorIndexOfTrailerUrl = k0_2.G("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfExtension = k0_2.G("extension", _cursor);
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
}
