package sync.state

/**
 * A failed sync step, as kept in UpdateState.error; its kinds (NetworkError, AuthenticationError,
 * DatabaseError, UnknownError) say by default whether the step may be retried.
 */
sealed class SyncError {
    abstract val message: String
    abstract val isRetryable: Boolean
}
