package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import database.DatabaseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the series table. Each search method filters by user and playlist, matches the
 * query text with LIKE, sorts by dateAjout newest first, and returns one page of rows as
 * SerieEntity objects.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SerieDao_Impl implements SerieDao {
  // Database handle shared by every query in this class. The reads below run directly on it,
  // outside any transaction.
  private final RoomDatabase __db;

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
    final Cursor _cursor = DatabaseQuery.query(__db, _statement, false);
    try {
      // Column positions are looked up once by name before the loop, so each row read uses plain
      // indexes. Any change to the order of columns in the table or entity does not affect the
      // reads below.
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
      // The column is named category_id, unlike the entity's setter name. Renaming the column
      // means changing this string as well.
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
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
    return SerieDao.DefaultImpls.searchSeriesLimitWithLog(SerieDao_Impl.this, userId, playlistId, query, offset, limit);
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
    final Cursor _cursor = DatabaseQuery.query(__db, _statement, false);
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
    final Cursor _cursor = DatabaseQuery.query(__db, _statement, false);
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
}
