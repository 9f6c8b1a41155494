/*
 * Copies the fragment's current group name, channel list and selected group id into the shared
 * channel cache. It then marks a selection as pending and applies the fragment's pending
 * selection.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class GroupRefresher(
    private val fragment: EpgFragment,
    private val groups: List<com.albevo.wave_iptv.ChaineTVEntity>,
) {
    fun refresh() {
        val previousGroupName = ChannelCache.currentGroup
        ChannelCache.setCurrentGroup(fragment.currentGroupName)
        ChannelCache.setChannels(groups)
        ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
        fragment.selectionPending = true
        fragment.applySelection(fragment.pendingSelection)
    }
}
