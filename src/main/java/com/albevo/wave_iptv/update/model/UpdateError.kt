/*
 * Models the closed set of failures an update can report, each with a message and a retry flag
 * whose default depends on the kind; callers may override either value per instance.
 */
package com.albevo.wave_iptv.update.model

sealed class UpdateError {
    abstract val message: String
    /**
     * Defaults to true for network, authentication and unknown errors, and to false for database
     * and parse errors.
     */
    abstract val isRetryable: Boolean
    
    data class NetworkError(
        override val message: String,
        override val isRetryable: Boolean = true
    ) : UpdateError()
    
    data class AuthenticationError(
        override val message: String,
        override val isRetryable: Boolean = true
    ) : UpdateError()
    
    data class DatabaseError(
        override val message: String,
        override val isRetryable: Boolean = false
    ) : UpdateError()
    
    data class ParseError(
        override val message: String,
        override val isRetryable: Boolean = false
    ) : UpdateError()
    
    data class UnknownError(
        override val message: String = "Erreur inconnue",
        override val isRetryable: Boolean = true
    ) : UpdateError()
}
