/*
 * Makes the same deleteRecordings call as the finished-recordings variant, except that it passes
 * true as the flag and uses the playlist title resource; the timestamp is read once per invoke.
 */
package app.contentmanagement.state

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel

internal class RecordingsPlaylistNotifier(
    private val viewModel: PlaylistContentManagementViewModel
) {
    suspend operator fun invoke(onProgress: (OperationState) -> Unit) {
        val version = viewModel.currentTimestamp()
        viewModel.storageHelper.deleteRecordings(
            version,
            true,
            R.string.content_management_operation_recordings_playlist_title,
            onProgress,
            null,
            null
        )
    }
}
