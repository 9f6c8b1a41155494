package android.support.v4.media.session;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;

import io.reactivex.rxjava3.exceptions.Exceptions;

/**
 * Shrunk holder of library helpers that many files call under this name; each member hands on to
 * the real library.
 */
public final class h_2 {
    private h_2() {
    }

    /** Room's DBUtil.query. */
    public static Cursor n(RoomDatabase db, SupportSQLiteQuery query, boolean maybeCopy) {
        return DBUtil.query(db, query, maybeCopy, null);
    }

    /** RxJava's Exceptions.throwIfFatal. */
    public static void r(Throwable t) {
        Exceptions.throwIfFatal(t);
    }

    /** ContextCompat.getDrawable. */
    public static Drawable j(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
