/*
 * Wraps an arbitrary suspend operation with a progress state and a navigation lock. Before the
 * block runs, the UI state gets an operation at 0 percent with no steps, a running status, and
 * navigation blocked. On success the playlist is refreshed and the given message emitted. On
 * failure the operation is cleared, the status set to error, navigation unblocked and an error
 * message emitted.
 */
package app.contentmanagement.state

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import kotlinx.coroutines.flow.update

class RunOperationLambda(
    private val viewModel: PlaylistContentManagementViewModel,
    private val operationBlock: suspend () -> Unit,
    private val successMessage: String
) {
    suspend operator fun invoke() {
        viewModel._uiState.update {
            it.copy(
                operationState = OperationState(
                    title = viewModel.appContext.getString(R.string.content_management_operation_running),
                    message = viewModel.appContext.getString(R.string.content_management_operation_preparing),
                    overallPercent = 0,
                    steps = emptyList()
                ),
                statusLine = viewModel.appContext.getString(R.string.content_management_status_running),
                isNavigationBlocked = true
            )
        }
        // The block runs in the caller's context with no dispatcher switch, so any blocking work
        // inside it has to switch context itself.
        runCatching { operationBlock() }
            .onSuccess {
                // The success path does not itself clear operationState or isNavigationBlocked.
                viewModel.refreshPlaylist()
                viewModel._messages.tryEmit(ShowMessage(successMessage, false))
            }
            .onFailure {
                viewModel._uiState.update { state ->
                    state.copy(
                        operationState = null,
                        statusLine = viewModel.appContext.getString(R.string.content_management_status_error),
                        isNavigationBlocked = false
                    )
                }
                viewModel._messages.tryEmit(
                    ShowMessage(
                        viewModel.appContext.getString(R.string.content_management_error_operation),
                        true
                    )
                )
            }
    }
}
