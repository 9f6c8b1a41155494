package app.zalvolin

/**
 * ZalvoLinItem - Data class representing a card in the TV "My Wave" screen.
 *
 * <p>This is a pure rendering model used by the card layout.</p>
 */
data class ZalvoLinItem(
    val stableId: String,
    val sectionId: ZalvoLinSectionId,
    val kind: ZalvoLinItemKind,

    /** User ID owning this item. */
    val userId: Long,

    /** Playlist ID this item is tied to. */
    val playlistId: Long,

    /** Channel metadata; the logo URL is used for the channel logo on the card. */
    val channelId: Int,
    val channelTvgId: String?,
    val groupId: Long,
    val isCustomGroupContext: Boolean,
    val channelName: String,
    val channelLogoUrl: String?,

    /** Live stream URL. */
    val liveStreamUrl: String?,

    /** Playback URI, preferred over [liveStreamUrl] by [resolvePlaybackUri]. */
    val playbackUri: String?,

    /** Card overlay text. */
    val cardTitle: String,
    val cardSubtitle: String?,
    val cardMeta: String?,

    /** Detail text. */
    val detailTitle: String,
    val detailDescription: String?,

    /** Detail time fields (UTC millis). */
    val detailStartUtcMillis: Long,
    val detailEndUtcMillis: Long,

    /** Program icon URL, also loaded as the card backdrop. */
    val detailProgramIconUrl: String?,

    /** Progress percent, or null when no progress bar is shown. */
    val progressPercent: Int?,
    val progressLabel: String? = null,

    /** Badge text and kind. */
    val badgeText: String?,
    val badgeKind: ZalvoLinBadgeKind,

    val reminderId: Long = -1L,
    val recordingId: Long = -1L,
    val recordingStatus: String? = null,

    /** Recorded bytes. */
    val bytesRecorded: Long = 0L,

    /** Recording failure reason. */
    val failureReason: String? = null,

    /** Recorded duration, shown as a badge on successful recording cards. */
    val recordedDurationMillis: Long? = null
) {

    /**
     * Resolve the URI that playback should use.
     *
     * <p>Priority: explicit [playbackUri], then the live stream URL.</p>
     */
    fun resolvePlaybackUri(): String? = playbackUri ?: liveStreamUrl
}
