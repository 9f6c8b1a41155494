package dbutil

import android.database.Cursor

/**
 * Column lookups of the generated DAOs, in the (name, cursor) order the callers use; hands on to
 * Room's androidx.room.util.CursorUtil.
 */
object CursorUtil {
    /** Index of [name] in [cursor]; throws IllegalArgumentException when the column is absent. */
    @JvmStatic
    fun requireColumn(name: String, cursor: Cursor): Int =
        androidx.room.util.getColumnIndexOrThrow(cursor, name)

    /** Index of [name] in [cursor], or -1 when the column is absent. */
    @JvmStatic
    fun findColumn(name: String, cursor: Cursor): Int =
        androidx.room.util.getColumnIndex(cursor, name)
}
