/*
 * Stores and reads a user's favourite TV channels for each playlist through Room on SQLite, where
 * a favourite is identified by the triple userId, playlistId, chaineId. The constructor builds one
 * insertion adapter, one deletion adapter and four shared prepared statements, all tied to the
 * same database. Write methods bind their arguments, run the statement inside a transaction and
 * release the statement in a finally block. Read methods acquire a pooled RoomSQLiteQuery, read a
 * Cursor, and close and release both in finally. The channel-list queries join chaines_tv on the
 * same triple, drop hidden channels, and put manually ordered favourites ahead of the rest.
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


import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import com.albevo.wave_iptv.utils.Converters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class ChaineFavoriteDao_Impl implements ChaineFavoriteDao {
  /**
   * The single database behind every adapter, shared statement and query in this class. Each
   * method asserts through it that no suspending transaction is active before touching SQLite.
   */
  private final RoomDatabase __db;

  /**
   * Writes one favourite row per call. Because of INSERT OR IGNORE, a row that breaks a uniqueness
   * constraint is skipped without an error. Re-adding an existing favourite therefore keeps its
   * earlier addedDate and displayOrder.
   */
  private final EntityInsertionAdapter<ChaineFavoriteEntity> __insertionAdapterOfChaineFavoriteEntity;

  /**
   * Deletes the row matching an entity's three key columns. The entity's other fields play no part
   * in the match.
   */
  private final EntityDeletionOrUpdateAdapter<ChaineFavoriteEntity> __deletionAdapterOfChaineFavoriteEntity;

  /**
   * Each SharedSQLiteStatement is compiled once and reused. Every acquire below is paired with a
   * release in a finally block so the statement goes back to the holder even when execution
   * throws.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteFavorite;

  private final SharedSQLiteStatement __preparedStmtOfUpdateFavoriteOrder;

  private final SharedSQLiteStatement __preparedStmtOfClearFavoriteOrders;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllForUserPlaylist;

  public ChaineFavoriteDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChaineFavoriteEntity = new EntityInsertionAdapter<ChaineFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the bind positions used in bind below: 1 userId, 2 playlistId, 3
        // chaineId, 4 addedDate, 5 displayOrder.
        return "INSERT OR IGNORE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`addedDate`,`displayOrder`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ChaineFavoriteEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.chaineId);
        // addedDate passes through the shared date converter, and a null result is stored as SQL
        // NULL. SQLite treats NULL as smallest, so under addedDate DESC in the list queries such
        // rows come last within their group.
        final Long _tmp = Converters.dateToTimestamp(entity.addedDate);
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        // A null displayOrder means the favourite has no manual position. It is stored as NULL,
        // sorts after ordered favourites, and is not counted by hasManualOrder.
        if (entity.displayOrder == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.displayOrder);
        }
      }
    };
    this.__deletionAdapterOfChaineFavoriteEntity = new EntityDeletionOrUpdateAdapter<ChaineFavoriteEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches on all three identifying columns, so only one user's favourite in one playlist
        // is removed.
        return "DELETE FROM `chaine_favorites` WHERE `userId` = ? AND `playlistId` = ? AND `chaineId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final ChaineFavoriteEntity entity) {
        statement.bindLong(1, entity.userId);
        statement.bindLong(2, entity.playlistId);
        statement.bindLong(3, entity.chaineId);
      }
    };
    this.__preparedStmtOfDeleteFavorite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as delete(entity), but built from raw ids so callers need no entity
        // instance.
        final String _query = "DELETE FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFavoriteOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The SET placeholder comes before the three WHERE placeholders, which fixes the bind
        // order in updateFavoriteOrder. A call that matches no row changes nothing and inserts
        // nothing.
        final String _query = "UPDATE chaine_favorites SET displayOrder = ? WHERE userId = ? AND playlistId = ? AND chaineId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearFavoriteOrders = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Resets every favourite of one user's playlist to unordered. After this, the list queries
        // fall back to newest-added-first and hasManualOrder returns false.
        final String _query = "UPDATE chaine_favorites SET displayOrder = NULL WHERE userId = ? AND playlistId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllForUserPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all favourites for one user and playlist. Rows in chaines_tv are not touched.
        final String _query = "DELETE FROM chaine_favorites WHERE userId = ? AND playlistId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ChaineFavoriteEntity favorite) {
    __db.assertNotSuspendingTransaction();
    // The transaction commits only when setTransactionSuccessful runs before endTransaction. If
    // insert throws, endTransaction in finally rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChaineFavoriteEntity.insert(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChaineFavoriteEntity favorite) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, and that count is dropped here. Deleting a
      // favourite that does not exist is a silent no-op.
      __deletionAdapterOfChaineFavoriteEntity.handle(favorite);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteFavorite(final long userId, final long playlistId, final int chaineId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the outer try. Its finally then returns the
    // statement to the holder whether the transaction commits or throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteFavorite.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    // chaineId arrives as an int and is widened to long for binding, so its value is unchanged.
    _stmt.bindLong(_argIndex, chaineId);
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete reports how many rows were affected, but the count is discarded.
        // Callers cannot tell whether the favourite existed.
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
  public void updateFavoriteOrder(final long userId, final long playlistId, final int chaineId,
      final int displayOrder) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFavoriteOrder.acquire();
    int _argIndex = 1;
    // Bind order follows the SQL text, not the parameter list. For example, updateFavoriteOrder(1,
    // 2, 40, 0) binds 0, 1, 2, 40, giving SET displayOrder = 0 WHERE userId = 1 AND playlistId = 2
    // AND chaineId = 40. The int signature means this method cannot store NULL;
    // clearFavoriteOrders does that.
    _stmt.bindLong(_argIndex, displayOrder);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, chaineId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateFavoriteOrder.release(_stmt);
    }
  }

  @Override
  public void clearFavoriteOrders(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearFavoriteOrders.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        // Touches every row of the user and playlist in one statement, so the reset is
        // all-or-nothing inside the transaction.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearFavoriteOrders.release(_stmt);
    }
  }

  @Override
  public void deleteAllForUserPlaylist(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllForUserPlaylist.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      __db.beginTransaction();
      try {
        // Runs as a single DELETE, so a partial removal cannot be left behind by a failure
        // mid-way.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAllForUserPlaylist.release(_stmt);
    }
  }

  @Override
  public boolean isFavorite(final long userId, final long playlistId, final int chaineId) {
    // COUNT(*) > 0 yields 1 or 0. An aggregate with no GROUP BY returns exactly one row, so
    // moveToFirst normally succeeds.
    final String _sql = "SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, chaineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
      // The false branch only covers an empty cursor. Otherwise any nonzero value in column 0
      // means the favourite exists.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query returns the RoomSQLiteQuery to Room's pool.
      // Neither may be used after this block.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isFavoriteNow(final long userId, final long playlistId, final int chaineId) {
    // Same SQL, binding and reading as isFavorite, so both return the same answer for the same
    // arguments.
    final String _sql = "SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, chaineId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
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
  public List<ChaineTVEntity> getFavoriteChaines(final long userId, final long playlistId) {
    // Joining on id, userId and playlistId together stops a favourite from matching a channel with
    // the same id from another user or playlist. Favourites whose channel row is missing or hidden
    // drop out. The CASE key puts non-null displayOrder first. For example, orders 2 and 1 plus
    // two NULLs yield order 1, then order 2, then the NULL added later, then the NULL added
    // earlier.
    final String _sql = "SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if chaines_tv lacks any of these columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      // The list is sized from the cursor's row count. No matches gives an empty list, never null.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // Nullable columns are checked with isNull so SQL NULL becomes a Java null rather than 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final int _tmpTvArchive;
        _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
        _item.setTvArchive(_tmpTvArchive);
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        // Only c.* is selected, so this displayOrder is the channel's own column from chaines_tv.
        // The favourite's cf.displayOrder is not returned; it only drives the sort.
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        final String _tmpCustomName;
        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
        _item.setCustomName(_tmpCustomName);
        final boolean _tmpIsHidden;
        final int _tmp;
        // isHidden is stored as an integer, and any nonzero value maps to true. The WHERE clause
        // keeps only isHidden = 0, so this is false for every returned row.
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _item.setHidden(_tmpIsHidden);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        // isFavorite is read as stored in chaines_tv. The join with chaine_favorites does not set
        // it.
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChaineTVEntity> getFavoriteChainesLimited(final long userId, final long playlistId,
      final int limit) {
    // Identical to getFavoriteChaines apart from LIMIT, which SQLite applies after ORDER BY. A
    // limit of 3 returns the first three favourites in that order, and 0 returns an empty list. In
    // SQLite a negative LIMIT means no upper bound.
    final String _sql = "SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Row mapping matches getFavoriteChaines field for field, so any column change must be made
      // in both methods.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        final int _tmpDateAjout;
        _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
        _item.setDateAjout(_tmpDateAjout);
        final int _tmpTvArchive;
        _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
        _item.setTvArchive(_tmpTvArchive);
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        final String _tmpCustomName;
        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
        _item.setCustomName(_tmpCustomName);
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _item.setHidden(_tmpIsHidden);
        final int _tmpIdGroupe;
        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmpIdGroupe);
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getFavoriteChaineIds(final long userId, final long playlistId) {
    // There is no join and no ORDER BY, so the ids include hidden channels and favourites with no
    // channel row, in no guaranteed order. The list can therefore be longer than countFavorites
    // for the same user and playlist.
    final String _sql = "SELECT chaineId FROM chaine_favorites WHERE userId = ? AND playlistId = ?";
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
        // A NULL chaineId would become a null element. Inserts through this class always bind a
        // number for that column.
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
  public int countFavorites(final long userId, final long playlistId) {
    // Uses the same join and hidden filter as getFavoriteChaines, so the count equals the size of
    // that list for the same arguments.
    final String _sql = "SELECT COUNT(*) FROM chaine_favorites cf INNER JOIN chaines_tv c ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND c.isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _result;
      // COUNT(*) returns a single row, and 0 is kept only as the fallback for an empty cursor.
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
  public boolean hasManualOrder(final long userId, final long playlistId) {
    // True when at least one favourite of the user's playlist has a displayOrder. Hidden channels
    // count here because there is no join with chaines_tv.
    final String _sql = "SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND displayOrder IS NOT NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final boolean _result;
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

  /**
   * Returns an empty list because Converters is called only through static methods. No converter
   * instance has to be supplied for this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
