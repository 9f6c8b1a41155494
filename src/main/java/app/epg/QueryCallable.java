/*
 * Runs one Room query on the calling thread and maps only the first row of the result. Mode 0
 * reads a single nullable integer from the first column, through the database held by AppDaoImpl.
 * The default mode reads one user row into a UserEntity, looking columns up by name. Both branches
 * close the cursor in a finally block. The query is released only when this object is finalized,
 * not after each call.
 */
package app.epg;

import android.database.Cursor;

import com.albevo.wave_iptv.entity.UserEntity;

import app.dao.AppDaoImpl;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.util.AppUtils;

import java.util.concurrent.Callable;

public final class QueryCallable implements Callable {
    private final int mode;
    private final Object database;
    private final RoomSQLiteQuery query;

    public QueryCallable(Object database, RoomSQLiteQuery query, int mode) {
        this.mode = mode;
        this.database = database;
        this.query = query;
    }

    @Override
    public final Object call() {
        switch (mode) {
            case 0: {
                AppDaoImpl daoImpl = (AppDaoImpl)database;
                // Room's DBUtil.query is called with false, so the cursor is not copied, and with
                // a null cancellation signal, so the query cannot be cancelled.
                Cursor cursor = DBUtil.query((RoomDatabase) daoImpl.database, query, false, null);
                
                try {
                    Integer result = null;
                    // An empty result and a SQL NULL in the first row both give null; a row
                    // holding 0 gives Integer 0, not null.
                    if (cursor.moveToFirst()) {
                        if (!cursor.isNull(0)) {
                            result = Integer.valueOf(cursor.getInt(0));
                        } else {
                            result = null;
                        }
                    }
                    return result;
                } finally {
                    cursor.close();
                }
            }
            default: {
                androidx.leanback.widget.c0_2 userDao = (androidx.leanback.widget.c0_2)database;
                Cursor cursor = DBUtil.query((RoomDatabase) userDao.a_3, query, false, null);
                try {
                    // All five column indices are resolved by name before any read, so a result
                    // missing any of these columns throws instead of reading the wrong column.
                    int userIdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int nameIdx = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    int avatarIdx = CursorUtil.getColumnIndexOrThrow(cursor, "avatar");
                    int createdIdx = CursorUtil.getColumnIndexOrThrow(cursor, "created_at");
                    int lastActiveIdx = CursorUtil.getColumnIndexOrThrow(cursor, "last_active_at");
                    // Only the first row is mapped and any further rows are ignored; an empty
                    // result returns null.
                    if (cursor.moveToFirst()) {
                        UserEntity user = new UserEntity();
                        user.userId = cursor.getLong(userIdIdx);
                        user.name = cursor.getString(nameIdx);
                        user.avatar = cursor.getString(avatarIdx);
                        // A NULL timestamp column passes null to AppUtils.toDate instead of
                        // reading it as 0.
                        user.createdAt = AppUtils.toDate(cursor.isNull(createdIdx) ? null : cursor.getLong(createdIdx));
                        Long la = cursor.isNull(lastActiveIdx) ? null : cursor.getLong(lastActiveIdx);
                        user.lastActiveAt = AppUtils.toDate(la);
                        return user;
                    } else {
                        return null;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    @Override
    public final void finalize() {
        switch (mode) {
            case 0:
                query.release();
                break;
            default:
                query.release();
                break;
        }
    }
}
