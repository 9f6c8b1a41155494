/*
 * Re-enables a single content type by running a ContentOperationDispatcher for it on the IO
 * dispatcher. On success the playlist is refreshed and a success message is emitted. On failure
 * only an error message is emitted, and the UI state is left untouched, unlike the load and
 * operation paths.
 */
package app.contentmanagement.state

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import app.content.ContentOperationDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReenableTypeLambda(
    private val viewModel: PlaylistContentManagementViewModel,
    private val type: ContentType
) {
    suspend operator fun invoke() {
        val result = runCatching {
            val playlistId = viewModel.currentTimestamp()
            withContext(Dispatchers.IO) {
                // execute runs off the caller's thread; refresh and messages are handled back in
                // the caller's context once withContext returns.
                ContentOperationDispatcher(type, viewModel.storageHelper, playlistId).execute()
            }
        }
        result.onSuccess {
            viewModel.refreshPlaylist()
            viewModel._messages.tryEmit(
                ShowMessage(
                    viewModel.appContext.getString(R.string.content_management_success_reenabled_type),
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
