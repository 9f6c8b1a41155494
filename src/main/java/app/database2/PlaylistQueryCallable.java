/*
 * Wraps a RoomSQLiteQuery whose rows carry playlist columns and, when called, maps them into
 * PlaylistEntity objects. Kind 0 builds a list of every row; any other kind maps only the first
 * row or yields null. Both paths run the query against the database held by the
 * CustomGroupRepository and look up each column index once. They turn NULL text columns into
 * nulls, pass date columns through AppUtils.toDate, and close the cursor in a finally block. The
 * query is released only when the garbage collector finalizes this callable.
 */
package app.database2;

import android.database.Cursor;

import app.customgroups.CustomGroupRepository;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import androidx.room.RoomSQLiteQuery;

import app.util.AppUtils;

import dbutil.CursorUtil;

import androidx.room.util.DBUtil;

/**
 * Runs a playlist query and maps its rows to {@link PlaylistEntity}: kind 0 returns every row,
 * any other kind returns the first row or null.
 */
public final class PlaylistQueryCallable implements Callable {
    /**
     * The value 0 selects the list mapping in call0. Every other value selects the single-row
     * mapping in call1 and the matching finalize path.
     */
    public final int kind;

    /**
     * Only its database field is read, and that field is cast to AppDatabase_Impl on each call,
     * which throws ClassCastException if it holds another type.
     */
    public final CustomGroupRepository database;
    /**
     * Must already have its arguments bound, since call only executes it.
     */
    public final RoomSQLiteQuery query;

    public PlaylistQueryCallable(CustomGroupRepository database, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.database = database;
        this.query = query;
    }

    /**
     * Returns Object because the Callable is raw: a java.util.List of PlaylistEntity for kind 0,
     * otherwise a PlaylistEntity or null, so callers must cast according to kind. For example,
     * kind 5 takes the default branch and yields one entity.
     */
    @Override
    public final Object call() {
        switch (kind) {
            case 0: return call0();
            default: return call1();
        }
    }

    /**
     * Walks the whole cursor, so an empty result gives an empty list, never null.
     */
    private java.util.List<PlaylistEntity> call0() {
                final Cursor _cursor = DBUtil.query((AppDatabase_Impl)database.database, query, false);
                try {
                    // Column indices are found by name once before the loop, so the mapping
                    // follows the query's column names rather than their positions.
                    final int _cursorIndexOfPlaylistId = CursorUtil.findColumn("playlistId", _cursor);
                    final int _cursorIndexOfUserOwnerId = CursorUtil.findColumn("userOwnerId", _cursor);
                    final int _cursorIndexOfName = CursorUtil.findColumn("name", _cursor);
                    final int _cursorIndexOfType = CursorUtil.findColumn("type", _cursor);
                    final int _cursorIndexOfServerUrl = CursorUtil.findColumn("serverUrl", _cursor);
                    final int _cursorIndexOfUsername = CursorUtil.findColumn("username", _cursor);
                    final int _cursorIndexOfPassword = CursorUtil.findColumn("password", _cursor);
                    final int _cursorIndexOfIsActive = CursorUtil.findColumn("isActive", _cursor);
                    final int _cursorIndexOfDisplayOrder = CursorUtil.findColumn("displayOrder", _cursor);
                    final int _cursorIndexOfAddedDate = CursorUtil.findColumn("addedDate", _cursor);
                    final int _cursorIndexOfLastUpdateDate = CursorUtil.findColumn("lastUpdateDate", _cursor);
                    final int _cursorIndexOfEpgUrl = CursorUtil.findColumn("epgUrl", _cursor);
                    // Presized from the cursor's row count, so adding every row does not grow the
                    // list.
                    final ArrayList<PlaylistEntity> _result = new ArrayList<PlaylistEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PlaylistEntity _item;
                        _item = new PlaylistEntity();
                        // playlistId, userOwnerId, isActive and displayOrder are read without a
                        // null check, unlike the text and date columns.
                        _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        _item.userOwnerId = _cursor.getLong(_cursorIndexOfUserOwnerId);
                        // Each text column is tested with isNull first, so a SQL NULL becomes a
                        // Java null instead of going through getString.
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _item.name = null;
                        } else {
                            _item.name = _cursor.getString(_cursorIndexOfName);
                        }
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _item.type = null;
                        } else {
                            _item.type = _cursor.getString(_cursorIndexOfType);
                        }
                        if (_cursor.isNull(_cursorIndexOfServerUrl)) {
                            _item.serverUrl = null;
                        } else {
                            _item.serverUrl = _cursor.getString(_cursorIndexOfServerUrl);
                        }
                        if (_cursor.isNull(_cursorIndexOfUsername)) {
                            _item.username = null;
                        } else {
                            _item.username = _cursor.getString(_cursorIndexOfUsername);
                        }
                        if (_cursor.isNull(_cursorIndexOfPassword)) {
                            _item.password = null;
                        } else {
                            _item.password = _cursor.getString(_cursorIndexOfPassword);
                        }
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        // SQLite has no boolean type, so any nonzero integer maps to true: 1 gives
                        // true and 0 gives false.
                        _item.isActive = _tmp != 0;
                        _item.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                        // The raw stored number, or null when the column is NULL, is handed to
                        // AppUtils.toDate, which decides how a missing date is represented.
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfAddedDate);
                        }
                        _item.addedDate = AppUtils.toDate(_tmp_1);
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                        }
                        _item.lastUpdateDate = AppUtils.toDate(_tmp_2);
                        if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                            _item.epgUrl = null;
                        } else {
                            _item.epgUrl = _cursor.getString(_cursorIndexOfEpgUrl);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

    /**
     * Maps at most one row: with three matching rows only the first is read, and with none the
     * result is null.
     */
    private PlaylistEntity call1() {
                final Cursor _cursor = DBUtil.query((AppDatabase_Impl)database.database, query, false);
                try {
                    final int _cursorIndexOfPlaylistId = CursorUtil.findColumn("playlistId", _cursor);
                    final int _cursorIndexOfUserOwnerId = CursorUtil.findColumn("userOwnerId", _cursor);
                    final int _cursorIndexOfName = CursorUtil.findColumn("name", _cursor);
                    final int _cursorIndexOfType = CursorUtil.findColumn("type", _cursor);
                    final int _cursorIndexOfServerUrl = CursorUtil.findColumn("serverUrl", _cursor);
                    final int _cursorIndexOfUsername = CursorUtil.findColumn("username", _cursor);
                    final int _cursorIndexOfPassword = CursorUtil.findColumn("password", _cursor);
                    final int _cursorIndexOfIsActive = CursorUtil.findColumn("isActive", _cursor);
                    final int _cursorIndexOfDisplayOrder = CursorUtil.findColumn("displayOrder", _cursor);
                    final int _cursorIndexOfAddedDate = CursorUtil.findColumn("addedDate", _cursor);
                    final int _cursorIndexOfLastUpdateDate = CursorUtil.findColumn("lastUpdateDate", _cursor);
                    final int _cursorIndexOfEpgUrl = CursorUtil.findColumn("epgUrl", _cursor);
                    final PlaylistEntity _result;
                    // moveToFirst returns false on an empty cursor, which is what sends control to
                    // the null branch.
                    if (_cursor.moveToFirst()) {
                        _result = new PlaylistEntity();
                        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                        _result.userOwnerId = _cursor.getLong(_cursorIndexOfUserOwnerId);
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _result.name = null;
                        } else {
                            _result.name = _cursor.getString(_cursorIndexOfName);
                        }
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _result.type = null;
                        } else {
                            _result.type = _cursor.getString(_cursorIndexOfType);
                        }
                        if (_cursor.isNull(_cursorIndexOfServerUrl)) {
                            _result.serverUrl = null;
                        } else {
                            _result.serverUrl = _cursor.getString(_cursorIndexOfServerUrl);
                        }
                        if (_cursor.isNull(_cursorIndexOfUsername)) {
                            _result.username = null;
                        } else {
                            _result.username = _cursor.getString(_cursorIndexOfUsername);
                        }
                        if (_cursor.isNull(_cursorIndexOfPassword)) {
                            _result.password = null;
                        } else {
                            _result.password = _cursor.getString(_cursorIndexOfPassword);
                        }
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                        _result.isActive = _tmp != 0;
                        _result.displayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfAddedDate);
                        }
                        _result.addedDate = AppUtils.toDate(_tmp_1);
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfLastUpdateDate);
                        }
                        _result.lastUpdateDate = AppUtils.toDate(_tmp_2);
                        if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                            _result.epgUrl = null;
                        } else {
                            _result.epgUrl = _cursor.getString(_cursorIndexOfEpgUrl);
                        }
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

    /**
     * Runs when the garbage collector reclaims this callable. Both kinds release the same query,
     * so the split only mirrors the one in call.
     */
    @Override
    public final void finalize() {
        switch (kind) {
            case 0: finalize0(); return;
            default: finalize1(); return;
        }
    }

    private void finalize0() {
                // Returns the RoomSQLiteQuery to Room's shared pool, after which the query must
                // not be executed again.
                query.release();
            }

    private void finalize1() {
                query.release();
            }
}
