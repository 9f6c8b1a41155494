package app.recording

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

// Mode 0 clears the pending flag of the uri; any other mode has the media store scan the file.
internal class PendingFlagClearer(
    private val context: Context,
    private val uri: Uri,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                // IS_PENDING exists only from Android Q, so older versions return without touching
                // the uri.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
                // A failed update is swallowed, so clearing the flag never throws into the caller.
                runCatching {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.IS_PENDING, 0)
                    }
                    context.contentResolver.update(uri, values, null, null)
                }
            }
            // A plain file is published by scanning it into the media store.
            else -> uri.path?.let { android.media.MediaScannerConnection.scanFile(context, arrayOf(it), null, null) }
        }
    }
}
