package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.work.k0_2;

import dbutil.DbQueries;

import java.util.ArrayList;
import java.util.List;

/**
 * Query implementation for the chaines_tv table. Every query is scoped by userId and playlistId,
 * and each row is mapped to a ChaineTVEntity in the same way.
 */
public final class ChaineTVDao_Impl implements ChaineTVDao {
  private final RoomDatabase __db;

  /**
   * Looks up a single channel scoped to both the user and the playlist. The same id under another
   * user or playlist does not match. Hidden channels are returned too, since there is no isHidden
   * filter here.
   */
  @Override
  public ChaineTVEntity getChannelById(final long userId, final long playlistId, final int id) {
    // All three keys are bound, so a row matches only when id, userId and playlistId all agree.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    // SQLite bind indexes are 1-based and follow the order of the '?' placeholders in _sql.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, id);
    // Called before the query runs, so a call made from inside a suspending transaction fails
    // before any cursor is opened.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueries.query(__db, _statement, false);
    try {
      // Column positions are resolved once, before any row is read, and reused for every row. This
      // keeps the mapping independent of the column order that SELECT * produces.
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
      // Only the first row is mapped. If nothing matches, the method returns null rather than
      // throwing.
      if (_cursor.moveToFirst()) {
        _result = new ChaineTVEntity();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId, tvArchiveDuration, displayOrder and originalOrder are nullable. They are
        // checked with isNull so that a SQL NULL stays null instead of being read as a number.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _result.groupId = null;
        } else {
          _result.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.nom = _cursor.getString(_cursorIndexOfNom);
        _result.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _result.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _result.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _result.setTvArchiveDuration(null);
        } else {
          _result.setTvArchiveDuration(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
        }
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
        // isHidden is read as an integer, and any non-zero value counts as hidden.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
        _result.setHidden(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdGroupe);
        _result.setIdGroupe(_tmp_1);
        _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        // isFavorite follows the same rule as isHidden: 0 is false and every other value is true.
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _result.setFavorite(_tmpIsFavorite);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _result.setGroupOrder(_tmpGroupOrder);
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
  public List<ChaineTVEntity> searchChannels(final long userId, final long playlistId, final String nom) {
    // nom is the complete LIKE pattern, so the caller decides where wildcards go. Hidden channels
    // are excluded, and rows come back sorted by nom.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, nom);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueries.query(__db, _statement, false);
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
      // The list is sized from the cursor's row count, so an empty result yields an empty list,
      // never null.
      final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
      // Each row produces a new entity. The mapping below must stay in step with the column
      // lookups above; a column read by a stale index would fill the wrong field.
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmp_1);
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _item.setFavorite(_tmp_2);
        final int _tmpGroupOrder;
        _tmpGroupOrder = _cursor.getInt(_cursorIndexOfGroupOrder);
        _item.setGroupOrder(_tmpGroupOrder);
        // Rows are appended in cursor order, so the list keeps the ORDER BY nom ASC from the
        // query.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Prefix search over visible channels of one user and playlist, sorted by nom and paged with
   * LIMIT and OFFSET. Only the matching page is loaded into memory.
   */
  @Override
  public List<ChaineTVEntity> searchChannelsByPrefix(final long userId, final long playlistId,
      final String nom, final int rawOffset, final int rawLimit) {
    // The pattern is the bound nom with '%' appended, because || binds tighter than LIKE. For
    // example, "Fra" becomes "Fra%" and matches "France 2" but not "La France". Any '%' or '_'
    // already in nom still acts as a wildcard.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? || '%' AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, nom);
    // The method takes rawOffset before rawLimit, but the SQL puts LIMIT before OFFSET.
    // Placeholder 4 must therefore get rawLimit and placeholder 5 rawOffset. Swapping these two
    // binds would silently turn a page size into a skip count.
    _argIndex = 4;
    _statement.bindLong(_argIndex, rawLimit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, rawOffset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueries.query(__db, _statement, false);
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
      // Holds at most rawLimit entries when rawLimit is not negative.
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmp_1);
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _item.setFavorite(_tmp_2);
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

  /**
   * This method takes (rawLimit, rawOffset), the reverse of searchChannelsByPrefix's (rawOffset,
   * rawLimit). Callers switching between the two must reorder their arguments.
   */
  @Override
  public List<ChaineTVEntity> searchChannelsLimit(final long userId, final long playlistId,
      final String nom, final int rawLimit, final int rawOffset) {
    // Unlike the prefix search, nom is used as the whole LIKE pattern. Without a wildcard supplied
    // by the caller, it matches only names equal to nom.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, nom);
    // Placeholders are bound in the order they appear in the SQL, so LIMIT gets index 4 and OFFSET
    // gets index 5. In SQLite a negative LIMIT means no upper bound.
    _argIndex = 4;
    _statement.bindLong(_argIndex, rawLimit);
    _argIndex = 5;
    _statement.bindLong(_argIndex, rawOffset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DbQueries.query(__db, _statement, false);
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
      // Holds at most rawLimit entries when rawLimit is not negative. Given a fixed set of rows,
      // the ORDER BY keeps pages stable from one call to the next.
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
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIdGroupe);
        _item.setIdGroupe(_tmp_1);
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _item.setFavorite(_tmp_2);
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
}
