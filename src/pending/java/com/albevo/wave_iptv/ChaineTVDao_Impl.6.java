package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the channel DAO implementation. This section runs the read queries that
 * fetch channels, their counts and their ordering ids from the chaines_tv table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChaineTVDao_Impl implements ChaineTVDao {
  private final RoomDatabase __db;

  // Looks up a channel by tvgId across all users and playlists. When several rows share the id,
  // LIMIT 1 with no ORDER BY leaves the choice of row to SQLite, so callers must not rely on which
  // one they get.
  @Override
  public ChaineTVEntity getChaineByTvgIdGlobal(String tvgId) {
    final String _sql = "SELECT * FROM chaines_tv WHERE tvgId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, tvgId);
    // Room rejects a blocking query issued from inside a coroutine transaction, so this check
    // fails fast rather than risking a deadlock.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Columns are resolved by name once, before the row is read. A schema that lacks any of
      // these columns throws here instead of reading a wrong index.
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
      final ChaineTVEntity _result;
      if (_cursor.moveToFirst()) {
        final ChaineTVEntity _tmpResult = new ChaineTVEntity();
        _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
        _tmpResult.userId = _cursor.getLong(_cursorIndexOfUserId);
        _tmpResult.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        // groupId, tvArchiveDuration, displayOrder and originalOrder are nullable. The isNull
        // checks keep a NULL as null instead of letting getLong or getInt turn it into 0.
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpResult.groupId = null;
        } else {
          _tmpResult.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _tmpResult.nom = _cursor.getString(_cursorIndexOfNom);
        _tmpResult.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _tmpResult.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _tmpResult.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _tmpResult.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _tmpResult.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _tmpResult.setTvArchiveDuration(_tmpTvArchiveDuration);
        _tmpResult.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpResult.displayOrder = null;
        } else {
          _tmpResult.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _tmpResult.originalOrder = null;
        } else {
          _tmpResult.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _tmpResult.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        // Boolean columns are stored as integers, and any non-zero value reads as true.
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _tmpResult.setHidden(_tmpIsHidden);
        // idGroupe and group_order are read with getInt without a null check, so a NULL in either
        // column becomes 0.
        _tmpResult.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _tmpResult.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _tmpResult.setFavorite(_tmpIsFavorite);
        _tmpResult.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result = _tmpResult;
      } else {
        // An empty result gives null rather than throwing, so callers must handle a missing
        // channel.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every channel whose groupe text matches exactly, ordered by id, including hidden
  // channels and across all users and playlists. An empty list means no match.
  @Override
  public List<ChaineTVEntity> getChaineTVByGroup(String groupe) {
    final String _sql = "SELECT * FROM chaines_tv WHERE groupe = ? ORDER BY id ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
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
      // getCount sizes the list up front to the row count, so it never has to grow while rows are
      // added.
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
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _item.setHidden(_tmpIsHidden);
        _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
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

  // Fetches a single channel only when its id belongs to the given user and playlist. This keeps
  // one user's id from resolving to another playlist's row. Returns null when nothing matches.
  @Override
  public ChaineTVEntity getChannelByIdAndPlaylist(int id, long userId, long playlistId) {
    final String _sql = "SELECT * FROM chaines_tv WHERE id = ? AND userId = ? AND playlistId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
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
      final ChaineTVEntity _result;
      if (_cursor.moveToFirst()) {
        final ChaineTVEntity _tmpResult = new ChaineTVEntity();
        _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
        _tmpResult.userId = _cursor.getLong(_cursorIndexOfUserId);
        _tmpResult.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpResult.groupId = null;
        } else {
          _tmpResult.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _tmpResult.nom = _cursor.getString(_cursorIndexOfNom);
        _tmpResult.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _tmpResult.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _tmpResult.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _tmpResult.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _tmpResult.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _tmpResult.setTvArchiveDuration(_tmpTvArchiveDuration);
        _tmpResult.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpResult.displayOrder = null;
        } else {
          _tmpResult.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _tmpResult.originalOrder = null;
        } else {
          _tmpResult.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _tmpResult.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _tmpResult.setHidden(_tmpIsHidden);
        _tmpResult.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _tmpResult.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _tmpResult.setFavorite(_tmpIsFavorite);
        _tmpResult.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result = _tmpResult;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Name lookup ignores letter case on both sides through LOWER, and skips hidden channels. A
  // hidden channel with the searched name yields null even when it exists in the playlist.
  @Override
  public ChaineTVEntity getChannelByName(long userId, long playlistId, String nom) {
    // SQLite's LOWER only folds ASCII letters by default, so names that differ only in the case of
    // accented letters do not match here.
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND LOWER(nom) = LOWER(?) AND isHidden = 0 LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, nom);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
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
      final ChaineTVEntity _result;
      if (_cursor.moveToFirst()) {
        final ChaineTVEntity _tmpResult = new ChaineTVEntity();
        _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
        _tmpResult.userId = _cursor.getLong(_cursorIndexOfUserId);
        _tmpResult.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpResult.groupId = null;
        } else {
          _tmpResult.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _tmpResult.nom = _cursor.getString(_cursorIndexOfNom);
        _tmpResult.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _tmpResult.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _tmpResult.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _tmpResult.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _tmpResult.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _tmpResult.setTvArchiveDuration(_tmpTvArchiveDuration);
        _tmpResult.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpResult.displayOrder = null;
        } else {
          _tmpResult.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _tmpResult.originalOrder = null;
        } else {
          _tmpResult.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _tmpResult.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _tmpResult.setHidden(_tmpIsHidden);
        _tmpResult.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _tmpResult.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _tmpResult.setFavorite(_tmpIsFavorite);
        _tmpResult.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result = _tmpResult;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // The stream URL lookup is an exact, case-sensitive match within one user's playlist, and it
  // includes hidden channels. Returns null when no row matches.
  @Override
  public ChaineTVEntity getChannelByStreamUrl(long userId, long playlistId, String urlStream) {
    final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND urlStream = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, urlStream);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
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
      final ChaineTVEntity _result;
      if (_cursor.moveToFirst()) {
        final ChaineTVEntity _tmpResult = new ChaineTVEntity();
        _tmpResult.id = _cursor.getInt(_cursorIndexOfId);
        _tmpResult.userId = _cursor.getLong(_cursorIndexOfUserId);
        _tmpResult.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpResult.groupId = null;
        } else {
          _tmpResult.groupId = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _tmpResult.nom = _cursor.getString(_cursorIndexOfNom);
        _tmpResult.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
        _tmpResult.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
        _tmpResult.tvgId = _cursor.getString(_cursorIndexOfTvgId);
        _tmpResult.setDateAjout(_cursor.getInt(_cursorIndexOfDateAjout));
        _tmpResult.setTvArchive(_cursor.getInt(_cursorIndexOfTvArchive));
        final Integer _tmpTvArchiveDuration;
        if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
          _tmpTvArchiveDuration = null;
        } else {
          _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
        }
        _tmpResult.setTvArchiveDuration(_tmpTvArchiveDuration);
        _tmpResult.setCategoryId(_cursor.getString(_cursorIndexOfCategoryId));
        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
          _tmpResult.displayOrder = null;
        } else {
          _tmpResult.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
        }
        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
          _tmpResult.originalOrder = null;
        } else {
          _tmpResult.originalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
        }
        _tmpResult.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
        final boolean _tmpIsHidden;
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
        _tmpResult.setHidden(_tmpIsHidden);
        _tmpResult.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
        _tmpResult.groupe = _cursor.getString(_cursorIndexOfGroupe);
        final boolean _tmpIsFavorite;
        _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
        _tmpResult.setFavorite(_tmpIsFavorite);
        _tmpResult.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
        _result = _tmpResult;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts only visible channels (isHidden = 0) of one group within one user's playlist. COUNT(*)
  // always returns one row, so the moveToFirst fallback of 0 only applies if the cursor is empty.
  @Override
  public int getChannelCountByGroupId(long userId, long playlistId, long groupId) {
    final String _sql = "SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? AND isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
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

  // Unlike the other counts, this one is not limited to a user or playlist and includes hidden
  // channels. Every row with this group name in the whole table is counted.
  @Override
  public int getChannelCountForGroup(String groupe) {
    final String _sql = "SELECT COUNT(*) FROM chaines_tv WHERE groupe = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupe);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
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

  // Counts visible channels in one user's playlist. Hidden rows are left out, so this can be lower
  // than the number of stored rows.
  @Override
  public int getChannelCountForPlaylist(long userId, long playlistId) {
    final String _sql = "SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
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

  // Returns channel ids in the stored display order: displayOrder first, then originalOrder, then
  // nom as the last tie-breaker. Hidden channels are not filtered out here, unlike the count
  // queries, so the list covers every row of the group that a reordering pass has to renumber.
  @Override
  public List<Integer> getChannelIdsForOrdering(long userId, long playlistId, long groupId) {
    // SQLite sorts NULL before any value in ascending order, so channels with no displayOrder come
    // first and are then ordered among themselves by originalOrder and nom.
    final String _sql = "SELECT id FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Integer _item;
        // The id column comes from the row's key and is never expected to be NULL. The null check
        // keeps the Integer list able to hold one anyway, rather than having getInt silently turn
        // it into 0.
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
}
