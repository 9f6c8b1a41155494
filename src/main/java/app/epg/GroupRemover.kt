/*
 * Removes a group from the channel-group adapter and refreshes the group lists. It then picks a
 * group to select in the visible adapter and tells listeners that group visibility changed. If the
 * fragment is detached or the group is not visible, only a delayed refresh for that group is
 * scheduled. The selection keeps the previous choice if it is still listed. Otherwise it takes the
 * neighbour at the removed index, then the first entry. A delayed refresh with the final selected
 * id always ends the run.
 */
package app.epg

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class GroupRemover(
    private val fragment: EpgFragment,
    private val group: GroupEntity,
    private val visible: Boolean,
    private val selectedId: Long?,
    private val index: Int,
) {

    fun run() {
        if (!fragment.isAdded) {
            fragment.onDelayedRefresh(group.id)
            return
        }

        if (!visible) {
            fragment.onDelayedRefresh(group.id)
            return
        }

        fragment.channelGroupAdapter?.let {
            val pos = it.groups.indexOfFirst { entry -> entry.id == group.id }
            if (pos != -1) {
                // The adapter gets a new list rather than an in-place edit. Its data already lacks
                // the row when notifyItemRemoved(pos) reports the change.
                val remaining = it.groups.toMutableList()
                val removed = remaining.removeAt(pos)
                it.groups = remaining
                // A selection that pointed at the removed group is cleared so the adapter does not
                // keep an id it no longer lists.
                if (it.selectedGroupId == removed.id) {
                    it.selectedGroupId = null
                }
                it.notifyItemRemoved(pos)
            }
        }

        fragment.refreshGroups(selectedId, true)

        val visibleAdapter = fragment.groupAdapter3
        val list = visibleAdapter?.groups ?: emptyList()

        // The neighbour is the entry now at the removed index, clamped to the list end. For
        // example, index 5 with three groups left gives safeIndex 2, the last group. A negative
        // index or an empty list gives null.
        val nextId = when {
            index < 0 || list.isEmpty() -> null
            else -> {
                val safeIndex = index.coerceAtMost(list.lastIndex)
                list.getOrNull(safeIndex)?.id ?: list.getOrNull(safeIndex - 1)?.id
            }
        }

        // Keep the previous selection while it is still listed, otherwise fall back to the removed group's neighbour
        val resolvedId = when {
            // -1L stands for "no group" here and in the checks below.
            list.isEmpty() -> -1L
            selectedId != null && selectedId != group.id && list.any { it.id == selectedId } -> selectedId
            nextId != null -> nextId
            else -> list.get(0).id
        }

        // If the removed group was the one on screen, another must be shown. The resolved id is
        // used first, then the default group or any group with a positive id. If none fits, the
        // selection and name are cleared.
        if (fragment.currentGroupId == group.id) {
            val resolved = list.firstOrNull { it.id == resolvedId }
                ?: list.firstOrNull { it.id == fragment.defaultGroupId || it.id > 0L }

            if (resolved != null) {
                visibleAdapter?.selectGroupById(resolved.id)
                fragment.scrollToProgram(resolved.id, index)
                EpgFragment.showGroup(fragment, resolved)
            } else {
                fragment.setSelectedGroupId(-1L)
                fragment.currentGroupName = ""
            }
        } else {
            if (resolvedId != -1L) {
                visibleAdapter?.selectGroupById(resolvedId)
                fragment.scrollToProgram(resolvedId, index)
            }
        }

        LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED"))

        fragment.extendFocusLock()

        // Priority: the adapter's own selection, then the resolved id, then the fragment's current
        // group, skipping -1L at each step.
        val finalSelected = visibleAdapter?.selectedGroupId ?: resolvedId.takeIf { it != -1L } ?: fragment.currentGroupId.takeIf { it != -1L } ?: -1L
        fragment.onDelayedRefresh(finalSelected)
    }
}
