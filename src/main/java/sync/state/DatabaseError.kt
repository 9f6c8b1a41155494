/*
 * Database failure, not retryable by default; callers may pass isRetryable true.
 */
package sync.state

data class DatabaseError(override val message: String, override val isRetryable: Boolean = false) : SyncError()
