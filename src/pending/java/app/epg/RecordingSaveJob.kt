/*
 * Saves a recording draft with gaps filled from the chosen channel and playlist, then shows the
 * saved result in the editor views.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun recordingSaveJob(activity: TvRecordingEditorActivity, recording: RecordingDraft, startTime: Long, playlistItem: GroupChoice, channel: ChaineTVEntity) {
                // Ensure scheduling runs off the main thread.
                val updated = withContext(Dispatchers.IO) {
                    // Draft values win; a start time of zero or less uses startTime, and
                    // playlistId comes from the playlist item only when its value is a Long.
                    RecordingStarter.upsertAndSchedule(
                        activity,
                        draftOverride = recording.copy(
                            startTimeMs = recording.startTimeMs.takeIf { it > 0L } ?: startTime,
                            playlistId = recording.playlistId ?: (playlistItem.value as? Long),
                            streamUrl = recording.streamUrl ?: channel.link,
                            posterUrl = recording.posterUrl ?: channel.logo,
                            startTimeText = recording.startTimeText,
                            stopTimeText = recording.stopTimeText
                        )
                    )
                }
                // A null result leaves the views unchanged; the view update runs after withContext
                // returns to the caller's dispatcher.
                if (updated != null) {
                    val channelName = activity.playlistValueView.text?.toString().orEmpty()
                    TvRecordingEditorActivity.applyDraftToViews(activity, updated, channelName, playlistItem.label)
                }
            }
