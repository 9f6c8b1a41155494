/*
 * Makes a group the fragment's current one, highlights it in the group list and scrolls that list
 * to it, then replays the fragment's pending scroll. The fragment's selected id, custom-group flag
 * and group name are set first, before the adapter and list are touched.
 */
package app.epg

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager

class ScrollToGroup(private val fragment: EpgFragment, var groupId: Long, var groupName: String) {

    suspend fun run() {
        fragment.selectedGroupId = groupId
        fragment.updateCustomGroupFlag(groupId = groupId, group = null)
        fragment.currentGroupName = groupName

        // S'assurer que le bon groupe est sélectionné
        fragment.channelGroupAdapter?.let { adapter: ChannelGroupAdapter ->
            val groupPosition = adapter.indexOfGroupId(groupId)
            // -1 means the id is not in the adapter; then nothing is selected or scrolled, but the
            // pending scroll below still runs.
            if (groupPosition != -1) {
                adapter.selectGroupById(groupId)

                // Scroll vers le groupe avec focus
                fragment.recyclerViewChannelGroups.run {
                    val layoutManager = layoutManager
                    if (layoutManager is StickyFocusLinearLayoutManager) {
                        layoutManager.scrollToPositionSticky(this, groupPosition)
                    } else if (layoutManager is LinearLayoutManager) {
                        // Offset 0 places the group's item at the top edge of the list rather than
                        // just scrolling it into view.
                        layoutManager.scrollToPositionWithOffset(groupPosition, 0)
                    } else {
                        this.scrollToPosition(groupPosition)
                    }
                }
            } else {
                Log.w("com.albevo.wave_iptv.EpgFragment","onResume: Groupe ID $groupId non trouvé dans channelGroupAdapter")
            }
        }

        fragment.requestScroll(fragment.pendingScroll)
    }
}
