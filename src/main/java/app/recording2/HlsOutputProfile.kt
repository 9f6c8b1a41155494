/*
 * Pairs a file extension with its MIME type for HLS output.
 */
package app.recording2

internal data class HlsOutputProfile(
    val extension: String,
    val mimeType: String,
)
