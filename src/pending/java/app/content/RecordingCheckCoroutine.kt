package app.content

import androidx.leanback.widget.i2_2

/**
 * Suspending wrapper around the store's boolean check for the given ids, name and size.
 */
class RecordingCheckCoroutine(
    private val store: i2_2,
    private val userId: Long,
    private val playlistId: Long,
    private val timestamp: Long,
    private val name: String,
    private val size: Long
) {
    /**
     * Forwards every argument unchanged to the store check.
     */
    suspend operator fun invoke(): Boolean =
        store.q(userId, playlistId, timestamp, name, size)
}
