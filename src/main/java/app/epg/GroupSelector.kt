/*
 * Makes a group the selected one. It records the selection on the fragment and in ChannelCache,
 * then highlights the group in the channel-group adapter. If the drawer is open, the group list is
 * scrolled to that row. The order matters: the fragment's selection, name and custom-group flag
 * are set before the content refresh at the end, which reads the fragment's current content state.
 * The scroll call depends on which layout manager the group list uses.
 */
package app.epg

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.async.callbacks.EpgNavigationTarget
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager

class GroupSelector(
    private val fragment: EpgFragment,
    private val selection: EpgNavigationTarget,
    private val groupName: String,
    private val group: GroupEntity,
) {

    fun run() {
        val groupId = selection.groupId

        fragment.setSelectedGroupId(groupId)
        fragment.currentGroupName = groupName

        fragment.updateCustomGroupFlag(groupId, group)

        ChannelCache.setLastSelectedGroupId(groupId)

        fragment.channelGroupAdapter?.let { adapter ->
            adapter.selectGroupById(groupId)
            
            // Scrolling happens only while the drawer is open. A missing group (position -1) is
            // skipped.
            if (fragment.drawerLayout?.isOpen == true) {
                val position = adapter.indexOfGroupId(groupId)
                if (position != -1) {
                    val rv: RecyclerView = fragment.recyclerViewChannelGroups
                    val layoutManager = rv.layoutManager
                    // The sticky manager gets its own scroll. A plain LinearLayoutManager puts the
                    // row at the top with offset 0. Any other manager falls back to the
                    // RecyclerView's scroll.
                    when (layoutManager) {
                        is StickyFocusLinearLayoutManager -> {
                            layoutManager.scrollToPositionSticky(fragment.recyclerViewChannelGroups, position)
                        }

                        is LinearLayoutManager -> {
                            layoutManager.scrollToPositionWithOffset(position, 0)
                        }

                        else -> {
                            fragment.recyclerViewChannelGroups.scrollToPosition(position)
                        }
                    }
                }
            }
        }
        // Runs even when the adapter is null, so content is refreshed for the new selection in
        // every case.
        fragment.refreshContent(fragment.contentState)
    }
}
