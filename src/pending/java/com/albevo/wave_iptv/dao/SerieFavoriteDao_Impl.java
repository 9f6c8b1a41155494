/*
 * Keeps a user's favorite series per playlist in serie_favorites, where each row is identified by
 * the userId, playlistId and serieId triple. Writes run one statement each inside their own
 * transaction. Insert keeps the first row when a conflicting one already exists, and two delete
 * paths, by entity or by raw ids, issue the same DELETE. Reads either return favorite rows, their
 * ids, a yes/no answer or a count, or join favorites back to the series table to return full
 * series objects, newest favorite first. Every read binds its ids, maps the cursor, and closes the
 * cursor and releases the query object in a finally block.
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


import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class SerieFavoriteDao_Impl implements SerieFavoriteDao {
  /**
   * The database shared by every adapter and statement in this class, used for transactions and
   * queries alike.
   */
  private final RoomDatabase __db;

  /**
   * Reused for every insert, so the INSERT text is compiled once.
   */
  private final EntityInsertionAdapter<SerieFavoriteEntity> __insertionAdapterOfSerieFavoriteEntity;

  /**
   * Removes the row matching an entity's three id fields; only those fields are bound, so
   * addedDate plays no part in which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<SerieFavoriteEntity> __deletionAdapterOfSerieFavoriteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteFavorite;

  private final SharedSQLiteStatement __preparedStmtOfClearAllFavoritesForUserPlaylist;

  public SerieFavoriteDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSerieFavoriteEntity = new EntityInsertionAdapter<SerieFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means that adding a favorite that conflicts with an existing row changes
        // nothing, so the earlier row and its addedDate stay as they were.
        return "INSERT OR IGNORE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SerieFavoriteEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.serieId);
        // A date the converter turns into null is stored as SQL NULL, and
        // getAllFavoritesForUserPlaylist reads it back through fromTimestamp.
        final Long _tmp = Converters.dateToTimestamp(entity.addedDate);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfSerieFavoriteEntity = new EntityDeletionOrUpdateAdapter<SerieFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // This is the same condition as deleteFavorite's statement; the two differ only in whether
        // the ids come from an entity or from arguments.
        return "DELETE FROM `serie_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `serieId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SerieFavoriteEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.serieId);
      }
    };
    this.__preparedStmtOfDeleteFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ?";
        return _query;
      }
    };
    // Scoped by both user and playlist, so user 1's favorites in playlist 3 are untouched when
    // playlist 2 is cleared.
    this.__preparedStmtOfClearAllFavoritesForUserPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM serie_favorites WHERE userId = ? AND playlistId = ?";
        return _query;
      }
    };
  }

  /**
   * Converters is only used through static calls here, so no converter classes are reported.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final SerieFavoriteEntity favorite) {
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only when setTransactionSuccessful was reached,
    // and otherwise rolls the insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSerieFavoriteEntity.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SerieFavoriteEntity favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's three ids and runs the DELETE; a favorite with no matching row
      // removes nothing and raises no error.
      __deletionAdapterOfSerieFavoriteEntity.handle(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavorite(final long userId, final long playlistId, final int serieId) {
    __db.assertNotSuspendingTransaction();
    // The acquired statement is released in the outer finally, so it returns to the shared slot
    // whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // serieId is an int widened to long for binding, since SQLite integers are bound through
    // bindLong.
    _stmt.bindLong(_argIndex, serieId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteFavorite.release(_stmt);
    }
  }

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

  @Override
  public List<SerieEntity> getFavoriteSeries(final long userId, final long playlistId) {
    // The join matches on id, userId and playlistId together, so favorite (user 1, playlist 2,
    // serie 5) only picks up the series row with id 5 that also has user 1 and playlist 2. A
    // favorite with no such series row is dropped by the inner join.
    final String _sql = "SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? ORDER BY sf.addedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Each index is looked up once by name before the loop, and an exception is thrown if the
      // joined series row lacks any listed column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(_cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "extension");
      // The table uses snake_case names here, so category_id and group_order feed setCategoryId
      // and setGroupOrder below.
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(_cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(_cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(_cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(_cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(_cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(_cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(_cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(_cursor, "realisateur");
      // Sized from the cursor's row count, and an empty join returns an empty list.
      final List<SerieEntity> _result = new ArrayList<SerieEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieEntity _item;
        _item = new SerieEntity();
        // Series ids are read as int, matching the int serieId stored in favorites and used in the
        // join.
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
        // groupId is a nullable Long, so a NULL column stays null instead of becoming 0.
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
        // Nullable text columns are checked with isNull first, so NULL maps to a null field rather
        // than to an empty string.
        _item.setDescription(_cursor.isNull(_cursorIndexOfDescription) ? null : _cursor.getString(_cursorIndexOfDescription));
        _item.setNote(_cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote));
        // Numeric columns such as idGroupe, episodeProgress and episodeDuration are read straight
        // into primitive setters without a null check.
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.setEpisodeProgress(_cursor.getLong(_cursorIndexOfEpisodeProgress));
        _item.setEpisodeDuration(_cursor.getLong(_cursorIndexOfEpisodeDuration));
        _item.setTvgId(_cursor.isNull(_cursorIndexOfTvgId) ? null : _cursor.getString(_cursorIndexOfTvgId));
        final String _tmpQualite;
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = _cursor.getString(_cursorIndexOfQualite);
        }
        _item.setQualite(_tmpQualite);
        final boolean _tmpIsWatched;
        // isWatched is stored as an integer, and any nonzero value, for example 1, maps to true.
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
        // dateAjout is read as a plain int, not through the date converter used for favorite
        // dates.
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
        // The group order, season number and episode number are all read as ints.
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
        // Rows are appended in cursor order, which is addedDate descending, so the most recently
        // added favorite comes first.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getFavoriteSerieIds(final long userId, final long playlistId) {
    // No ORDER BY is given, so the id order is whatever order the database returns rows in.
    final String _sql = "SELECT serieId FROM serie_favorites WHERE userId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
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
        // A NULL serieId becomes a null element instead of 0, which is why the list holds Integer.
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
  public boolean isFavorite(final long userId, final long playlistId, final int serieId) {
    // COUNT(*) > 0 yields 1 or 0, for example 1 when the triple has one matching row.
    final String _sql = "SELECT COUNT(*) > 0 FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, serieId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      // An aggregate without GROUP BY returns exactly one row, so this branch is normally taken
      // and the false branch is only a fallback.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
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
  public List<SerieFavoriteEntity> getAllFavoritesForUserPlaylist(final long userId,
      final long playlistId) {
    // Returns the raw favorite rows without joining series, so favorites whose series row is gone
    // are still included.
    final String _sql = "SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serieId");
      final int _cursorIndexOfAddedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addedDate");
      final List<SerieFavoriteEntity> _result = new ArrayList<SerieFavoriteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SerieFavoriteEntity _item;
        _item = new SerieFavoriteEntity();
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // serieId is read as int, matching the int taken by deleteFavorite and isFavorite.
        _item.serieId = _cursor.getInt(_cursorIndexOfSerieId);
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfAddedDate);
        }
        // A NULL addedDate is passed to the converter as null, mirroring how insert stored it.
        _item.addedDate = Converters.fromTimestamp(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countFavorites(final long userId, final long playlistId) {
    // Counts favorite rows for the user and playlist only, whether or not a matching series row
    // exists.
    final String _sql = "SELECT COUNT(*) FROM serie_favorites WHERE userId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // As with isFavorite, COUNT(*) always returns one row, so an empty user and playlist pair
      // yields 0 from the query itself.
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
}
