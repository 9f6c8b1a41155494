/*
 * Validates a recording draft, derives its padded recording window, and rejects it when
 * listForPlaylist returns any row for that window; otherwise it inserts or updates the recording
 * row. The draft supplies most fields, while the window and status are computed here, and output
 * fields survive only for active statuses. After saving, the row is re-read and its destination
 * URI is stored in shared preferences under its id. Alarms are then scheduled through CursorUtil
 * and notifyRecordingsChanged is called. Each failure returns a SaveResult carrying a string
 * resource id, and success carries the saved recording id.
 */
package app.recording

import alarms.RecordingAlarmScheduler as CursorUtil
import android.content.Context
import android.text.TextUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.RecordingEntity
import app.util.AppUtils

class RecordingScheduler(
    private val request: RecordingDraft,
    private val repository: RecordingManager,
    private val destinationUri: String?
) {

    suspend fun schedule(): SaveResult {
        val startPaddingMinutes = request.startPaddingMinutes
        val endPaddingMinutes = request.endPaddingMinutes
        val requestedUserId = request.userId
        val requestedPlaylistId = request.playlistId
        val requestedChannelId = request.channelId
        val programStartUtcMillis = request.programStartUtcMillis
        val programEndUtcMillis = request.programEndUtcMillis
        val normalizedTitle = request.title.trim()
        val requestedId = request.recordingId

        // Channel ids must be positive, while -1 marks a missing playlist or user; any of these
        // fails before the title is checked.
        if (requestedChannelId <= 0 || requestedPlaylistId == -1L || requestedUserId == -1L) {
            return SaveResult(errorResId = R.string.recording_error_invalid_context)
        }
        if (TextUtils.isEmpty(normalizedTitle)) {
            return SaveResult(errorResId = R.string.recording_error_missing_title)
        }
        if (programEndUtcMillis <= programStartUtcMillis) {
            return SaveResult(errorResId = R.string.recording_error_invalid_range)
        }

        // Padding widens the window: a program from 1_000_000 to 4_600_000 ms, with 5 and 10
        // minutes of padding, gives 700_000 to 5_200_000.
        val effectiveStartUtcMillis = programStartUtcMillis - startPaddingMinutes * 60_000L
        val effectiveEndUtcMillis = programEndUtcMillis + endPaddingMinutes * 60_000L
        // This check is needed again because padding can be negative: a 10-minute program with -6
        // start and -5 end padding would end one minute before it starts.
        if (effectiveEndUtcMillis <= effectiveStartUtcMillis) {
            return SaveResult(errorResId = R.string.recording_error_invalid_range)
        }

        // requestedId is passed along with the padded window, and any returned row blocks the save
        // as a conflict.
        val overlappingRecordings = repository.database.recordingDao().listForPlaylist(
            effectiveStartUtcMillis,
            effectiveEndUtcMillis,
            requestedId
        )
        if (overlappingRecordings.isNotEmpty()) {
            return SaveResult(errorResId = R.string.recording_error_conflict)
        }

        val now = System.currentTimeMillis()
        val recording = if (requestedId > 0L) {
            // An existing id whose row is missing falls back to a fresh entity carrying that id;
            // an unset createdAt becomes now.
            val current = repository.database.recordingDao().findById(requestedId) ?: RecordingEntity()
            current.id = requestedId
            current.createdAt = if (current.createdAt > 0L) current.createdAt else now
            current
        } else {
            RecordingEntity().also { it.createdAt = now }
        }

        val existingStatus = request.existingStatus
        // New recordings, those with no known status, and those with a finished status (isFinished)
        // all start over as PLANNED; any other status is kept.
        val status = if (requestedId <= 0L || RecordingStatusChecks.isFinished(existingStatus) || existingStatus == null) {
            "PLANNED"
        } else {
            existingStatus
        }

        // Replanning an existing recording that had finished removes its old files with
        // cleanupFiles before its fields are reset below.
        if (requestedId > 0L && status == "PLANNED" && RecordingStatusChecks.isFinished(existingStatus)) {
            repository.cleanupFiles(recording)
        }

        // A blank URL becomes null after trimming; otherwise adjustStreamUrl's result is used, or
        // the trimmed URL when that returns null.
        val adjustedSourceUrl = request.sourceUrl?.trim()?.takeIf { it.isNotBlank() }?.let { sourceUrl ->
            AppUtils.adjustStreamUrl(repository.appContext, sourceUrl) ?: sourceUrl
        }

        recording.userId = requestedUserId
        recording.playlistId = requestedPlaylistId
        recording.channelId = requestedChannelId
        recording.channelTvgId = request.channelTvgId
        recording.groupId = request.groupId
        recording.isCustomGroupContext = request.isCustomGroupContext
        recording.channelName = request.channelName
        recording.channelLogoUrl = request.channelLogoUrl
        recording.title = normalizedTitle
        recording.description = request.description
        recording.note = request.note
        recording.programStartUtcMillis = programStartUtcMillis
        recording.programEndUtcMillis = programEndUtcMillis
        recording.startPaddingMinutes = startPaddingMinutes
        recording.endPaddingMinutes = endPaddingMinutes
        recording.effectiveStartUtcMillis = effectiveStartUtcMillis
        recording.effectiveEndUtcMillis = effectiveEndUtcMillis
        recording.epgProgramId = request.epgProgramId
        recording.sourceUrl = adjustedSourceUrl
        recording.programIconUrl = request.programIconUrl
        recording.status = status
        // Output and progress fields are kept only for active statuses (isActive); otherwise they
        // are reset so stale data is not shown.
        recording.playbackUri = if (RecordingStatusChecks.isActive(status)) request.existingPlaybackUri else null
        recording.outputPath = if (RecordingStatusChecks.isActive(status)) request.existingOutputPath else null
        recording.bytesRecorded = if (RecordingStatusChecks.isActive(status)) request.existingBytesRecorded else 0L
        recording.startedAt = if (RecordingStatusChecks.isActive(status)) request.existingStartedAt else 0L
        recording.completedAt = if (RecordingStatusChecks.isActive(status)) request.existingCompletedAt else 0L
        recording.updatedAt = now
        // Every save clears the failure reason, even when the status is kept.
        recording.failureReason = null
        // The check is on the whole string, so '.../live.m3u8' counts as HLS but
        // '.../live.m3u8?x=1' does not.
        recording.isHls = adjustedSourceUrl != null && adjustedSourceUrl.endsWith(".m3u8")

        // Updates keep the requested id, while inserts take the id returned by insertRecording.
        val savedId = if (requestedId > 0L) {
            repository.database.recordingDao().updateRecording(recording)
            recording.id
        } else {
            repository.database.recordingDao().insertRecording(recording)
        }

        // Reading the row back confirms the save and supplies the stored values that the
        // preference, alarm and notify steps below use.
        val savedRecording = repository.database.recordingDao().findById(savedId)
        if (savedRecording == null) {
            return SaveResult(errorResId = R.string.recording_error_save_failed)
        }

        // Remember where this recording should be written; blank means the app's default location.
        savedRecording.id.takeIf { it > 0L }?.let { recordingEntityId ->
            repository.appContext.applicationContext.getSharedPreferences(
                "recording_destination_preferences",
                Context.MODE_PRIVATE
            ).edit()
                .putString(
                    "recording_tree_uri_" + recordingEntityId,
                    destinationUri?.takeIf { it.isNotBlank() } ?: "__app_default__"
                )
                .apply()
        }

        // PLANNED recordings get start and end alarms; recordings already in an active status only
        // need the stop alarm.
        if (savedRecording.status == "PLANNED") {
            CursorUtil.scheduleStart(
                repository.appContext,
                savedRecording.id,
                savedRecording.effectiveStartUtcMillis,
                savedRecording.effectiveEndUtcMillis
            )
        } else if (RecordingStatusChecks.isActive(savedRecording.status)) {
            CursorUtil.scheduleStop(
                repository.appContext,
                savedRecording.id,
                savedRecording.effectiveEndUtcMillis
            )
        }
        // Listeners are told only after the row, the preference and the alarms are in place.
        repository.notifyRecordingsChanged(
            savedRecording.userId,
            savedRecording.playlistId,
            savedRecording.id
        )
        return SaveResult(recordingId = savedRecording.id)
    }
}
