/*
 * Deletes one content selection through the storage helper on the IO dispatcher, stamping the run
 * with the view model's timestamp taken before the switch.
 */
package app.contentmanagement.state

import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import app.content.DeleteContentCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DeleteSelectionTask(
    private val viewModel: PlaylistContentManagementViewModel,
    private val deleteSelection: ContentSelection
) {
    suspend operator fun invoke(onProgress: (OperationState) -> Unit) {
        val startedAt = viewModel.currentTimestamp()
        withContext(Dispatchers.IO) {
            // Each progress value is cast to OperationState before it reaches the caller's
            // callback.
            DeleteContentCoroutine(deleteSelection, viewModel.storageHelper, startedAt) { onProgress(it as OperationState) }.invoke()
        }
    }
}
