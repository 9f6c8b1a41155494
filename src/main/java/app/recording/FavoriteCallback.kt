package app.recording

import android.net.Uri
import java.io.IOException
import java.io.OutputStream

/** A recording file: its URI and name, how to open it for writing, and how to delete it. */
class FavoriteCallback(
    val uri: Uri,
    val name: String,
    private val opener: () -> OutputStream?,
    private val deleter: () -> Boolean
) {
    /** Opens the file for writing; the file is created fresh, [append] is kept for callers. */
    @Throws(IOException::class)
    fun open(append: Boolean): OutputStream =
        opener() ?: throw IOException("Unable to open recording output $uri")

    fun delete(): Boolean = runCatching { deleter() }.getOrDefault(false)
}
