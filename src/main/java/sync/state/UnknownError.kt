/*
 * Catch-all sync failure, retryable by default like network and authentication failures.
 */
package sync.state

data class UnknownError(override val message: String, override val isRetryable: Boolean = true) : SyncError()
