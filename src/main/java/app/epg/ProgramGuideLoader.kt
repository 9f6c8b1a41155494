package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the available custom-groups for the selected schedule slot, then
 * shows them in an anchored popup. If no custom-groups are available,
 * falls back to a toast message.
 */
private class ProgramGuideLoader(
    private val startTime: Long,
    private val endTime: Long,
    private val fragment: EpgFragment,
    private val selection: EpgSelection
) {
    suspend fun run() {
        // The groups are loaded on the IO dispatcher, then work returns to the caller's context to
        // touch the UI.
        val customGroups = withContext(Dispatchers.IO) {
            @Suppress("UNCHECKED_CAST")
            (CustomGroupLoader(fragment, startTime, endTime).run() as List<com.albevo.wave_iptv.entity.GroupEntity>?)
        }
        // The fragment may be detached during the load; if so, nothing is shown.
        if (!fragment.isAdded) {
            return
        } else if (!customGroups.isNullOrEmpty()) {
            val anchor = selection.anchorView
            val channelRef = selection.channelId
            EpgFragment.showGroupPopup(fragment, anchor, customGroups, channelRef, startTime, endTime)
        } else {
            AppHelpers.showLongToast(fragment, R.string.custom_groups_picker_empty, 0)
        }
    }
}
