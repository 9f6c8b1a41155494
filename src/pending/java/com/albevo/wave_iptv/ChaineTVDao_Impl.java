package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.work.k0_2;

import dbutil.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Room-style DAO over the chaines_tv table. Every query method runs on the caller's thread, reads
 * the whole result into new entities, and always closes the cursor and releases the statement in a
 * finally block, even when a read throws.
 */
public final class ChaineTVDao_Impl implements ChaineTVDao {
  private final RoomDatabase __db;

  /**
   * Two insertion adapters are kept, which allows two conflict strategies for the same entity.
   */
  private final EntityInsertionAdapter<ChaineTVEntity> __insertionAdapterOfChaineTVEntity;

  private final EntityInsertionAdapter<ChaineTVEntity> __insertionAdapterOfChaineTVEntity_1;

  private final EntityDeletionOrUpdateAdapter<ChaineTVEntity> __deletionAdapterOfChaineTVEntity;

  private final EntityDeletionOrUpdateAdapter<ChaineTVEntity> __updateAdapterOfChaineTVEntity;

  /**
   * Shared statements are compiled once and reused across calls to their update methods.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupOrder;

  private final SharedSQLiteStatement __preparedStmtOfRenameGroup;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelCustomName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelHiddenState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupHiddenState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelDisplayOrder;

  private final SharedSQLiteStatement __preparedStmtOfClearCustomNamesForGroup;

  private final SharedSQLiteStatement __preparedStmtOfResetDisplayOrderToOriginal;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChannelsForPlaylist;

  @Override
  public ChaineTVEntity getChannelById(final int id) {
    final String _sql = "SELECT * FROM chaines_tv WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // This throws if called from inside a suspending Room transaction, because this blocking query
    // must not run there.
    __db.assertNotSuspendingTransaction();
    // The false argument means no cancellation signal, so the query runs to completion once
    // started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once, before the row loop. A missing column makes
      // the helper throw rather than return -1 silently, so schema renames must be mirrored here.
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
      final ChaineTVEntity _result;
      // Only the first row is used. The id filter gives at most one row, and no match returns null
      // rather than throwing.
      if (_cursor.moveToFirst()) {
        _result = new ChaineTVEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId, tvArchiveDuration, displayOrder and originalOrder are nullable. SQL NULL is
        // kept as Java null instead of becoming 0, so "unset" stays distinct from order 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null;
        } else {
          _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        // getString returns null for a NULL column, and that null is passed straight into the
        // entity.
        _result.nom = _cursor.getString(_cursorIndexOfNom);
        _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        // The remaining integer columns use getInt directly, so a NULL stored there reads as 0.
        _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _result.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _result.setTvArchiveDuration(_tmpTvArchiveDuration);
        _result.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _result.displayOrder = null;
        } else {
          _result.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _result.originalOrder = null;
        } else {
          _result.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        final int _tmp;
        // SQLite has no boolean type. Any non-zero integer counts as true, so 2 or -1 also read as
        // hidden.
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _result.setHidden(_tmpIsHidden);
        _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _result.setFavorite(_tmpIsFavorite);
        _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement is released. Both happen even when mapping
      // throws, so pooled query objects are not leaked.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChaineTVEntity> searchChannels(final String query) {
    // The query is used verbatim as the LIKE pattern, so the caller must add any % wildcards.
    // Without them it matches only names equal to the text, case-insensitively for ASCII under
    // SQLite's default LIKE. There is no ORDER BY, so row order is whatever SQLite returns.
    final String _sql = "SELECT * FROM chaines_tv WHERE nom LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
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
      // The list is presized to the row count, and an empty result returns an empty list, never
      // null.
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
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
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
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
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
  public List<ChaineTVEntity> searchChannelsByPrefix(final String prefix, final int offset,
      final int limit) {
    // The caller passes only the prefix; the SQL appends '%' itself. A prefix holding % or _ still
    // acts as a wildcard, because no ESCAPE clause is given. Results are newest-first by
    // dateAjout, then paged.
    final String _sql = "SELECT * FROM chaines_tv WHERE nom LIKE ? || '%' ORDER BY dateAjout DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    // The method takes (offset, limit) but the SQL has LIMIT before OFFSET. So slot 2 gets limit
    // and slot 3 gets offset. Swapping these binds would return the wrong page, for example offset
    // 40 and limit 20 would fetch 40 rows starting at row 20.
    _statement.bindString(_argIndex, prefix);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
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
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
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
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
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
  public List<ChaineTVEntity> searchChannelsLimit(final String query, final int offset,
      final int limit) {
    // This works like searchChannels, but paged with LIMIT and OFFSET. With no ORDER BY,
    // consecutive pages are not guaranteed to be stable, and rows may repeat or be skipped between
    // calls.
    final String _sql = "SELECT * FROM chaines_tv WHERE nom LIKE ? LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    // The binding order follows the SQL (LIMIT then OFFSET), not the parameter order (offset,
    // limit).
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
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
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _item.setTvArchiveDuration(_tmpTvArchiveDuration);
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
        final boolean _tmpIsHidden;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _tmpIsHidden = _tmp != 0;
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
        _tmpIsFavorite = _tmp_1 != 0;
        _item.setFavorite(_tmpIsFavorite);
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
  public List<ChaineTVEntity> searchChannelsMinimal(final String query, final int offset,
      final int limit) {
    // The same CURRENT_TIMESTAMP alias applies here: getInt(10) returns only the leading year
    // digits, not a real dateAjout. idGroupe, isFavorite, group_order and tv_archive are the
    // constant 0, so callers never see the stored values from this query. urlStream, groupId,
    // category_id and tvArchiveDuration are not selected and stay at the entity's defaults.
    final String _sql = "SELECT id, userId, playlistId, nom, tvgId, logoUrl, groupe, 0 AS idGroupe, 0 AS isFavorite, 0 AS group_order, CURRENT_TIMESTAMP AS dateAjout, 0 AS tv_archive, customName, isHidden, displayOrder, originalOrder FROM chaines_tv WHERE nom LIKE ? ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    // LIMIT is bound before OFFSET to match the placeholder order. A negative limit means no limit
    // in SQLite.
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // An empty match yields an empty list, never null.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        // Columns are read by their position in the SELECT list
        _item.id = _cursor.getInt(0);
        _item.userId = _cursor.getLong(1);
        _item.playlistId = _cursor.getLong(2);
        _item.nom = _cursor.getString(3);
        _item.tvgId = _cursor.getString(4);
        _item.logoUrl = _cursor.getString(5);
        _item.groupe = _cursor.getString(6);
        _item.setIdGroupe(_cursor.getInt(7));
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(8);
        _tmpIsFavorite = _tmp != 0;
        _item.setFavorite(_tmpIsFavorite);
        _item.setGroupOrder(_cursor.getInt(9));
        _item.setDateAjout(_cursor.getInt(10));
        _item.setTvArchive(_cursor.getInt(11));
        _item.setCustomName(_cursor.getString(12));
        final boolean _tmpIsHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(13);
        _tmpIsHidden = _tmp_1 != 0;
        _item.setHidden(_tmpIsHidden);
        if (_cursor.isNull(14)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(14);
        }
        if (_cursor.isNull(15)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(15);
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
  public List<ChaineTVEntity> searchChannelsMinimal(final long userId, final long playlistId,
      final String query, final int offset, final int limit) {
    // CURRENT_TIMESTAMP yields text such as "2024-01-01 12:00:00", and SQLite's integer conversion
    // of that text keeps only the leading digits. So getInt(10) gives the year, not a stored
    // dateAjout value. Treat dateAjout from this method as meaningless.
    final String _sql = "SELECT id, userId, playlistId, nom, tvgId, logoUrl, groupe, 0 AS idGroupe, 0 AS isFavorite, 0 AS group_order, CURRENT_TIMESTAMP AS dateAjout, 0 AS tv_archive, customName, isHidden, displayOrder, originalOrder FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
    // Five placeholders in SQL order: userId, playlistId, pattern, limit, offset.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, query);
    _argIndex = 4;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        // Columns are read by their position in the SELECT list
        _item.id = _cursor.getInt(0);
        _item.userId = _cursor.getLong(1);
        _item.playlistId = _cursor.getLong(2);
        _item.nom = _cursor.getString(3);
        _item.tvgId = _cursor.getString(4);
        _item.logoUrl = _cursor.getString(5);
        _item.groupe = _cursor.getString(6);
        _item.setIdGroupe(_cursor.getInt(7));
        final boolean _tmpIsFavorite;
        final int _tmp;
        _tmp = _cursor.getInt(8);
        _tmpIsFavorite = _tmp != 0;
        _item.setFavorite(_tmpIsFavorite);
        _item.setGroupOrder(_cursor.getInt(9));
        _item.setDateAjout(_cursor.getInt(10));
        _item.setTvArchive(_cursor.getInt(11));
        _item.setCustomName(_cursor.getString(12));
        final boolean _tmpIsHidden;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(13);
        _tmpIsHidden = _tmp_1 != 0;
        _item.setHidden(_tmpIsHidden);
        if (_cursor.isNull(14)) {
          _item.displayOrder = null;
        } else {
          _item.displayOrder = _cursor.getInt(14);
        }
        if (_cursor.isNull(15)) {
          _item.originalOrder = null;
        } else {
          _item.originalOrder = _cursor.getInt(15);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

}
