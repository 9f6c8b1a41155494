/*
 * Loads a storage summary for one playlist and folds it into the view model's UI state. It first
 * marks the state as loading, then runs the summary coroutine on the IO dispatcher. On success it
 * stores the snapshot and resets the selection, preset and status line. On failure it sets an
 * error status and emits an error message. Both outcomes end with isLoading false and navigation
 * unblocked.
 */
package app.contentmanagement.state

import app.content.PlaylistSummaryCoroutine
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

class LoadStorageLambda(
    private val viewModel: PlaylistContentManagementViewModel,
    private val playlistId: Long
) {
    suspend operator fun invoke() {
        // Clearing operationState here drops any progress view left from an earlier operation, so
        // only the loading flag shows activity.
        viewModel._uiState.update {
            it.copy(
                isLoading = true,
                operationState = null,
                isNavigationBlocked = false
            )
        }
        val result = runCatching {
            withContext(Dispatchers.IO) {
                app.content.PlaylistSummaryCoroutine(viewModel.storageHelper, playlistId).invoke()
            }
        }
        result.onSuccess { snapshot ->
            viewModel.activePlaylistIdCache = snapshot.playlistId
            viewModel._uiState.update {
                // A new snapshot comes with an empty delete selection and no preset, so choices
                // made against the earlier figures are not carried over.
                it.copy(
                    isLoading = false,
                    snapshot = snapshot,
                    deleteSelection = ContentSelection(),
                    selectedPreset = null,
                    operationState = null,
                    statusLine = viewModel.appContext.getString(R.string.content_management_status_idle),
                    isNavigationBlocked = false
                )
            }
        }
            .onFailure {
                viewModel._uiState.update {
                    it.copy(
                        isLoading = false,
                        operationState = null,
                        statusLine = viewModel.appContext.getString(R.string.content_management_status_error),
                        isNavigationBlocked = false
                    )
                }
                viewModel._messages.tryEmit(
                    ShowMessage(
                        viewModel.appContext.getString(R.string.content_management_error_loading),
                        true
                    )
                )
            }
    }
}
