package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadGroupList(activity: TvRecordingEditorActivity, seed: RecordingDraft) {
    // Headers are read off the main thread; an empty result shows no picker at all.
    val headers = withContext(Dispatchers.IO) {
        EpgSelectors.loadChannelHeaders(activity, seed)
    }
    if (headers.isEmpty()) return

    activity.showPickerDialog(
        titleRes = R.string.recording_editor_field_group,
        items = headers,
        showAllChoice = true,
        friendlyOf = { (it as EpgSelectors.ChannelHeader).groupName },
        onSelected = { headerValue ->
            val header = headerValue as? EpgSelectors.ChannelHeader
            val group = header?.groupName
            seed.groupName = group.orEmpty()
            activity.selectedGroup = group
        }
    )
}
