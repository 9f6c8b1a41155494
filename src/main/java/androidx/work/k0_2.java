package androidx.work;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/**
 * Shrunk name of Room's cursor helper, kept because the DAO code calls it on thousands of lines;
 * it hands on to the real library.
 */
public final class k0_2 {
    private k0_2() {
    }

    /** Room's CursorUtil.getColumnIndexOrThrow, with the arguments in the shrunk order. */
    public static int G(String column, Cursor cursor) {
        return CursorUtil.getColumnIndexOrThrow(cursor, column);
    }
}
