package com.albevo.wave_iptv;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

// Query methods that read channel rows, their ids and their tvg ids from the chaines_tv table.
public final class ChaineTVDao_Impl implements ChaineTVDao {
    private final androidx.room.RoomDatabase __db;

    @Override
    public List<Integer> getAllIdsForPlaylist(final long userId, final long playlistId) {
        // Both ids are bound as longs in the same order as the placeholders; swapping them would
        // silently match other rows instead of failing.
        final String _sql = "SELECT id FROM chaines_tv WHERE userId = ? AND playlistId = ?";
        final androidx.room.y_2 _statement = androidx.room.y_2.a(2, _sql);
        int _argIndex = 1;
        _statement.A(_argIndex, userId);
        _argIndex = 2;
        _statement.A(_argIndex, playlistId);
        // Room blocks this blocking call while a suspending transaction is open on this thread, so
        // this runs before the query starts.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            // The cursor's row count only sets the starting capacity; the loop below still adds
            // exactly one element per row.
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // A null id would come back as a null element rather than 0, so callers unboxing
                // elements must allow for null.
                if (_cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = _cursor.getInt(0);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the statement released in finally, so both happen even when
            // mapping throws. The statement must not be used after release.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getAllTvgIds() {
        // Reads tvgId from every row, with no user or playlist filter. Duplicates and null values
        // are kept, so the list size equals the row count.
        final String _sql = "SELECT tvgId FROM chaines_tv";
        final androidx.room.y_2 _statement = androidx.room.y_2.a(0, _sql);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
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
    public List<String> getAllTvgIdsGlobal() {
        // Same query and mapping as getAllTvgIds; the two methods always return equal lists.
        final String _sql = "SELECT tvgId FROM chaines_tv";
        final androidx.room.y_2 _statement = androidx.room.y_2.a(0, _sql);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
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
    public List<ChaineTVEntity> getByGroup(final String groupe) {
        final String _sql = "SELECT * FROM chaines_tv WHERE groupe = ? ORDER BY id ASC";
        final androidx.room.y_2 _statement = androidx.room.y_2.a(1, _sql);
        int _argIndex = 1;
        _statement.k(_argIndex, groupe);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
        try {
            // Column indexes are looked up by name once, before the loop, so the mapping does not
            // depend on the table's column order for SELECT *. A renamed column makes this lookup
            // fail instead of reading the wrong data.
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
                // groupId, tvArchiveDuration, displayOrder and originalOrder are nullable: the
                // null check keeps SQL NULL as null, because getLong and getInt would turn it into
                // 0.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.groupId = null;
                } else {
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.nom = _cursor.getString(_cursorIndexOfNom);
                _item.urlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
                // dateAjout is read with getInt, so a stored value larger than an int is truncated
                // when read here.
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
                // SQLite has no boolean type, so isHidden is stored as an integer: 0 means false
                // and any other value means true, for example 2 reads as hidden.
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _item.setHidden(_tmp != 0);
                // idGroupe and group_order are read with getInt without a null check, so a NULL in
                // either column becomes 0.
                _item.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _item.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final int _tmp_1;
                // isFavorite uses the same integer-to-boolean rule as isHidden: only 0 is false.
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
    public List<ChaineTVEntity> getByGroupContaining(final String groupe) {
        // The argument is wrapped in '%' wildcards, so any groupe containing it matches: "Sport"
        // matches "Sport HD" and "Live Sport". An empty argument matches every row with a non-null
        // groupe. Any '%' or '_' inside the argument also acts as a wildcard, and there is no
        // ORDER BY, so the result order is whatever SQLite returns.
        final String _sql = "SELECT * FROM chaines_tv WHERE groupe LIKE '%' || ? || '%'";
        final androidx.room.y_2 _statement = androidx.room.y_2.a(1, _sql);
        int _argIndex = 1;
        // The same binding is used for exact and LIKE matching; only the SQL around it differs.
        _statement.k(_argIndex, groupe);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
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
            // Every row is fully mapped with no paging, so a short pattern can load a large part
            // of the table into memory.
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
    public ChaineTVEntity getChaineByNomAndGroupe(final String nom, final String groupe) {
        // Matches on nom and groupe only, across all users and playlists; if there are duplicates,
        // only the first row returned is mapped.
        final String _sql = "SELECT * FROM chaines_tv WHERE nom = ? AND groupe = ?";
        final androidx.room.y_2 _statement = androidx.room.y_2.a(2, _sql);
        int _argIndex = 1;
        _statement.k(_argIndex, nom);
        _argIndex = 2;
        _statement.k(_argIndex, groupe);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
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
            final ChaineTVEntity _result;
            // Only the first row is mapped. With no rows the method returns null rather than
            // throwing, so callers must check for null.
            if (_cursor.moveToFirst()) {
                _result = new ChaineTVEntity();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
                final boolean _tmpIsHidden;
                // Nonzero means hidden, the same rule used in the list queries.
                _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
                _result.setHidden(_tmpIsHidden);
                _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final boolean _tmpIsFavorite;
                // Nonzero means favourite, the same rule used in the list queries.
                _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
                _result.setFavorite(_tmpIsFavorite);
                _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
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
    public ChaineTVEntity getChaineByTvgId(final String tvgId) {
        // No LIMIT and no user or playlist filter here: if several playlists contain the same
        // tvgId, the cursor holds all of them and only the first row is read below. Use
        // getChaineByTvgIdAndPlaylist when the owner matters.
        final String _sql = "SELECT * FROM chaines_tv WHERE tvgId = ?";
        final androidx.room.y_2 _statement = androidx.room.y_2.a(1, _sql);
        int _argIndex = 1;
        _statement.k(_argIndex, tvgId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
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
            final ChaineTVEntity _result;
            // Returns null when no row has this tvgId. A null argument binds SQL NULL, and "tvgId
            // = NULL" is never true, so it always gives null.
            if (_cursor.moveToFirst()) {
                _result = new ChaineTVEntity();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
                final boolean _tmpIsHidden;
                _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
                _result.setHidden(_tmpIsHidden);
                _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final boolean _tmpIsFavorite;
                _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
                _result.setFavorite(_tmpIsFavorite);
                _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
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
    public ChaineTVEntity getChaineByTvgIdAndPlaylist(final String tvgId, final long userId,
            final long playlistId) {
        // LIMIT 1 makes the query return at most one row even when several rows share this tvgId,
        // userId and playlistId; which one comes back is not defined, because there is no ORDER
        // BY.
        final String _sql = "SELECT * FROM chaines_tv WHERE tvgId = ? AND userId = ? AND playlistId = ? LIMIT 1";
        final androidx.room.y_2 _statement = androidx.room.y_2.a(3, _sql);
        int _argIndex = 1;
        _statement.k(_argIndex, tvgId);
        _argIndex = 2;
        // userId is bound to the second placeholder and playlistId to the third, matching the
        // WHERE order; keep the indexes in step if the SQL changes.
        _statement.A(_argIndex, userId);
        _argIndex = 3;
        _statement.A(_argIndex, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = dbutil.DbQueryHelper.query(__db, _statement, false);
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
            final ChaineTVEntity _result;
            // Returns null when the channel is not in this user's playlist.
            if (_cursor.moveToFirst()) {
                _result = new ChaineTVEntity();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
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
                final boolean _tmpIsHidden;
                _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
                _result.setHidden(_tmpIsHidden);
                _result.setIdGroupe(_cursor.getInt(_cursorIndexOfIdGroupe));
                _result.groupe = _cursor.getString(_cursorIndexOfGroupe);
                final boolean _tmpIsFavorite;
                _tmpIsFavorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
                _result.setFavorite(_tmpIsFavorite);
                _result.setGroupOrder(_cursor.getInt(_cursorIndexOfGroupOrder));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
