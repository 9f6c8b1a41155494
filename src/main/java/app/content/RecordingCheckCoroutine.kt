package app.content

import app.customgroups.CustomGroupRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Suspending wrapper around the store's add-to-custom-group call for the given ids, type and content.
 */
class RecordingCheckCoroutine(
    private val store: CustomGroupRepository,
    private val userId: Long,
    private val playlistId: Long,
    private val timestamp: Long,
    private val name: String,
    private val size: Long
) : suspend (CoroutineScope) -> Int {
    /**
     * Forwards every argument unchanged to the store, which adds the content to the custom group
     * and answers 1 when it was new, 0 when it was already there.
     */
    override suspend fun invoke(scope: CoroutineScope): Int =
        store.addGroupEntry(userId, playlistId, timestamp, name, size)
}
