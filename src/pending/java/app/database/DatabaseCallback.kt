/*
 * Declares an abstract callback type that holds a fixed version. Its database lifecycle hooks each
 * take a c_2, and it also declares geometry and view layout hooks. Subclasses must implement every
 * hook except onConfigure, which defaults to doing nothing. The companion's deleteDatabaseFile
 * removes a database file by name and ignores in-memory and blank names.
 */
package app.database

import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View
import androidx.leanback.app.l_2
import androidx.recyclerview.widget.f1_2
import java.io.File
import w2.c_2

abstract class DatabaseCallback(
    @JvmField val version: Int
) {
    abstract fun onCreate(db: c_2)
    abstract fun onUpgrade(db: c_2, oldVersion: Int, newVersion: Int)
    abstract fun onDowngrade(db: c_2, oldVersion: Int, newVersion: Int)
    abstract fun onClose(db: c_2)
    abstract fun onRelease(db: c_2)
    open fun onConfigure(db: c_2) {}
    abstract fun onOpen(db: c_2)
    abstract fun onCreateTable(db: c_2)

    abstract fun computeRect(
        l: Float,
        t: Float,
        w: Float,
        h: Float
    ): RectF

    abstract fun createAnimator(db: c_2): l_2

    abstract fun getProgress(animator: f1_2): Float

    abstract fun interpolateBounds(
        from: RectF,
        to: RectF,
        fraction: RectF
    )

    abstract fun interpolateScale(
        from: RectF,
        to: RectF,
        fraction: RectF
    )

    abstract fun getStartWidth(): Int
    abstract fun getStartHeight(): Int
    abstract fun getEndWidth(): Int
    abstract fun getEndHeight(): Int
    abstract fun getOffsetX(): Int
    abstract fun getOffsetY(): Int
    abstract fun applyLayout(
        target: View,
        left: Int,
        top: Int
    )
    abstract fun applyClip(target: View, out: Rect, first: Float, second: Float)

    companion object {
        @JvmStatic
        fun deleteDatabaseFile(fileName: String) {
            // Any name containing ":memory:" is left alone.
            if (fileName.contains(":memory:")) return

            // trims characters up to ' ' from both ends
            var start = 0
            var end = fileName.length - 1
            var startFound = false

            // One loop first advances start past leading characters up to ' ', then moves end back
            // past trailing ones. For example, "  a.db \n" gives start 2, end 5 and "a.db"; an
            // all-blank name leaves start past end and an empty result.
            while (start <= end) {
                val check = if (!startFound) start else end
                val isSpace = fileName[check] <= ' '

                if (!startFound) {
                    if (!isSpace) startFound = true else start++
                } else {
                    if (!isSpace) break else end--
                }
            }

            val trimmed = fileName.subSequence(start, end + 1).toString()
            if (trimmed.isEmpty()) return

            // The trimmed text serves only as a blank check; both the log and the File use the
            // untrimmed name.
            Log.w("SupportSQLite", "deleting the database file: $fileName")
            try {
                val file = File(fileName)
                // SQLiteDatabase.deleteDatabase also removes the database's journal and WAL side
                // files; any exception is logged and not rethrown.
                SQLiteDatabase.deleteDatabase(file)
            } catch (e: Exception) {
                Log.w("SupportSQLite", "delete failed: ", e)
            }
        }
    }
}
