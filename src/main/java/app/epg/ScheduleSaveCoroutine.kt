/*
 * Suspends while the editor activity loads group choices for the draft's user and playlist.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity

suspend fun scheduleSaveCoroutine(activity: TvRecordingEditorActivity, request: RecordingDraft) =
    activity.loadGroupChoices(request.userId, request.playlistId)
