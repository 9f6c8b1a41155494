package com.albevo.wave_iptv;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import roomutil.CursorQueries;

/**
 * Room DAO for the chaines_tv table. Every method runs one fixed SQL query and maps each cursor
 * row into a fresh object. An empty result gives an empty list, never null.
 */
public final class ChaineTVDao_Impl implements ChaineTVDao {

    private final androidx.room.RoomDatabase __db;

    /**
     * This runs on the calling thread. assertNotSuspendingTransaction guards against running it
     * inside a suspending transaction.
     */
    @Override
    public List<ChaineTVEntity> getAllChannels() {
        // There is no WHERE and no ORDER BY, so this returns every user's and every playlist's
        // channels, hidden ones included. Row order is whatever SQLite produces and must not be
        // relied on.
        final String _sql = "SELECT * FROM chaines_tv";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.a(0, _sql);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            // The column indices are looked up once by name before the loop, so the row mapping
            // does not depend on the table's column order. If a column is renamed in the schema,
            // its name must change here as well.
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
            // The list is pre-sized to the row count. An empty cursor gives an empty list.
            final List<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ChaineTVEntity _item;
                _item = new ChaineTVEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                // groupId may be NULL, so it is checked first and kept as null, not read as 0.
                // This distinguishes "no group" from group 0.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
                final int _tmpDateAjout;
                _tmpDateAjout = _cursor.getInt(_cursorIndexOfDateAjout);
                _item.setDateAjout(_tmpDateAjout);
                final int _tmpTvArchive;
                _tmpTvArchive = _cursor.getInt(_cursorIndexOfTvArchive);
                _item.setTvArchive(_tmpTvArchive);
                final Integer _tmpTvArchiveDuration;
                // tvArchiveDuration is nullable. Checking first keeps a missing duration as null
                // rather than a duration of 0.
                if (_cursor.isNull(_cursorIndexOfTvArchiveDuration)) {
                    _tmpTvArchiveDuration = null;
                } else {
                    _tmpTvArchiveDuration = _cursor.getInt(_cursorIndexOfTvArchiveDuration);
                }
                _item.setTvArchiveDuration(_tmpTvArchiveDuration);
                final String _tmpCategoryId;
                _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
                _item.setCategoryId(_tmpCategoryId);
                final Integer _tmpDisplayOrder;
                // displayOrder and originalOrder are both nullable and are kept as null, matching
                // how the ordered queries sort NULLs first.
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                // isHidden is stored as an integer. Any nonzero value counts as hidden, not just
                // 1.
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpNewIdGroupe;
                // idGroupe is read as a plain int with no null check, so this mapping assumes the
                // column always has a value.
                _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpNewIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
                final boolean _tmpIsFavorite;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                // isFavorite maps to true for any nonzero value, while getAllFavorites only
                // selects rows where it equals 1.
                _tmpIsFavorite = _tmp_1 != 0;
                _item.setFavorite(_tmpIsFavorite);
                final int _tmpGroupOrder;
                // group_order is read as a plain int with no null check, unlike the two order
                // columns above.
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
     * This returns only the visible channels of one user's playlist, in display order.
     */
    @Override
    public List<ChaineTVEntity> getAllChannelsForPlaylist(final long userId, final long playlistId) {
        // Hidden channels are left out here, and isHidden must be exactly 0 to be returned. Rows
        // are sorted by displayOrder, then originalOrder, then nom. In SQLite, NULLs sort first
        // under ASC, so rows with no displayOrder come before every numbered row. For example, a
        // row with displayOrder 2 comes before one with displayOrder 5, and two rows with the same
        // displayOrder 3 fall back to originalOrder.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.a(2, _sql);
        // The placeholders are 1-based and bound in the order they appear in the SQL. Index 1 is
        // userId and index 2 is playlistId, so swapping them silently returns another user's or
        // another playlist's rows.
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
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
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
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
                final Integer _tmpDisplayOrder;
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpNewIdGroupe;
                _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpNewIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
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

    /**
     * This returns every channel of one user's playlist, hidden ones included, in the same order
     * as the visible-only query.
     */
    @Override
    public List<ChaineTVEntity> getAllChannelsForPlaylistIncludingHidden(final long userId,
            final long playlistId) {
        // This is the same query as getAllChannelsForPlaylist but without the isHidden filter. It
        // exists so that screens which manage visibility can still see hidden rows, in the same
        // order.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.a(2, _sql);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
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
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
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
                final Integer _tmpDisplayOrder;
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpNewIdGroupe;
                _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpNewIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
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

    /**
     * This is the observable form of getAllChannelsForPlaylist. The query runs off the caller's
     * thread and runs again whenever chaines_tv changes.
     */
    @Override
    public androidx.lifecycle.LiveData getAllChannelsForPlaylistLiveData(final long userId,
            final long playlistId) {
        // This must match the SQL in getAllChannelsForPlaylist. It filters out hidden channels and
        // uses the same three-key ordering, so the observed list and the one-shot list agree.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.a(2, _sql);
        _statement.bindLong(1, userId);
        _statement.bindLong(2, playlistId);
        // Only changes to chaines_tv make the LiveData run the query again. If the SELECT is
        // changed to read or join another table, that table name must be added here too, or
        // changes to it will not refresh observers.
        return __db.getInvalidationTracker().createLiveData(new String[]{"chaines_tv"}, new Callable<List<ChaineTVEntity>>() {
            @Override
            public List<ChaineTVEntity> call() throws Exception {
                // The database is reached through accessDatabase on the outer instance, not
                // through __db directly. Unlike the blocking methods, this path does not call
                // assertNotSuspendingTransaction.
                final Cursor _cursor = CursorQueries.query(ChaineTVDao_Impl.accessDatabase(ChaineTVDao_Impl.this), _statement, false);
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
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.id = _tmpId;
                        final long _tmpUserId;
                        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                        _item.userId = _tmpUserId;
                        final long _tmpPlaylistId;
                        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        _item.playlistId = _tmpPlaylistId;
                        final Long _tmpGroupId;
                        if (_cursor.isNull(_cursorIndexOfGroupId)) {
                            _tmpGroupId = null;
                        } else {
                            _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                        }
                        _item.groupId = _tmpGroupId;
                        final String _tmpNom;
                        _tmpNom = _cursor.getString(_cursorIndexOfNom);
                        _item.nom = _tmpNom;
                        final String _tmpUrlStream;
                        _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                        _item.urlStream = _tmpUrlStream;
                        final String _tmpLogoUrl;
                        _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                        _item.logoUrl = _tmpLogoUrl;
                        final String _tmpTvgId;
                        _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                        _item.tvgId = _tmpTvgId;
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
                        final Integer _tmpDisplayOrder;
                        if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                            _tmpDisplayOrder = null;
                        } else {
                            _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                        }
                        _item.displayOrder = _tmpDisplayOrder;
                        final Integer _tmpOriginalOrder;
                        if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                            _tmpOriginalOrder = null;
                        } else {
                            _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                        }
                        _item.originalOrder = _tmpOriginalOrder;
                        final String _tmpCustomName;
                        _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                        _item.setCustomName(_tmpCustomName);
                        final boolean _tmpIsHidden;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                        _tmpIsHidden = _tmp != 0;
                        _item.setHidden(_tmpIsHidden);
                        final int _tmpNewIdGroupe;
                        _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                        _item.setIdGroupe(_tmpNewIdGroupe);
                        final String _tmpGroupe;
                        _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                        _item.groupe = _tmpGroupe;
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
                    // Only the cursor is closed here. The statement is reused by the next refresh,
                    // so releasing it here would break later runs.
                    _cursor.close();
                }
            }

            // The statement is released when the callable itself is finalized, because its life
            // matches the LiveData's life and not a single query run.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * This returns the favourite channels in every user's data, with no particular order.
     */
    @Override
    public List<ChaineTVEntity> getAllFavorites() {
        // This is not filtered by user or playlist, so it returns favourites from every account
        // and every playlist. Only a stored value of exactly 1 matches. Any other nonzero value
        // would still map to true when read, but it is not selected by this query.
        final String _sql = "SELECT * FROM chaines_tv WHERE isFavorite = 1";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.a(0, _sql);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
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
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final long _tmpUserId;
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.playlistId = _tmpPlaylistId;
                final Long _tmpGroupId;
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                _tmpNom = _cursor.getString(_cursorIndexOfNom);
                _item.nom = _tmpNom;
                final String _tmpUrlStream;
                _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream);
                _item.urlStream = _tmpUrlStream;
                final String _tmpLogoUrl;
                _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
                _item.logoUrl = _tmpLogoUrl;
                final String _tmpTvgId;
                _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId);
                _item.tvgId = _tmpTvgId;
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
                final Integer _tmpDisplayOrder;
                if (_cursor.isNull(_cursorIndexOfDisplayOrder)) {
                    _tmpDisplayOrder = null;
                } else {
                    _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                }
                _item.displayOrder = _tmpDisplayOrder;
                final Integer _tmpOriginalOrder;
                if (_cursor.isNull(_cursorIndexOfOriginalOrder)) {
                    _tmpOriginalOrder = null;
                } else {
                    _tmpOriginalOrder = _cursor.getInt(_cursorIndexOfOriginalOrder);
                }
                _item.originalOrder = _tmpOriginalOrder;
                final String _tmpCustomName;
                _tmpCustomName = _cursor.getString(_cursorIndexOfCustomName);
                _item.setCustomName(_tmpCustomName);
                final boolean _tmpIsHidden;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsHidden);
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpNewIdGroupe;
                _tmpNewIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpNewIdGroupe);
                final String _tmpGroupe;
                _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe);
                _item.groupe = _tmpGroupe;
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

    /**
     * This returns, for each group name, the highest idGroupe stored under it.
     */
    @Override
    public List<GroupIdCount> getAllGroupMaxIds() {
        // Each distinct groupe value becomes one row, and all rows with a NULL groupe fall into a
        // single group. maxId is the largest idGroupe within that group.
        final String _sql = "SELECT groupe, MAX(idGroupe) as maxId FROM chaines_tv GROUP BY groupe";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.a(0, _sql);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            final List<GroupIdCount> _result = new ArrayList<GroupIdCount>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final GroupIdCount _item;
                _item = new GroupIdCount();
                // Columns are read by position, so 0 and 1 must stay in the same order as "groupe,
                // maxId" in the SELECT. Reordering the SELECT without changing these indices swaps
                // the fields.
                _item.groupe = _cursor.getString(0);
                _item.maxId = _cursor.getInt(1);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * This returns only the id column of every row.
     */
    @Override
    public List<Integer> getAllIds() {
        // The returned list holds one entry per row in the table, across all users and playlists,
        // in no guaranteed order.
        final String _sql = "SELECT id FROM chaines_tv";
        final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.a(0, _sql);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = CursorQueries.query(__db, _statement, false);
        try {
            final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Integer _item;
                // The null check keeps a NULL id as null in the list instead of turning it into a
                // number.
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
