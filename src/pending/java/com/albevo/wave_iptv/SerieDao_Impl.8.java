package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.work.k0_2;

import java.util.ArrayList;
import java.util.List;

import roomutil.DbQueryUtil;

/**
 * Room data-access class for the series table. Every method runs its query right away on the
 * calling thread, and closes its cursor and releases its statement in a finally block, so nothing
 * leaks when a read throws.
 */
public final class SerieDao_Impl implements SerieDao {
  private final RoomDatabase __db;

  @Override
  public List<GroupIdCount> getGroupCountsById(long userId, long playlistId) {
    // Rows whose groupId is NULL are gathered into a single result entry whose groupId is null, so
    // callers must allow a null key.
    final String _sql = "SELECT groupId, COUNT(id) as count FROM series WHERE userId = ? AND playlistId = ? GROUP BY groupId";
    // Bind slots are 1-based and follow the order of the ? marks in the SQL, so userId goes in
    // slot 1 and playlistId in slot 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(2, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    // The int argument is widened to long for binding. Every int value converts exactly.
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, nomSerie);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    // The serieId is bound first even though it is the last parameter, because id = ? comes first
    // in the WHERE clause. The slot numbers must follow the SQL, not the method signature.
    _statement.bindLong(_argIndex, serieId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, nomGroupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name rather than position, so this mapping does not depend on the
      // column order produced by SELECT *.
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupeNom);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueryUtil.query(__db, _statement, false);
    try {
      // The same name-based column mapping as the category query is used here. Both must be kept
      // in step when the series columns change.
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
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item = new SerieEntity();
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
}
