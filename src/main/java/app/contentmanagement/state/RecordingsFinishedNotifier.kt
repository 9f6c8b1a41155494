/*
 * Asks the storage helper to delete recordings with the current timestamp, false as the flag, the
 * finished-recordings title resource and the progress callback, passing null for both trailing
 * arguments.
 */
package app.contentmanagement.state

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel

internal class RecordingsFinishedNotifier(
    private val viewModel: PlaylistContentManagementViewModel
) {
    suspend operator fun invoke(onProgress: (OperationState) -> Unit) {
        val version = viewModel.currentTimestamp()
        viewModel.storageHelper.deleteRecordings(
            version,
            false,
            R.string.content_management_operation_recordings_finished_title,
            onProgress,
            null,
            null
        )
    }
}
