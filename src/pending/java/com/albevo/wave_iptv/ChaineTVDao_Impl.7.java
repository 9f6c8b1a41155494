package com.albevo.wave_iptv;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import dbutil.DbQuery;

/**
 * Room DAO over the chaines_tv table. Each query maps every row to a new ChaineTVEntity by column
 * name, so it keeps working if the columns are reordered, but not if one is renamed.
 */
public final class ChaineTVDao_Impl implements ChaineTVDao {

    private final RoomDatabase __db;

    /**
     * Returns every channel in the category across all users and playlists, hidden ones included.
     * The SQL has no ORDER BY, so callers must not rely on the order of rows.
     */
    @Override
    public List<ChaineTVEntity> getChannelsByCategoryIdGlobal(final String categoryId) {
        final String _sql = "SELECT * FROM chaines_tv WHERE category_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(1, _sql);
        int _argIndex = 1;
        _statement.bindString(_argIndex, categoryId);
        this.__db.assertNotSuspendingTransaction();
        // The cursor is opened outside the try, so the finally block below only runs once a cursor
        // exists.
        final Cursor _cursor = DbQuery.query(this.__db, _statement, false);
        try {
            // Column indices are looked up once per query rather than once per row. Every name
            // here must match a column that SELECT * returns.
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
            // Sizing the list from getCount() avoids regrowth. An empty result gives an empty
            // list, never null.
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
                // Nullable columns are checked with isNull first because getLong and getInt return
                // 0 for SQL NULL. Without the check, a missing group could not be told apart from
                // group 0.
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null;
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId);
                }
                _item.groupId = _tmpGroupId;
                final String _tmpNom;
                // getString gives null for a NULL column, so text fields may be null even without
                // an isNull check.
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
                // Booleans are stored as integers. Any non-zero value reads as true, not only 1.
                _tmpIsHidden = _tmp != 0;
                _item.setHidden(_tmpIsHidden);
                final int _tmpIdGroupe;
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpIdGroupe);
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
            // The cursor is closed before the statement is released, so the statement is never
            // given back while a cursor still reads through it. Both steps run on success and on
            // any exception during mapping.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns only visible channels (isHidden = 0) of one group in one user's playlist. In SQLite
     * ascending order, a NULL displayOrder sorts before any set value. Ties fall back to
     * originalOrder and then to nom.
     */
    @Override
    public List<ChaineTVEntity> getChannelsByGroupId(final long userId, final long playlistId,
            final long groupId) {
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND "
                + "groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, groupId);
        // This is a blocking call. It must not run inside a suspending transaction, and the
        // assertion fails fast if it does.
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbQuery.query(this.__db, _statement, false);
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
                final int _tmpIdGroupe;
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpIdGroupe);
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
     * Same filter and order as getChannelsByGroupId but without the isHidden condition, so hidden
     * channels are returned too. The isHidden flag is still mapped, so callers can tell the two
     * kinds apart.
     */
    @Override
    public List<ChaineTVEntity> getChannelsByGroupIdIncludingHidden(final long userId,
            final long playlistId, final long groupId) {
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND "
                + "groupId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, groupId);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbQuery.query(this.__db, _statement, false);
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
                final int _tmpIdGroupe;
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpIdGroupe);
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
     * Observable version of getChannelsByGroupId. The callable re-runs the same bound statement
     * each time chaines_tv changes, so the arguments are fixed when this method is called.
     */
    @Override
    public LiveData<List<ChaineTVEntity>> getChannelsByGroupIdLiveData(final long userId,
            final long playlistId, final long groupId) {
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND "
                + "groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(3, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, groupId);
        // Only chaines_tv is watched. Changes to other tables do not refresh this LiveData.
        return this.__db.getInvalidationTracker().b(new String[]{"chaines_tv"}, new Callable<List<ChaineTVEntity>>() {
            @Override
            public List<ChaineTVEntity> call() throws Exception {
                // No transaction assertion here, because the callable runs on the observer's query
                // thread, not on the caller's thread.
                final Cursor _cursor = DbQuery.query(ChaineTVDao_Impl.accessDatabase(ChaineTVDao_Impl.this), _statement, false);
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
                        final int _tmpIdGroupe;
                        _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                        _item.setIdGroupe(_tmpIdGroupe);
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
                    // Only the cursor is closed after each run. Releasing the statement here would
                    // break the next re-run.
                    _cursor.close();
                }
            }

            // The query stays bound for every re-run, so it is released only when the callable is collected.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Page of visible channels in the same order as getChannelsByGroupId. For example, limit 50
     * with offset 100 returns rows 101 to 150 of the ordered list, and an offset past the end
     * returns an empty list. Pages are only consistent if the rows do not change between calls.
     */
    @Override
    public List<ChaineTVEntity> getChannelsByGroupIdPaginated(final long userId,
            final long playlistId, final long groupId, final int limit, final int offset) {
        // LIMIT and OFFSET follow ORDER BY, so paging is applied after sorting. Rows that tie on
        // all three keys may still switch places between pages.
        final String _sql = "SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND "
                + "groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.a(5, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, groupId);
        _argIndex = 4;
        // limit and offset are bound as SQL parameters, not concatenated into the SQL text. In
        // SQLite a negative LIMIT means no limit.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 5;
        _statement.bindLong(_argIndex, offset);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DbQuery.query(this.__db, _statement, false);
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
                final int _tmpIdGroupe;
                _tmpIdGroupe = _cursor.getInt(_cursorIndexOfIdGroupe);
                _item.setIdGroupe(_tmpIdGroupe);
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

}
