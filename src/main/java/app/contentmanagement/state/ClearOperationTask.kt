/*
 * Runs a cache cleanup job on the IO dispatcher with the view model's storage helper, handing each
 * progress state to the caller's callback.
 */
package app.contentmanagement.state

import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import app.content.CacheCleanupJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ClearOperationTask(private val viewModel: PlaylistContentManagementViewModel) {
    suspend operator fun invoke(onProgress: (OperationState) -> Unit) {
        withContext(Dispatchers.IO) {
            CacheCleanupJob(viewModel.storageHelper, onProgress).run()
        }
    }
}
