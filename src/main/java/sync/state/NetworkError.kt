/*
 * Network failure, retryable by default unless isRetryable is passed false.
 */
package sync.state

data class NetworkError(override val message: String, override val isRetryable: Boolean = true) : SyncError()
