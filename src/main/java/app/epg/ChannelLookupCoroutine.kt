/*
 * Loads the chosen group's channels and picks one for a recording draft. It matches on tvgId when
 * the draft has one, then on the shown name (displayName unless blank, else name), then takes the
 * first channel. It returns null for an empty group.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity

internal suspend fun TvRecordingEditorActivity.lookupChannelDraft(
    draft: RecordingDraft,
    groupChoice: GroupChoice
): RecordingDraft? {
    val channels = loadChannelsForGroup(
        userId = draft.userId,
        playlistId = draft.playlistId,
        groupId = groupChoice.id,
        isCustom = groupChoice.isCustom
    )
    val selected = channels.firstOrNull { !draft.channelTvgId.isNullOrBlank() && it.tvgId == draft.channelTvgId }
        ?: channels.firstOrNull { (it.displayName?.takeIf { name -> name.isNotBlank() } ?: it.name) == draft.channelName }
        ?: channels.firstOrNull()
        ?: return null
    return buildDraftFromEpg(draft, draft.playlistId, groupChoice, selected)
}
