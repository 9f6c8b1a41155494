/*
 * Turns all four content kinds back on in a single mergeUpdatePolicy call on the IO dispatcher. On
 * success it refreshes the playlist and emits a success message; any exception emits an error
 * message instead. This path changes no UI state fields.
 */
package app.contentmanagement.state

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReenableAllLambda(private val viewModel: PlaylistContentManagementViewModel) {
    suspend operator fun invoke() {
        val result = runCatching {
            val playlistId = viewModel.currentTimestamp()
            withContext(Dispatchers.IO) {
                viewModel.storageHelper.getPlaylistStore().mergeUpdatePolicy(playlistId, films = true, series = true, channels = true, epg = true)
            }
        }
        result.onSuccess {
            // The refresh runs only after the store write has succeeded, so the reloaded data
            // includes the updated policy.
            viewModel.refreshPlaylist()
            viewModel._messages.tryEmit(
                ShowMessage(
                    viewModel.appContext.getString(R.string.content_management_success_reenabled_all),
                    false
                )
            )
        }
            .onFailure {
                viewModel._messages.tryEmit(
                    ShowMessage(
                        viewModel.appContext.getString(R.string.content_management_error_reenable),
                        true
                    )
                )
            }
    }
}
