package app.epg

/**
 * Tracks a pending focus request for a specific group.
 */
internal data class PendingFocusRequest(val groupId: Long, val channelId: String?, val playlistId: Long, val reason: String,
    val startedAt: Long, val lastAttemptAt: Long, val attemptCount: Int)
