package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.work.k0_2;

import com.bumptech.glide.d_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChaineTVDao_Impl implements ChaineTVDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChaineTVEntity> __insertionAdapterOfChaineTVEntity;

  private final EntityInsertionAdapter<ChaineTVEntity> __insertionAdapterOfChaineTVEntity_1;

  private final EntityDeletionOrUpdateAdapter<ChaineTVEntity> __deletionAdapterOfChaineTVEntity;

  private final EntityDeletionOrUpdateAdapter<ChaineTVEntity> __updateAdapterOfChaineTVEntity;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupOrder;

  private final SharedSQLiteStatement __preparedStmtOfRenameGroup;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelCustomName;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelHiddenState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupHiddenState;

  private final SharedSQLiteStatement __preparedStmtOfUpdateChannelDisplayOrder;

  private final SharedSQLiteStatement __preparedStmtOfClearCustomNamesForGroup;

  private final SharedSQLiteStatement __preparedStmtOfResetDisplayOrderToOriginal;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllChannelsForPlaylist;

  public ChaineTVDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Used for inserts that replace on conflict. A row with the same key is deleted and
    // reinserted, so any of its columns not set on the entity are overwritten too.
    this.__insertionAdapterOfChaineTVEntity = new EntityInsertionAdapter<ChaineTVEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ChaineTVEntity entity) {
        // The bind indices 1..20 must follow the column list in createQuery exactly. Adding or
        // reordering a column means changing both places together.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
        if (entity.groupId == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.groupId);
        }
        statement.bindString(5, entity.nom);
        statement.bindString(6, entity.urlStream);
        statement.bindString(7, entity.logoUrl);
        statement.bindString(8, entity.tvgId);
        statement.bindLong(9, entity.getDateAjout());
        statement.bindLong(10, entity.getTvArchive());
        if (entity.getTvArchiveDuration() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTvArchiveDuration());
        }
        statement.bindString(12, entity.getCategoryId());
        if (entity.displayOrder == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.displayOrder);
        }
        if (entity.originalOrder == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.originalOrder);
        }
        statement.bindString(15, entity.getCustomName());
        // Booleans are stored as 0 or 1; the read path treats any non-zero value as true.
        final int _tmp = entity.isHidden() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getIdGroupe());
        statement.bindString(18, entity.groupe);
        final int _tmp_1 = entity.isFavorite() ? 1 : 0;
        statement.bindLong(19, _tmp_1);
        statement.bindLong(20, entity.getGroupOrder());
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `chaines_tv` (`id`,`userId`,`playlistId`,`groupId`,`nom`,`urlStream`,`logoUrl`,`tvgId`,`dateAjout`,`tv_archive`,`tvArchiveDuration`,`category_id`,`displayOrder`,`originalOrder`,`customName`,`isHidden`,`idGroupe`,`groupe`,`isFavorite`,`group_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    // Same bindings as the adapter above, but a key conflict aborts the statement and throws
    // instead of replacing the existing row.
    this.__insertionAdapterOfChaineTVEntity_1 = new EntityInsertionAdapter<ChaineTVEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ChaineTVEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
        if (entity.groupId == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.groupId);
        }
        statement.bindString(5, entity.nom);
        statement.bindString(6, entity.urlStream);
        statement.bindString(7, entity.logoUrl);
        statement.bindString(8, entity.tvgId);
        statement.bindLong(9, entity.getDateAjout());
        statement.bindLong(10, entity.getTvArchive());
        if (entity.getTvArchiveDuration() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTvArchiveDuration());
        }
        statement.bindString(12, entity.getCategoryId());
        if (entity.displayOrder == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.displayOrder);
        }
        if (entity.originalOrder == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.originalOrder);
        }
        statement.bindString(15, entity.getCustomName());
        final int _tmp = entity.isHidden() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getIdGroupe());
        statement.bindString(18, entity.groupe);
        final int _tmp_1 = entity.isFavorite() ? 1 : 0;
        statement.bindLong(19, _tmp_1);
        statement.bindLong(20, entity.getGroupOrder());
      }

      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `chaines_tv` (`id`,`userId`,`playlistId`,`groupId`,`nom`,`urlStream`,`logoUrl`,`tvgId`,`dateAjout`,`tv_archive`,`tvArchiveDuration`,`category_id`,`displayOrder`,`originalOrder`,`customName`,`isHidden`,`idGroupe`,`groupe`,`isFavorite`,`group_order`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfChaineTVEntity = new EntityDeletionOrUpdateAdapter<ChaineTVEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ChaineTVEntity entity) {
        // Deletes by the three-column key id, userId and playlistId, so an entity with a matching
        // id but a different user or playlist removes nothing.
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `chaines_tv` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
      }
    };
    this.__updateAdapterOfChaineTVEntity = new EntityDeletionOrUpdateAdapter<ChaineTVEntity>(__db) {
      @Override
      public void bind(final SupportSQLiteStatement statement, final ChaineTVEntity entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.playlistId);
        if (entity.groupId == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, entity.groupId);
        }
        statement.bindString(5, entity.nom);
        statement.bindString(6, entity.urlStream);
        statement.bindString(7, entity.logoUrl);
        statement.bindString(8, entity.tvgId);
        statement.bindLong(9, entity.getDateAjout());
        statement.bindLong(10, entity.getTvArchive());
        if (entity.getTvArchiveDuration() == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, entity.getTvArchiveDuration());
        }
        statement.bindString(12, entity.getCategoryId());
        if (entity.displayOrder == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, entity.displayOrder);
        }
        if (entity.originalOrder == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, entity.originalOrder);
        }
        statement.bindString(15, entity.getCustomName());
        final int _tmp = entity.isHidden() ? 1 : 0;
        statement.bindLong(16, _tmp);
        statement.bindLong(17, entity.getIdGroupe());
        statement.bindString(18, entity.groupe);
        final int _tmp_1 = entity.isFavorite() ? 1 : 0;
        statement.bindLong(19, _tmp_1);
        statement.bindLong(20, entity.getGroupOrder());
        // Indices 21 to 23 bind the WHERE key from the same entity, so the key columns are
        // rewritten to their own values and the row's identity cannot change through this adapter.
        statement.bindLong(21, entity.id);
        statement.bindLong(22, entity.userId);
        statement.bindLong(23, entity.playlistId);
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `chaines_tv` SET `id` = ?,`userId` = ?,`playlistId` = ?,`groupId` = ?,`nom` = ?,`urlStream` = ?,`logoUrl` = ?,`tvgId` = ?,`dateAjout` = ?,`tv_archive` = ?,`tvArchiveDuration` = ?,`category_id` = ?,`displayOrder` = ?,`originalOrder` = ?,`customName` = ?,`isHidden` = ?,`idGroupe` = ?,`groupe` = ?,`isFavorite` = ?,`group_order` = ? WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?";
      }
    };
    this.__preparedStmtOfUpdateGroupOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on groupe only, with no userId or playlistId filter, so every user's and
        // playlist's rows with this group name are updated.
        return "UPDATE chaines_tv SET group_order = ? WHERE groupe = ?";
      }
    };
    this.__preparedStmtOfRenameGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Renames across all users and playlists. If the new name already exists, the two groups
        // merge under one name and can no longer be told apart by groupe.
        return "UPDATE chaines_tv SET groupe = ? WHERE groupe = ?";
      }
    };
    this.__preparedStmtOfUpdateChannelCustomName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chaines_tv SET customName = ? WHERE userId = ? AND playlistId = ? AND id = ?";
      }
    };
    this.__preparedStmtOfUpdateChannelHiddenState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND id = ?";
      }
    };
    this.__preparedStmtOfUpdateGroupHiddenState = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on the numeric groupId, unlike updateGroupOrder and renameGroup, which match on
        // the groupe text column. Rows sharing a groupe name but differing in groupId are treated
        // separately here.
        return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND groupId = ?";
      }
    };
    this.__preparedStmtOfUpdateChannelDisplayOrder = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE chaines_tv SET displayOrder = ? WHERE userId = ? AND playlistId = ? AND id = ?";
      }
    };
    this.__preparedStmtOfClearCustomNamesForGroup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Clears names for every channel in the group whose groupId equals the argument. Rows with
        // a NULL groupId are never matched by "groupId = ?", so this cannot reach them.
        return "UPDATE chaines_tv SET customName = NULL WHERE userId = ? AND playlistId = ? AND groupId = ?";
      }
    };
    this.__preparedStmtOfResetDisplayOrderToOriginal = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Copies originalOrder back into displayOrder for every row in the group. Rows whose
        // originalOrder is NULL end up with a NULL displayOrder.
        return "UPDATE chaines_tv SET displayOrder = originalOrder WHERE userId = ? AND playlistId = ? AND groupId = ?";
      }
    };
    this.__preparedStmtOfDeleteAllChannelsForPlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every channel of one playlist for one user. Rows of other playlists or users are
        // left untouched.
        return "DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ?";
      }
    };
  }

  // This DAO registers no type converters; all columns map to primitives, boxed numbers or
  // strings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void clearCustomNamesForGroup(final long userId, final long playlistId,
      final long groupId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls and must be released in the finally block.
    // Otherwise later callers get a fresh statement instead of the cached one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearCustomNamesForGroup.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, groupId);
    // The transaction wraps a single statement, which keeps the write atomic and lets Room's
    // invalidation tracking see the change.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClearCustomNamesForGroup.release(_stmt);
    }
  }

  @Override
  public void delete(final ChaineTVEntity channel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChaineTVEntity.handle(channel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllChannelsForPlaylist(final long userId, final long playlistId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllChannelsForPlaylist.acquire();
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
      __preparedStmtOfDeleteAllChannelsForPlaylist.release(_stmt);
    }
  }

  @Override
  public void deleteByIdsForPlaylist(final long userId, final long playlistId,
      final List<Integer> ids) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM chaines_tv WHERE userId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND playlistId = ");
    _stringBuilder.append("?");
    _stringBuilder.append(" AND id IN (");
    // A null list still gets one placeholder, bound to NULL below, so the SQL reads "id IN (?)"
    // rather than the invalid "id IN ()". Since "id IN (NULL)" matches nothing, a null list
    // deletes no rows. An empty list yields zero placeholders, so the statement text must tolerate
    // an empty IN list.
    final int _inputSize = ids == null ? 1 : ids.size();
    // one bind placeholder per id
    d_2.c(_inputSize, _stringBuilder);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call instead of from a shared statement, because the placeholder
    // count changes with the list size. With three ids the SQL has five placeholders: userId,
    // playlistId and three ids.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    // Ids start at index 3 because indices 1 and 2 are taken by userId and playlistId. Reordering
    // the WHERE clause would shift every id binding.
    _argIndex = 3;
    if (ids == null) {
      _stmt.bindNull(_argIndex);
    } else {
      for (Integer _item : ids) {
        // A null element binds NULL, which never equals any id, so that entry matches no row and
        // the other ids still delete.
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ChaineTVEntity> getAll() {
    final String _sql = "SELECT * FROM chaines_tv";
    // The first argument is the number of bind arguments; this query has none.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // column indices, resolved by column name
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
      // The list is presized to the row count; an empty table returns an empty list, never null.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        // id is read as an int although it is bound as a long on write, so stored ids beyond the
        // int range would be truncated on read.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // Nullable columns are checked with isNull first, because getLong and getInt on a NULL
        // column return 0, and 0 would be indistinguishable from a real value.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        // dateAjout is written with bindLong but read back with getInt, so values above the int
        // range do not round-trip.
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
  public List<ChaineTVEntity> getAllByGroup(final String groupe) {
    // An exact, case-sensitive text match on groupe across all users and playlists.
    final String _sql = "SELECT * FROM chaines_tv WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // column indices, resolved by column name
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

}
