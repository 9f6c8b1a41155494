/*
 * UI event that wraps a SyncError, keeping its message and retry flag.
 */
package sync.state

data class ShowError(val error: SyncError) : UiEvent()
