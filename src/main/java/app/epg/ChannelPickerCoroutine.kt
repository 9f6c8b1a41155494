/*
 * Fetches the channels of the draft's group on the IO dispatcher, then sorts them and opens a
 * searchable picker whose choice goes to a TvRecordingChannelHandler built from the draft, the
 * editor and the current group.
 */
package app.epg

import app.epg.ChannelSearchMatcher
import app.epg.GroupChoice
import app.recording.RecordingDraft
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads the channels off the main thread, then lets the user pick one for the draft.
internal suspend fun showChannelPicker(editor: TvRecordingEditorActivity, draft: RecordingDraft) {
    var channels = withContext(Dispatchers.IO) {
        editor.loadChannelsForGroup(draft.userId, draft.playlistId, draft.groupId, draft.isCustomGroupContext)
    }
    // With no channels the picker is never shown and the function returns at once.
    if (channels.isEmpty()) {
        return
    }

    val currentGroupId = draft.groupId
    // The label comes from the editor's group field text, or an empty string when that text is
    // null.
    val groups = GroupChoice(
        id = currentGroupId,
        label = editor.groupValueView.text?.toString().orEmpty(),
        isCustom = draft.isCustomGroupContext
    )
    channels = channels.sortedWith(EntityComparator(13))
    editor.showPickerDialog<ChaineTVEntity>(
        R.string.recording_editor_field_channel,
        channels,
        true,
        R.string.recording_editor_channel_search_hint,
        R.string.recording_editor_channel_search_empty,
        EpgSelectors.CHANNEL_NAME_SELECTOR,
        EpgSelectors.CHANNEL_SELECTOR,
        ChannelSearchMatcher,
        TvRecordingChannelHandler(draft, editor, groups, 0)
    )
}
