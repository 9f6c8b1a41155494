package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.k0_2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChaineTVDao_Impl implements ChaineTVDao {
  @NonNull
  private final RoomDatabase __db;

  // This adapter performs the full-row update used by update(ChaineTVEntity). Rows are matched by
  // the entity's primary key.
  @NonNull
  private final EntityDeletionOrUpdateAdapter<ChaineTVEntity> __updateAdapterOfChaineTVEntity;

  // Each shared statement is reused across calls. The acquire and release pairs below keep a
  // single instance from being bound by two callers at once.
  @NonNull
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelHiddenState;

  @NonNull
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelCustomName;

  @NonNull
  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelDisplayOrder;

  @NonNull
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupHiddenState;

  @NonNull
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupOrder;

  @Override
  @NonNull
  public List<ChaineTVEntity> searchChannelsByDescription(final long userId, final long playlistId,
      @NonNull final String searchQuery, final int offset, final int limit) {
    // searchQuery is bound to LIKE exactly as given, and no % is added here. The caller must
    // supply any wildcards, such as "%news%". Without them, only names equal to the query match,
    // with SQLite's LIKE ignoring ASCII case. Hidden rows (isHidden = 0 filter) never appear, and
    // results come back in name order.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    // Five placeholders are declared, so exactly five values are bound below, in the order they
    // appear in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchQuery);
    _argIndex = 4;
    // The SQL says LIMIT ? OFFSET ?, so limit has to fill slot 4 even though the method takes
    // offset first. Swapping these would turn page size into skip count. For example, offset 40
    // and limit 20 would return 40 rows starting at row 21 instead of rows 41 to 60.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    // This check runs before the query so that a blocking read is never issued from inside a
    // suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = k0_2.G("id", _cursor);
      final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
      final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfTvArchive = k0_2.G("tv_archive", _cursor);
      final int _cursorIndexOfTvArchiveDuration = k0_2.G("tvArchiveDuration", _cursor);
      final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
      final int _cursorIndexOfDisplayOrder = k0_2.G("displayOrder", _cursor);
      final int _cursorIndexOfOriginalOrder = k0_2.G("originalOrder", _cursor);
      final int _cursorIndexOfCustomName = k0_2.G("customName", _cursor);
      final int _cursorIndexOfIsHidden = k0_2.G("isHidden", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
      final int _cursorIndexOfIsFavorite = k0_2.G("isFavorite", _cursor);
      final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
      // The list is presized from the row count. When no row matches, an empty list is returned,
      // never null.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId is a nullable Long. getLong on a NULL column yields 0, so the null check keeps
        // "no group" distinct from group 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // tvArchiveDuration is checked for NULL in the same way, so a missing duration stays null
        // rather than becoming 0.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        // displayOrder and originalOrder keep NULL as null, so an unset order is never confused
        // with position 0.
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
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        // isHidden is stored as an integer. Any nonzero value reads as true, which matches the 1/0
        // written by the update methods.
        _item.setHidden(_tmp != 0);
        // idGroupe and group_order are read with getInt and have no null check, so a NULL in
        // either column arrives as 0.
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        // isFavorite follows the same rule: any nonzero value means true.
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in finally, so both happen even if mapping a
      // row throws partway through.
      _cursor.close();
      _statement.release();
    }
  }

  // This method runs the same query and mapping as searchChannelsByDescription, with the same
  // offset-then-limit parameter order.
  @Override
  @NonNull
  public List<ChaineTVEntity> searchChannelsByTitle(final long userId, final long playlistId,
      @NonNull final String searchQuery, final int offset, final int limit) {
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchQuery);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = k0_2.G("id", _cursor);
      final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
      final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfTvArchive = k0_2.G("tv_archive", _cursor);
      final int _cursorIndexOfTvArchiveDuration = k0_2.G("tvArchiveDuration", _cursor);
      final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
      final int _cursorIndexOfDisplayOrder = k0_2.G("displayOrder", _cursor);
      final int _cursorIndexOfOriginalOrder = k0_2.G("originalOrder", _cursor);
      final int _cursorIndexOfCustomName = k0_2.G("customName", _cursor);
      final int _cursorIndexOfIsHidden = k0_2.G("isHidden", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
      final int _cursorIndexOfIsFavorite = k0_2.G("isFavorite", _cursor);
      final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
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
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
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
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // This method also runs the same query and mapping, with offset declared before limit.
  @Override
  @NonNull
  public List<ChaineTVEntity> searchChannelsOptimized(final long userId, final long playlistId,
      @NonNull final String searchQuery, final int offset, final int limit) {
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchQuery);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = k0_2.G("id", _cursor);
      final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
      final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfTvArchive = k0_2.G("tv_archive", _cursor);
      final int _cursorIndexOfTvArchiveDuration = k0_2.G("tvArchiveDuration", _cursor);
      final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
      final int _cursorIndexOfDisplayOrder = k0_2.G("displayOrder", _cursor);
      final int _cursorIndexOfOriginalOrder = k0_2.G("originalOrder", _cursor);
      final int _cursorIndexOfCustomName = k0_2.G("customName", _cursor);
      final int _cursorIndexOfIsHidden = k0_2.G("isHidden", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
      final int _cursorIndexOfIsFavorite = k0_2.G("isFavorite", _cursor);
      final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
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
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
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
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  @NonNull
  public List<ChaineTVEntity> searchChannelsPaginated(final long userId, final long playlistId,
      @NonNull final String searchQuery, final int limit, final int offset) {
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, searchQuery);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = k0_2.G("id", _cursor);
      final int _cursorIndexOfUserId = k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = k0_2.G("groupId", _cursor);
      final int _cursorIndexOfNom = k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfTvgId = k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfDateAjout = k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfTvArchive = k0_2.G("tv_archive", _cursor);
      final int _cursorIndexOfTvArchiveDuration = k0_2.G("tvArchiveDuration", _cursor);
      final int _cursorIndexOfCategoryId = k0_2.G("category_id", _cursor);
      final int _cursorIndexOfDisplayOrder = k0_2.G("displayOrder", _cursor);
      final int _cursorIndexOfOriginalOrder = k0_2.G("originalOrder", _cursor);
      final int _cursorIndexOfCustomName = k0_2.G("customName", _cursor);
      final int _cursorIndexOfIsHidden = k0_2.G("isHidden", _cursor);
      final int _cursorIndexOfIdGroupe = k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfGroupe = k0_2.G("groupe", _cursor);
      final int _cursorIndexOfIsFavorite = k0_2.G("isFavorite", _cursor);
      final int _cursorIndexOfGroupOrder = k0_2.G("group_order", _cursor);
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
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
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
        _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _item.setHidden(_tmp != 0);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _item.setFavorite(_tmp_1 != 0);
        _item.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The adapter's write runs inside a transaction. It only commits if setTransactionSuccessful is
  // reached; if handle throws, endTransaction rolls the write back.
  @Override
  public void update(@NonNull final ChaineTVEntity channel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChaineTVEntity.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateChannelCustomName(final long userId, final long playlistId, final int channelId,
      final String customName) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired once per call. The outer finally returns it even if
    // beginning the transaction or executing the statement throws, so later calls are not left
    // without it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelCustomName.acquire();
    int _argIndex = 1;
    // The new value takes slot 1, and the keys userId, playlistId and channelId fill slots 2 to 4.
    // These must match the order of the placeholders in the prepared UPDATE.
    _stmt.bindString(_argIndex, customName);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, channelId);
    try {
      __db.beginTransaction();
      try {
        _stmt.m();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateChannelCustomName.release(_stmt);
    }
  }

  @Override
  public void updateChannelDisplayOrder(final long userId, final long playlistId,
      final int channelId, final int displayOrder) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelDisplayOrder.acquire();
    int _argIndex = 1;
    // displayOrder fills slot 1, ahead of the three key values, in the same layout as the
    // custom-name update.
    _stmt.bindLong(_argIndex, displayOrder);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, channelId);
    try {
      __db.beginTransaction();
      try {
        _stmt.m();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateChannelDisplayOrder.release(_stmt);
    }
  }

  @Override
  public void updateChannelHiddenState(final long userId, final long playlistId,
      final int channelId, final boolean isHidden) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelHiddenState.acquire();
    int _argIndex = 1;
    // The boolean is written as 1 or 0 so that it round-trips through the != 0 test used when rows
    // are read.
    final int _tmp = isHidden ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, channelId);
    try {
      __db.beginTransaction();
      try {
        _stmt.m();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateChannelHiddenState.release(_stmt);
    }
  }

  // The interface's default implementation runs inside one transaction. Every per-channel change
  // it makes either commits together or, if it throws, rolls back together. The returned count is
  // passed through unchanged.
  @Override
  public int updateChannelsIncremental(final List<ChaineTVEntity> channels) {
    __db.beginTransaction();
    try {
      final int _result = ChaineTVDao.super.updateChannelsIncremental(channels);
      // This is marked successful only after the default method returns normally, so a partial
      // pass is never committed.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateGroupHiddenState(final long userId, final long playlistId, final long groupId,
      final boolean isHidden) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupHiddenState.acquire();
    int _argIndex = 1;
    // The group's hidden flag is stored as 1/0, and groupId (a long) fills slot 4 as the key,
    // alongside user and playlist.
    final int _tmp = isHidden ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, groupId);
    try {
      __db.beginTransaction();
      try {
        _stmt.m();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateGroupHiddenState.release(_stmt);
    }
  }

  // Only the order and groupName are bound. No user or playlist value goes into this statement, so
  // it applies to every row the prepared UPDATE matches by group name.
  @Override
  public void updateGroupOrder(@NonNull final String groupName, final int order) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateGroupOrder.acquire();
    int _argIndex = 1;
    // order takes slot 1 and groupName takes slot 2. Reversing them would bind the text where the
    // number belongs.
    _stmt.bindLong(_argIndex, order);
    _argIndex = 2;
    _stmt.bindString(_argIndex, groupName);
    try {
      __db.beginTransaction();
      try {
        _stmt.m();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateGroupOrder.release(_stmt);
    }
  }

  // The whole list of group orders is applied in one transaction. An exception while processing
  // any entry undoes all of the earlier entries in the same call.
  @Override
  public void updateGroupOrdersBatch(@NonNull final List<Object[]> groupOrders) {
    __db.beginTransaction();
    try {
      ChaineTVDao.super.updateGroupOrdersBatch(groupOrders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
