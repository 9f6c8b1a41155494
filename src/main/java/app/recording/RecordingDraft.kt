/*
 * Holds the editable fields of a recording, plus the state of one that is already saved.
 */
package app.recording

data class RecordingDraft(
    val recordingId: Long = -1,
    val userId: Long,
    val playlistId: Long,
    val channelId: Int,
    val channelTvgId: String?,
    val groupId: Long,
    val isCustomGroupContext: Boolean,
    val channelName: String?,
    val channelLogoUrl: String?,
    val title: String,
    val description: String?,
    val note: String?,
    val programStartUtcMillis: Long,
    val programEndUtcMillis: Long,
    val startPaddingMinutes: Int = 0,
    val endPaddingMinutes: Int = 0,
    val epgProgramId: Long,
    val sourceUrl: String?,
    val programIconUrl: String?,
    val existingStatus: String? = null,
    val existingPlaybackUri: String? = null,
    val existingOutputPath: String? = null,
    val existingBytesRecorded: Long = 0,
    val existingStartedAt: Long = 0,
    val existingCompletedAt: Long = 0
)
