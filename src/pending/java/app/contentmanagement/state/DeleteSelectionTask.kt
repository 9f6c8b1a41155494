package app.contentmanagement.state

import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import md.ListUpdateTask
import td.IoDispatcher

internal class DeleteSelectionTask(
    private val viewModel: PlaylistContentManagementViewModel,
    private val deleteSelection: ContentSelection
) {
    /**
     * The timestamp is taken on the calling context, before the switch to the IO dispatcher.
     */
    suspend operator fun invoke(onProgress: (PlaylistTaskEvent) -> Unit) {
        val startedAt = PlaylistContentManagementViewModel.currentTimestamp(viewModel)
        // The deletion runs on the IO dispatcher, and onProgress is called from there.
        ListUpdateTask.withContext(IoDispatcher.instance) {
            viewModel.storageHelper.deleteSelection(
                deleteSelection,
                startedAt,
                onProgress
            )
        }
    }
}
