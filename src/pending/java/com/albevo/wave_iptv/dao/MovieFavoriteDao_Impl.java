/*
 * Reads and writes the movie_favorites table through a RoomDatabase, and joins it to films to
 * return full film rows for one user's playlist. Every statement is scoped by userId and
 * playlistId, and movieId narrows the single-favorite operations. The constructor builds the
 * insert, delete and two bulk-delete statement holders once. Each write then runs in its own
 * beginTransaction / setTransactionSuccessful / endTransaction block. Each read borrows a pooled
 * RoomSQLiteQuery, walks the cursor into plain values or entities, and closes the cursor and
 * releases the query in a finally block. Dates cross the Converters helper as Long timestamps in
 * both directions.
 */
package com.albevo.wave_iptv.dao;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;


import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class MovieFavoriteDao_Impl implements MovieFavoriteDao {
  /**
   * Database that every statement and query here runs against; it also owns the transaction opened
   * around each write.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert call; its INSERT OR IGNORE statement skips a row that would break a
   * table constraint instead of throwing.
   */
  private final EntityInsertionAdapter<MovieFavoriteEntity> __insertionAdapterOfMovieFavoriteEntity;

  /**
   * Deletes by the entity's three id columns only; the entity's addedDate plays no part in the
   * match.
   */
  private final EntityDeletionOrUpdateAdapter<MovieFavoriteEntity> __deletionAdapterOfMovieFavoriteEntity;

  /**
   * Runs the same three-column delete as the deletion adapter, but is bound from raw ids instead
   * of an entity instance.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFavorite;

  /**
   * Bulk delete that drops all favorites of one user in one playlist with a single statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearAllFavoritesForUserPlaylist;

  /**
   * Only builds the statement holders; no SQL runs during construction.
   */
  public MovieFavoriteDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMovieFavoriteEntity = new EntityInsertionAdapter<MovieFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 4 used in bind below.
        return "INSERT OR IGNORE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final MovieFavoriteEntity entity) {
        // Indexes are 1-based and follow the ? order of the INSERT.
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.movieId);
        // A null addedDate, or any value Converters maps to null, is stored as SQL NULL instead of
        // failing the bind.
        final Long _tmp = Converters.dateToTimestamp(entity.addedDate);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfMovieFavoriteEntity = new EntityDeletionOrUpdateAdapter<MovieFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // Because only the three ids are bound, two entities that differ only in addedDate delete
        // the same row.
        return "DELETE FROM `movie_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `movieId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final MovieFavoriteEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.movieId);
      }
    };
    this.__preparedStmtOfDeleteFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllFavoritesForUserPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM movie_favorites WHERE userId = ? AND playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final MovieFavoriteEntity favorite) {
    // Fails fast if called from inside a suspending coroutine transaction, which this blocking
    // call cannot join; every method here starts with the same check.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An insert ignored by OR IGNORE still lets the transaction commit, so saving an existing
      // favorite again is a silent no-op.
      __insertionAdapterOfMovieFavoriteEntity.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * If no row matches the entity's ids, nothing is deleted and the transaction still commits.
   */
  @Override
  public void delete(final MovieFavoriteEntity favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfMovieFavoriteEntity.handle(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same effect as delete, taking the ids directly; movieId is an int and is widened to long when
   * bound.
   */
  @Override
  public void deleteFavorite(final long userId, final long playlistId, final int movieId) {
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement; the outer finally hands it back even when execution or the
    // transaction throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, movieId);
    try {
      __db.beginTransaction();
      try {
        // The affected-row count is discarded, so callers cannot tell whether the favorite
        // existed.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteFavorite.release(_stmt);
    }
  }

  /**
   * Other playlists of the same user are left untouched.
   */
  @Override
  public void clearAllFavoritesForUserPlaylist(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllFavoritesForUserPlaylist.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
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
      __preparedStmtOfClearAllFavoritesForUserPlaylist.release(_stmt);
    }
  }

  /**
   * Answers existence without loading any rows.
   */
  @Override
  public boolean isFavorite(final long userId, final long playlistId, final int movieId) {
    // COUNT(*) always yields one row, so the value is 1 or 0 whatever the number of matches; two
    // matching rows give COUNT 2, then 2 > 0 is 1, and the method returns true.
    final String _sql = "SELECT COUNT(*) > 0 FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, movieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      // Defensive branch: an empty cursor maps to false.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to Room's pool, on success or on
      // exception.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list when nothing matches, never null.
   */
  @Override
  public List<Integer> getFavoriteMovieIds(final long userId, final long playlistId) {
    // No ORDER BY, so the ids come back in whatever order SQLite returns them.
    final String _sql = "SELECT movieId FROM movie_favorites WHERE userId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // getCount sizes the list up front; the loop then appends one element per row.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // A NULL movieId becomes a null element instead of 0.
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
   * Returns raw favorite rows; an empty match yields an empty list.
   */
  @Override
  public List<MovieFavoriteEntity> getAllFavoritesForUserPlaylist(final long userId,
      final long playlistId) {
    final String _sql = "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are looked up by name because SELECT * fixes no order; a missing column throws
      // before any row is read.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfMovieId = CursorUtil.getColumnIndexOrThrow(_cursor, "movieId");
      final int _cursorIndexOfAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addedDate");
      final List<MovieFavoriteEntity> _result = new ArrayList<MovieFavoriteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MovieFavoriteEntity _item;
        _item = new MovieFavoriteEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _item.movieId = _cursor.getInt(_cursorIndexOfMovieId);
        final Long _tmp;
        // The null check lets a NULL addedDate reach Converters.fromTimestamp as null instead of
        // 0.
        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfAddedDate);
        }
        _item.addedDate = Converters.fromTimestamp(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows in SQL instead of loading them.
   */
  @Override
  public int countFavorites(final long userId, final long playlistId) {
    final String _sql = "SELECT COUNT(*) FROM movie_favorites WHERE userId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) always returns one row, so an empty match gives 0 from the query itself; the else
      // branch only covers an empty cursor.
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
   * Returns full film rows instead of bare ids, newest favorite first.
   */
  @Override
  public List<FilmEntity> getFavoriteMovies(final long userId, final long playlistId) {
    // All three join keys must match, so a film with the same id in another user's or playlist's
    // data is not returned, and the INNER JOIN drops favorites with no matching film. SQLite sorts
    // NULL as the smallest value, so favorites with no addedDate come last under DESC.
    final String _sql = "SELECT f.* FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId WHERE mf.userId = ? AND mf.playlistId = ? ORDER BY mf.addedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indexes are resolved once by name before the loop; because of f.*, each name must exist as
      // a films column or the lookup throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfLangue = CursorUtil.getColumnIndexOrThrow(_cursor, "langue");
      final int _cursorIndexOfAnnee = CursorUtil.getColumnIndexOrThrow(_cursor, "annee");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDuree = CursorUtil.getColumnIndexOrThrow(_cursor, "duree");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      final int _cursorIndexOfFilmProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "film_progress");
      final int _cursorIndexOfFilmDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "film_duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "is_watched");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final List<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmEntity _item;
        _item = new FilmEntity();
        final int _tmpId;
        // id, idGroupe, dateAjout, the progress and duration fields, is_watched and group_order
        // are read without an isNull check, unlike the text columns.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        final String _tmpNom;
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = _cursor.getString(_cursorIndexOfNom);
        }
        _item.setNom(_tmpNom);
        final String _tmpUrlStream;
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
        }
        _item.setUrlStream(_tmpUrlStream);
        final String _tmpLogoUrl;
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        _item.setLogoUrl(_tmpLogoUrl);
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
        final String _tmpGroupe;
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
        }
        _item.setGroupe(_tmpGroupe);
        final String _tmpCategoryId;
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        }
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        _item.setType(_tmpType);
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
        final String _tmpLangue;
        if (_cursor.isNull(_cursorIndexOfLangue)) {
          _tmpLangue = null;
        } else {
          _tmpLangue = _cursor.getString(_cursorIndexOfLangue);
        }
        _item.setLangue(_tmpLangue);
        // annee is a nullable Integer, so SQL NULL stays null instead of becoming 0.
        final Integer _tmpAnnee;
        if (_cursor.isNull(_cursorIndexOfAnnee)) {
          _tmpAnnee = null;
        } else {
          _tmpAnnee = _cursor.getInt(_cursorIndexOfAnnee);
        }
        _item.setAnnee(_tmpAnnee);
        final String _tmpBackdropUrl;
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        _item.setBackdropUrl(_tmpBackdropUrl);
        final String _tmpRealisateur;
        if (_cursor.isNull(_cursorIndexOfRealisateur)) {
          _tmpRealisateur = null;
        } else {
          _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur);
        }
        _item.setRealisateur(_tmpRealisateur);
        final String _tmpActeurs;
        if (_cursor.isNull(_cursorIndexOfActeurs)) {
          _tmpActeurs = null;
        } else {
          _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs);
        }
        _item.setActeurs(_tmpActeurs);
        final String _tmpGenres;
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = _cursor.getString(_cursorIndexOfGenres);
        }
        _item.setGenres(_tmpGenres);
        final String _tmpDuree;
        if (_cursor.isNull(_cursorIndexOfDuree)) {
          _tmpDuree = null;
        } else {
          _tmpDuree = _cursor.getString(_cursorIndexOfDuree);
        }
        _item.setDuree(_tmpDuree);
        final String _tmpDateSortie;
        if (_cursor.isNull(_cursorIndexOfDateSortie)) {
          _tmpDateSortie = null;
        } else {
          _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie);
        }
        _item.setDateSortie(_tmpDateSortie);
        final String _tmpTrailerUrl;
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.setTrailerUrl(_tmpTrailerUrl);
        // dateAjout is read as a plain int, unlike the Long timestamps that movie_favorites passes
        // through Converters.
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
        final long _tmpFilmProgress;
        _tmpFilmProgress = _cursor.getLong(_cursorIndexOfFilmProgress);
        _item.setFilmProgress(_tmpFilmProgress);
        final long _tmpFilmDuration;
        _tmpFilmDuration = _cursor.getLong(_cursorIndexOfFilmDuration);
        _item.setFilmDuration(_tmpFilmDuration);
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        // is_watched is stored as an integer and any nonzero value maps to true, so 1 and 2 both
        // read as watched.
        _tmpIsWatched = _tmp != 0;
        _item.setWatched(_tmpIsWatched);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        // userId and playlistId are assigned as public fields, not through setters like the
        // columns above.
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId is a nullable Long; NULL leaves the field null.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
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
   * Reports no converter classes; this class calls Converters through static method calls.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
