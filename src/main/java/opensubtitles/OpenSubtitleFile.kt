/*
 * Immutable value tying an Android Uri to its language, MIME type and optional file name.
 */
package opensubtitles

import android.net.Uri

data class OpenSubtitleFile(
    val uri: Uri,
    val language: String,
    val fileName: String?,
    val mimeType: String
)
