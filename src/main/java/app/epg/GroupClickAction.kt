/*
 * Handles a click on a channel group, with classId choosing between two flows. With classId 0,
 * clicking the already selected group only refreshes the grid or enables hardware layers. A new
 * group updates fragment state, saves it through the session manager and ChannelCache, schedules
 * an EPG preload and loads channels on an IO coroutine. Any other classId reloads when no group is
 * cached, the cached group differs, a refresh is pending or the filter is not the default;
 * otherwise it only reselects the group and shifts the list time.
 */
package app.epg

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class GroupClickAction(
    private val fragment: EpgFragment,
    private val group: GroupEntity,
    private val classId: Int
) : () -> Any {
    override fun invoke(): Any {
        when (classId) {
            0 -> {
                // Same group clicked again: nothing is reloaded, only the current view is
                // refreshed.
                if (fragment.selectedGroupId == group.id) {
                    if (fragment.viewMode == ViewMode.GRID) {
                        fragment.requestGridRefresh(true, false, false)
                    } else {
                        fragment.enableHardwareLayers()
                    }
                } else {
                    // The custom name wins over the original; a group whose customName is null
                    // shows its originalName.
                    fragment.currentGroupName = group.customName ?: group.originalName
                    fragment.selectedGroupId = group.id
                    fragment.customGroup = group.isCustom
                    fragment.isCustomGroupSelected = false
                    // Saved under the active playlist id; ChannelCache gets the same group id just
                    // after.
                    fragment.sessionManager.saveLastLiveGroupId(
                        fragment.sessionManager.activePlaylistId,
                        fragment.selectedGroupId
                    )
                    ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
                    fragment.channelsLoaded = true
                    fragment.reloadPending = false
                    fragment.lastGroupCurrent2 = true
                    fragment.channelsRequested = true
                    // The focus id falls back to -1 when there is no activity or no focused view.
                    fragment.scheduleEpgPreload(
                        fragment.activity?.currentFocus?.id ?: -1,
                        "group-change",
                        false
                    )
                    fragment.lastQuery = null
                    // Channel loading runs on an IO coroutine tied to the view lifecycle, so it is
                    // cancelled if the view is destroyed; the grid refresh below does not wait for
                    // it.
                    fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                        fragment.loadChannelsForIntegratedMenuWithFocus(group.id, fragment.selectedChannelGroup)
                    }
                    if (fragment.viewMode == ViewMode.GRID) {
                        fragment.requestGridRefresh(true, false, true)
                    } else {
                        fragment.enableHardwareLayers()
                    }
                }
            }
            else -> {
                val lastGroupId = ChannelCache.getLastSelectedGroupId()
                // Any one of these forces a reload: no group cached yet, a different group, a
                // pending EPG refresh, or a filter other than DefaultLayoutSpec.INSTANCE.
                if (lastGroupId == null ||
                    group.id != lastGroupId ||
                    fragment.epgRefreshPending ||
                    fragment.currentFilter != DefaultLayoutSpec.INSTANCE
                ) {
                    // The pending flag is cleared here so a later click on the same group can take
                    // the light path.
                    if (fragment.epgRefreshPending) {
                        fragment.epgRefreshPending = false
                        fragment.isCustomGroupSelected = false
                    }
                    fragment.selectedGroupId = group.id
                    fragment.currentGroupName = group.customName ?: group.originalName
                    fragment.updateCustomGroupFlag(group.id, group)
                    fragment.sessionManager.saveLastLiveGroupId(
                        fragment.sessionManager.activePlaylistId,
                        fragment.selectedGroupId
                    )
                    ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
                    fragment.channelGroupAdapter?.selectGroupById(group.id)
                    // Unlike the classId 0 flow, channels are loaded by a direct call here, after
                    // the grid refresh or menu collapse.
                    if (fragment.viewMode == ViewMode.GRID) {
                        fragment.requestGridRefresh(false, true, true)
                        fragment.loadChannelsForIntegratedMenuWithFocus(group.id, fragment.selectedChannelGroup)
                    } else {
                        fragment.collapseStaticMenu(true)
                        fragment.loadChannelsForIntegratedMenuWithFocus(group.id, fragment.selectedChannelGroup)
                    }
                } else {
                    fragment.channelGroupAdapter?.selectGroupById(group.id)
                    // Same group with nothing pending: channels are not reloaded and the list is
                    // moved to the current time.
                    fragment.channelList?.shiftTime(System.currentTimeMillis())
                    if (fragment.viewMode == ViewMode.GRID) {
                        fragment.requestGridRefresh(false, true, false)
                    } else {
                        // In list mode, today's date resets the grid scroll; any other date only
                        // moves focus to the grid view.
                        if (fragment.selectedChannelGroup == LocalDate.now()) {
                            fragment.resetGridScroll()
                        } else {
                            fragment.view?.findViewById<View>(R.id.programguide_grid)?.requestFocus()
                        }
                        fragment.collapseStaticMenu(true)
                    }
                }
            }
        }
        return Unit
    }
}
