package app.contentmanagement.state

import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import md.ListUpdateTask
import td.IoDispatcher

internal class ClearOperationTask(private val viewModel: PlaylistContentManagementViewModel) {
    /**
     * Unlike the other tasks, no timestamp is taken here; the cache clear gets only the progress
     * callback.
     */
    suspend operator fun invoke(onProgress: (PlaylistTaskEvent) -> Unit) {
        ListUpdateTask.withContext(IoDispatcher.instance) {
            viewModel.storageHelper.clearAppCache(onProgress)
        }
    }
}
