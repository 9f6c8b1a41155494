/*
 * Screen state for content management: loading, storage snapshot, selection and preset, running
 * operation, status text and navigation blocking.
 */
package app.contentmanagement.state

import contentstate.ContentAction

data class PlaylistContentManagementUiState(
    val isLoading: Boolean,
    val snapshot: PlaylistStorageSnapshot?,
    val deleteSelection: ContentSelection,
    val selectedPreset: ContentAction?,
    val operationState: OperationState?,
    val statusLine: String,
    val isNavigationBlocked: Boolean
)
