package app.recording

/**
 * Where a recording is written: its file name, the URI the player opens, the reference stored with
 * the recording (a path, content URI or SMB URL), the file to write, and what publishes the file
 * once the recording is done (a MediaStore entry leaves its pending state).
 */
class ContentItem(
    val fileName: String,
    val playbackUri: String,
    val outputReference: String,
    val fileTarget: FavoriteCallback,
    val finalizeAction: () -> Unit = {}
)
