/*
 * Turns an EPG recording request into an editor draft plus playlist and group labels. It picks a
 * group, then a channel within it, builds the draft through the activity and reads the playlist
 * name; null results when no channel or draft is found.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity

internal class RecordingSourceLookup(
    private val activity: TvRecordingEditorActivity,
    private val request: RecordingDraft,
    private val startTime: Long
) {

    suspend fun run(): Triple<RecordingDraft, String, String>? {
        val sourceRequest = this.request
        val groups =
            this.activity.loadGroupChoices(sourceRequest.userId, startTime)
        val initialGroup = this.activity.getGroupDisplayName(sourceRequest.groupId, sourceRequest.isCustomGroupContext)
        // Group choice: label matching the request's display name, else the first loaded group,
        // else a placeholder with id -1.
        val group = groups.firstOrNull { it.label == initialGroup } ?: groups.firstOrNull() ?: GroupChoice(
            id = -1L,
            label = this.activity.getString(R.string.recording_editor_group_unknown),
            isCustom = false
        )
        val channels = this.activity.loadChannelsForGroup(this.request.userId, startTime, group.id, group.isCustom)
        // Channel choice: same non-blank tvgId, else display name (raw name if blank) equal to the
        // request's, else the first channel.
        val channel = channels.firstOrNull {
            val tvgId = this.request.channelTvgId
            !tvgId.isNullOrBlank() && it.tvgId == tvgId
        }
            ?: channels.firstOrNull { c ->
                val label = c.getDisplayName()?.takeIf { it.isNotBlank() } ?: c.name
                label == this.request.channelName
            } ?: channels.firstOrNull()
            ?: return null
        val designer = TvRecordingEditorActivity.buildDraftFromEpg(this.activity, this.request, startTime, group, channel) ?: return null
        val playlist = this.activity.database.playlistDao().getPlaylistById(designer.playlistId)
        val sourceLabel =
            playlist?.name?.takeIf { it.isNotBlank() } ?: this.activity.getString(R.string.recording_editor_playlist_unknown)
        return Triple(designer, sourceLabel, group.label)
    }
}
