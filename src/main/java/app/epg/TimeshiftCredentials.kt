package app.epg

/**
 * Server address and login used for timeshift playback.
 */
data class TimeshiftCredentials(
    val serverUrl: String,
    val username: String,
    val password: String,
)
