/*
 * Returns null when no row matches recordingId.
 */
package app.recording

/** Loads the persisted entity and maps it to a draft. */
class LoadDraftLambda(
    val recordingId: Long,
    val repository: RecordingManager,
) {
    fun invoke(): RecordingDraft? {
        val item = repository.database.recordingDao().findById(recordingId) ?: return null
        // A null title becomes an empty string, because the draft's title is non-null. Status,
        // playback URI, output path, bytes and timestamps fill the draft's existing fields in that
        // order.
        return RecordingDraft(item.id, item.userId, item.playlistId, item.channelId, item.channelTvgId, item.groupId, item.isCustomGroupContext, item.channelName, item.channelLogoUrl, item.title.orEmpty(), item.description, item.note, item.programStartUtcMillis, item.programEndUtcMillis, item.startPaddingMinutes, item.endPaddingMinutes, item.epgProgramId, item.sourceUrl, item.programIconUrl, item.status, item.playbackUri, item.outputPath, item.bytesRecorded, item.startedAt, item.completedAt)
    }
}
