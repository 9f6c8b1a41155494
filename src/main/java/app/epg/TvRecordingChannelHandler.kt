package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.TvRecordingEditorActivity

/**
 * The recording editor's channel pick (kind 0): the draft takes the chosen channel of [group]
 * (source, logo, tvg id) and the editor shows it; picking the draft's own channel changes nothing.
 */
class TvRecordingChannelHandler(
    private val draft: RecordingDraft,
    private val editor: TvRecordingEditorActivity,
    private val group: GroupChoice,
    private val kind: Int
) : (ChaineTVEntity) -> Unit {
    override fun invoke(channel: ChaineTVEntity) {
        when (kind) {
            0 -> {
                if (channel.id == draft.channelId && group.id == draft.groupId) return
                val updated = TvRecordingEditorActivity.buildDraftFromEpg(editor, draft, draft.playlistId, group, channel)
                TvRecordingEditorActivity.applyDraftToViews(
                    editor, updated, editor.playlistValueView.text?.toString().orEmpty(), group.label
                )
            }
            else -> throw IllegalStateException("TvRecordingChannelHandler kind $kind")
        }
    }
}
