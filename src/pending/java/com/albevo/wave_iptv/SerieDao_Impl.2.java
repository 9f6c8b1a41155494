package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.work.k0_2;

import java.util.ArrayList;
import java.util.List;

// Series queries: each one builds a room query, reads the matching rows from a cursor and
// maps each row to a SerieEntity.
public final class SerieDao_Impl implements SerieDao {
  /**
   * Every query in this class runs against this database handle.
   */
  private final RoomDatabase __db;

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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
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
    final Cursor _cursor = dbutil.QueryUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop. The mapping therefore does
      // not depend on the column order that SELECT * returns, as long as every named column exists
      // in the table.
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
      final int _cursorIndexOfWatched = k0_2.G("isWatched", _cursor);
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
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.urlStream = null;
        } else {
          _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, id);
    // The same transaction-context check runs before the cursor is opened, as in the list queries.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = dbutil.QueryUtil.query(__db, _statement, false);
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
      final int _cursorIndexOfWatched = k0_2.G("isWatched", _cursor);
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
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // As in the paged search, the caller supplies any LIKE wildcards inside nom.
    _statement.bindString(_argIndex, nom);
    __db.assertNotSuspendingTransaction();
    // The query blocks the calling thread until the cursor is available.
    final Cursor _cursor = dbutil.QueryUtil.query(__db, _statement, false);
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
      final int _cursorIndexOfWatched = k0_2.G("isWatched", _cursor);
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
    return SerieDao.DefaultImpls.getSerieById(this, id);
  }
}
