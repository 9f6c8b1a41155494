package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import dbutil.QueryRunner;

import java.util.ArrayList;
import java.util.List;

// Room DAO implementation for the chaines_tv table.
@SuppressWarnings("unchecked")
public final class ChaineTVDao_Impl implements ChaineTVDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<ChaineTVEntity> __insertionAdapterOfChaineTVEntity;
  private final EntityInsertionAdapter<ChaineTVEntity> __insertionAdapterOfChaineTVEntity_1;
  private final SharedSQLiteStatement __preparedStmtOfRenameGroup;
  private final SharedSQLiteStatement __preparedStmtOfResetDisplayOrderToOriginal;

  @Override
  public List<ChaineTVEntity> getChannelsForTvgId(final long playlistId, final String tvgId,
      final int limit) {
    final String _sql = "SELECT * FROM chaines_tv WHERE playlistId = ? AND tvgId = ? LIMIT ?";
    // Placeholders are bound by 1-based position, so the bind order below must match the order of
    // the question marks in the SQL: playlistId, tvgId, then the row limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _statement.bindString(_argIndex, tvgId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once per query rather than assumed by position, so a
      // SELECT * stays readable if the table's column order changes.
      final int _cursorIndexOfId = androidx.work.k0_2.G("id", _cursor);
      final int _cursorIndexOfUserId = androidx.work.k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = androidx.work.k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = androidx.work.k0_2.G("groupId", _cursor);
      final int _cursorIndexOfNom = androidx.work.k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = androidx.work.k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = androidx.work.k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfTvgId = androidx.work.k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfDateAjout = androidx.work.k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfTvArchive = androidx.work.k0_2.G("tv_archive", _cursor);
      final int _cursorIndexOfTvArchiveDuration = androidx.work.k0_2.G("tvArchiveDuration", _cursor);
      final int _cursorIndexOfCategoryId = androidx.work.k0_2.G("category_id", _cursor);
      final int _cursorIndexOfDisplayOrder = androidx.work.k0_2.G("displayOrder", _cursor);
      final int _cursorIndexOfOriginalOrder = androidx.work.k0_2.G("originalOrder", _cursor);
      final int _cursorIndexOfCustomName = androidx.work.k0_2.G("customName", _cursor);
      final int _cursorIndexOfIsHidden = androidx.work.k0_2.G("isHidden", _cursor);
      final int _cursorIndexOfIdGroupe = androidx.work.k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfGroupe = androidx.work.k0_2.G("groupe", _cursor);
      final int _cursorIndexOfIsFavorite = androidx.work.k0_2.G("isFavorite", _cursor);
      final int _cursorIndexOfGroupOrder = androidx.work.k0_2.G("group_order", _cursor);
      // The list is presized from the cursor's row count, so an empty match returns an empty list,
      // never null.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChaineTVEntity _item;
        _item = new ChaineTVEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.userId = _cursor.getLong(_cursorIndexOfUserId);
        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId is read as a nullable Long; calling getLong on a NULL column would yield 0 and
        // make "no group" look like group 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.groupId = null;
        } else {
          _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _item.nom = _cursor.getString(_cursorIndexOfNom);
        _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        // dateAjout is read with getInt, so values outside the 32-bit range would not survive this
        // read unchanged.
        _item.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _item.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        // A NULL archive duration stays null on the entity instead of becoming 0, so callers can
        // tell "unknown" from a zero duration.
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _item.setTvArchiveDuration(null);
        } else {
          _item.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
        _item.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        // displayOrder and originalOrder keep NULL as null; resetDisplayOrderToOriginal and
        // getMaxDisplayOrderForGroup both depend on these two columns.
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
        // SQLite has no boolean type; isHidden is stored as an integer and any nonzero value reads
        // as true.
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
  public List<ChaineTVEntity> getChannelsInRange(final int minId, final int maxId) {
    // BETWEEN includes both ends: minId 10 and maxId 12 return ids 10, 11 and 12. With minId
    // greater than maxId the result is an empty list.
    final String _sql = "SELECT * FROM chaines_tv WHERE id BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(2, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, minId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, maxId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.work.k0_2.G("id", _cursor);
      final int _cursorIndexOfUserId = androidx.work.k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = androidx.work.k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = androidx.work.k0_2.G("groupId", _cursor);
      final int _cursorIndexOfNom = androidx.work.k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = androidx.work.k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = androidx.work.k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfTvgId = androidx.work.k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfDateAjout = androidx.work.k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfTvArchive = androidx.work.k0_2.G("tv_archive", _cursor);
      final int _cursorIndexOfTvArchiveDuration = androidx.work.k0_2.G("tvArchiveDuration", _cursor);
      final int _cursorIndexOfCategoryId = androidx.work.k0_2.G("category_id", _cursor);
      final int _cursorIndexOfDisplayOrder = androidx.work.k0_2.G("displayOrder", _cursor);
      final int _cursorIndexOfOriginalOrder = androidx.work.k0_2.G("originalOrder", _cursor);
      final int _cursorIndexOfCustomName = androidx.work.k0_2.G("customName", _cursor);
      final int _cursorIndexOfIsHidden = androidx.work.k0_2.G("isHidden", _cursor);
      final int _cursorIndexOfIdGroupe = androidx.work.k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfGroupe = androidx.work.k0_2.G("groupe", _cursor);
      final int _cursorIndexOfIsFavorite = androidx.work.k0_2.G("isFavorite", _cursor);
      final int _cursorIndexOfGroupOrder = androidx.work.k0_2.G("group_order", _cursor);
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
  public int getCount() {
    // COUNT(*) always returns exactly one row; the fallback to 0 only covers a cursor that
    // unexpectedly has no row.
    final String _sql = "SELECT COUNT(*) FROM chaines_tv";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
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
  public List<String> getDistinctGroups() {
    // One row per distinct group name, ordered by group_order. The order among groups that share a
    // group_order value is not fixed by this query.
    final String _sql = "SELECT DISTINCT groupe FROM chaines_tv ORDER BY group_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChaineTVEntity> getFirstGroupChannels() {
    // The subquery takes the group of the row with the lowest ROWID, which is usually the earliest
    // inserted row. On an empty table the subquery is NULL, and "groupe = NULL" matches nothing,
    // so the result is an empty list.
    final String _sql = "SELECT * FROM chaines_tv WHERE groupe = (SELECT groupe FROM chaines_tv ORDER BY ROWID LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = androidx.work.k0_2.G("id", _cursor);
      final int _cursorIndexOfUserId = androidx.work.k0_2.G("userId", _cursor);
      final int _cursorIndexOfPlaylistId = androidx.work.k0_2.G("playlistId", _cursor);
      final int _cursorIndexOfGroupId = androidx.work.k0_2.G("groupId", _cursor);
      final int _cursorIndexOfNom = androidx.work.k0_2.G("nom", _cursor);
      final int _cursorIndexOfUrlStream = androidx.work.k0_2.G("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = androidx.work.k0_2.G("logoUrl", _cursor);
      final int _cursorIndexOfTvgId = androidx.work.k0_2.G("tvgId", _cursor);
      final int _cursorIndexOfDateAjout = androidx.work.k0_2.G("dateAjout", _cursor);
      final int _cursorIndexOfTvArchive = androidx.work.k0_2.G("tv_archive", _cursor);
      final int _cursorIndexOfTvArchiveDuration = androidx.work.k0_2.G("tvArchiveDuration", _cursor);
      final int _cursorIndexOfCategoryId = androidx.work.k0_2.G("category_id", _cursor);
      final int _cursorIndexOfDisplayOrder = androidx.work.k0_2.G("displayOrder", _cursor);
      final int _cursorIndexOfOriginalOrder = androidx.work.k0_2.G("originalOrder", _cursor);
      final int _cursorIndexOfCustomName = androidx.work.k0_2.G("customName", _cursor);
      final int _cursorIndexOfIsHidden = androidx.work.k0_2.G("isHidden", _cursor);
      final int _cursorIndexOfIdGroupe = androidx.work.k0_2.G("idGroupe", _cursor);
      final int _cursorIndexOfGroupe = androidx.work.k0_2.G("groupe", _cursor);
      final int _cursorIndexOfIsFavorite = androidx.work.k0_2.G("isFavorite", _cursor);
      final int _cursorIndexOfGroupOrder = androidx.work.k0_2.G("group_order", _cursor);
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
  public String getGroupNameById(final int groupId) {
    // The lookup compares the argument with the channel's id column, not a group column, so it
    // returns the group name of the channel with that id. It returns null when no row has that id.
    final String _sql = "SELECT groupe FROM chaines_tv WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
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
  public List<GroupOrder> getGroupOrders() {
    // group_order is renamed to groupOrder to match the GroupOrder field. With GROUP BY, SQLite
    // takes group_order from an arbitrary row of each group, so the rows of one group are expected
    // to share the same value.
    final String _sql = "SELECT groupe, group_order as groupOrder FROM chaines_tv GROUP BY groupe ORDER BY group_order ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final List<GroupOrder> _result = new ArrayList<GroupOrder>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupOrder _item;
        _item = new GroupOrder();
        _item.groupe = _cursor.getString(0);
        _item.groupOrder = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FilmDao.GroupCount> getGroupsWithCount() {
    // This DAO fills the row type declared in FilmDao, so any change to that type affects both
    // DAOs.
    final String _sql = "SELECT groupe, COUNT(*) as count FROM chaines_tv GROUP BY groupe";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(0, _sql);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final List<FilmDao.GroupCount> _result = new ArrayList<FilmDao.GroupCount>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmDao.GroupCount _item;
        _item = new FilmDao.GroupCount();
        _item.groupe = _cursor.getString(0);
        _item.count = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupCountTuple> getLiveGroupCountsForPlaylist(final long playlistId) {
    // The hidden and playlist filters sit in the ON clause, not in WHERE, so the LEFT JOIN still
    // keeps groups that have no visible channels. Those groups come back with channelCount 0,
    // because COUNT(c.id) skips the NULL rows the join creates.
    final String _sql = "SELECT g.id as groupId, COUNT(c.id) as channelCount "
            + "FROM groups g "
            + "LEFT JOIN chaines_tv c ON g.id = c.groupId AND c.playlistId = g.playlistId AND c.isHidden = 0 "
            + "WHERE g.playlistId = ? AND g.type = 'LIVE' "
            + "GROUP BY g.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final List<GroupCountTuple> _result = new ArrayList<GroupCountTuple>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupCountTuple _item;
        _item = new GroupCountTuple();
        _item.groupId = _cursor.getLong(0);
        _item.channelCount = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMaxDisplayOrderForGroup(final long userId, final long playlistId,
      final long groupId) {
    // IFNULL maps "no channels in this group" to -1, so a caller that adds 1 for the next position
    // starts at 0. For example, existing orders 0 to 4 give 4, and the next slot is 5.
    final String _sql = "SELECT IFNULL(MAX(displayOrder), -1) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // This 0 fallback is not reachable for an aggregate query, which always returns a row; the
        // real empty-group value is the -1 produced by the SQL.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getMaxIdGroupeByGroup(final String groupe) {
    // MAX over no matching rows is NULL, and getInt on NULL reads as 0, so an unknown group name
    // returns 0, the same as a group whose highest idGroupe is 0.
    final String _sql = "SELECT MAX(idGroupe) FROM chaines_tv WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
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
  public int getSearchResultsCount(final String query) {
    // The argument is passed unchanged as the LIKE pattern, so the caller supplies any % or _
    // wildcards. Without them this counts only names that match exactly, ignoring ASCII letter
    // case.
    final String _sql = "SELECT COUNT(*) FROM chaines_tv WHERE nom LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, query);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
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
  public void insert(final ChaineTVEntity chaine) {
    // Room rejects blocking calls from inside a transaction that a suspending function started,
    // hence this check before opening one here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A single insert uses the second insertion adapter and insertAll uses the first. The two
      // adapters are separate and may apply different conflict rules, so they should not be
      // swapped.
      __insertionAdapterOfChaineTVEntity_1.insert(chaine);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<ChaineTVEntity> chaines) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction: if any row fails, none of the list is
    // committed, and it is faster than one commit per row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfChaineTVEntity.insert(chaines);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public boolean isFavorite(final int channelId) {
    final String _sql = "SELECT isFavorite FROM chaines_tv WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, channelId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = QueryRunner.query(__db, _statement, false);
    try {
      final boolean _result;
      // A missing channel id reads as "not favorite" rather than raising an error.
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
  public int removeDeletedChannelsForPlaylist(final long userId, final long playlistId,
      final List<Integer> idsToKeep) {
    // The interface's default implementation runs inside one transaction, so the steps it performs
    // commit together or roll back together. Unlike the other writes, it makes no
    // suspending-transaction check first.
    __db.beginTransaction();
    try {
      final int _result = ChaineTVDao.super.removeDeletedChannelsForPlaylist(userId, playlistId, idsToKeep);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void renameGroup(final String oldName, final String newName) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired for reuse across calls and must be handed back in the outer
    // finally block, even if the bind or the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRenameGroup.acquire();
    int _argIndex = 1;
    // Parameters are bound in SQL order: new name first, then old name. Swapping the two arguments
    // would rename the groups the other way round.
    _stmt.bindString(_argIndex, newName);
    _argIndex = 2;
    _stmt.bindString(_argIndex, oldName);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRenameGroup.release(_stmt);
    }
  }

  @Override
  public void resetDisplayOrderToOriginal(final long userId, final long playlistId,
      final long groupId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetDisplayOrderToOriginal.acquire();
    int _argIndex = 1;
    // The bind order userId, playlistId, groupId must follow the placeholder order of the prepared
    // reset statement.
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, groupId);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfResetDisplayOrderToOriginal.release(_stmt);
    }
  }

}
