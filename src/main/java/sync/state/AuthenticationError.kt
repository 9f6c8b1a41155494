/*
 * Authentication failure, marked retryable unless the caller passes isRetryable false.
 */
package sync.state

data class AuthenticationError(override val message: String, override val isRetryable: Boolean = true) : SyncError()
