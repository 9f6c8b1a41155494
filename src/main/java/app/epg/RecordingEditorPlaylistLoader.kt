/*
 * Loads the user's playlists for a recording draft on the IO dispatcher, then offers them in a
 * picker dialog whose selection handler receives the draft and activity.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordingEditorPlaylistLoader(private val activity: TvRecordingEditorActivity, private val draft: RecordingDraft) {
    suspend fun run() {
        // withContext returns to the caller's dispatcher afterwards, so the dialog is shown from
        // the context run was called in.
        val playlists = withContext(Dispatchers.IO) {
            LoadPlaylistsForUser(activity, draft).invoke(null)
        }
        // With no playlists, no picker opens and run ends silently.
        if (playlists.isEmpty()) return
        activity.showPickerDialog(
            titleRes = R.string.recording_editor_field_playlist,
            choices = playlists,
            showSearch = false,
            labelSelector = RecordingEditorCallback(activity, 2),
            onSelected = RecordingEditorSelectionLambda(draft, activity, 1)
        )
    }
}
