/*
 * Handles a picker selection for the recording editor: kind 0 receives a group choice and any
 * other kind receives a playlist. The selection is compared with the draft captured when the
 * picker opened. Only a change launches an update, which uses the activity's current draft.
 */
package app.epg

import androidx.lifecycle.lifecycleScope
import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import kotlinx.coroutines.launch

class RecordingEditorSelectionLambda(
    private val state: RecordingDraft,
    private val activity: TvRecordingEditorActivity,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val selectedGroup = p1 as GroupChoice
                // A group counts as changed when either its id or its custom flag differs from the
                // captured draft.
                if (selectedGroup.id != state.groupId || selectedGroup.isCustom != state.isCustomGroupContext) {
                    activity.draft?.let { draft ->
                        activity.lifecycleScope.launch {
                            PlaylistLabelUpdater(activity, draft, selectedGroup)()
                        }
                    }
                }
            }
            else -> {
                val playlistId = (p1 as PlaylistEntity).playlistId
                // Picking the playlist already in the captured draft does nothing.
                if (playlistId != state.playlistId) {
                    activity.draft?.let { draft ->
                        activity.lifecycleScope.launch {
                            RecordingEditorLoader(activity, draft, playlistId).load()
                        }
                    }
                }
            }
        }
    }
}
