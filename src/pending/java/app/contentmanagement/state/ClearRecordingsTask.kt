package app.contentmanagement.state

import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import md.ListUpdateTask
import td.IoDispatcher

internal class ClearRecordingsTask(
    private val viewModel: PlaylistContentManagementViewModel
) {
    /**
     * The timestamp is read before switching dispatchers and is passed in as the start time of the
     * clear.
     */
    suspend operator fun invoke(onProgress: (PlaylistTaskEvent) -> Unit) {
        val startedAt = PlaylistContentManagementViewModel.currentTimestamp(viewModel)
        ListUpdateTask.withContext(IoDispatcher.instance) {
            viewModel.storageHelper.clearRecordings(
                startedAt,
                onProgress
            )
        }
    }
}
