/*
 * Loads the group choices for a recording draft's user and playlist on the IO dispatcher, then
 * opens a picker that includes an all-choice. No dialog appears when no groups come back.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadGroupList(activity: TvRecordingEditorActivity, seed: RecordingDraft) {
    // withContext suspends until the lookup returns, so the picker only opens after loading ends.
    val headers = withContext(Dispatchers.IO) {
        activity.loadGroupChoices(seed.userId, seed.playlistId)
    }
    if (headers.isEmpty()) return

    activity.showPickerDialog(
        titleRes = R.string.recording_editor_field_group,
        items = headers,
        showAllChoice = true,
        friendlyOf = { it.label },
        // The chosen group reloads the draft's channel through the selection handler.
        onSelected = RecordingEditorSelectionLambda(seed, activity, 0)
    )
}
