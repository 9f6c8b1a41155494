/*
 * Runs a cache cleanup operation on the IO dispatcher with the storage helper, a start timestamp
 * and the caller's progress callback.
 */
package app.contentmanagement.state

import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import app.content.CacheCleanupOperation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ClearRecordingsTask(
    private val viewModel: PlaylistContentManagementViewModel
) {
    suspend operator fun invoke(onProgress: (OperationState) -> Unit) {
        // Read before switching dispatchers, so the stamp marks when invoke was called.
        val startedAt = viewModel.currentTimestamp()
        withContext(Dispatchers.IO) {
            CacheCleanupOperation(viewModel.storageHelper, startedAt, onProgress).execute()
        }
    }
}
