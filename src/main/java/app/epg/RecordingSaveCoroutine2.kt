/*
 * Loads a draft's group channels for the recording editor, passing its user, playlist, group and
 * custom-group flag to loadChannelsForGroup.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity

private suspend fun TvRecordingEditorActivity.recordingSaveCoroutine2(draft: RecordingDraft) =
    loadChannelsForGroup(
        userId = draft.userId,
        playlistId = draft.playlistId,
        groupId = draft.groupId,
        isCustom = draft.isCustomGroupContext
    )
