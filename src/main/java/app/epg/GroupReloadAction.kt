/*
 * Applies a reloaded group list to the fragment's group adapter and repairs the selected group if
 * it has gone. It then refreshes the channel list and hands the items and groups to the optional
 * callback. The callback runs whether or not the adapter exists.
 */
package app.epg

import android.util.Log

/**
 * Pushes reloaded groups into the group adapter and, when the selected group is gone, falls back to the
 * first group (or to no selection).
 */
internal class GroupReloadAction(
    private val fragment: com.albevo.wave_iptv.EpgFragment,
    private val groups: List<com.albevo.wave_iptv.entity.GroupEntity>,
    private val customNames: Map<*, *>,
    private val callback: ((List<*>, List<com.albevo.wave_iptv.entity.GroupEntity>) -> Unit)?,
    private val items: List<*>
) {
    fun reload() {
        val adapter = fragment.channelGroupAdapter
        if (adapter != null) {
            @Suppress("UNCHECKED_CAST")
            adapter.updateGroupsWithCounts(groups, customNames as Map<Long, Int>)
            // Selection is repaired only when no EPG refresh is pending and a group is selected,
            // where -1 means no selection.
            if (!fragment.epgRefreshPending && fragment.selectedGroupId != -1L) {
                if (groups.none { it.id == fragment.selectedGroupId }) {
                    // Example: selected id 3 with reloaded ids [5, 9] gives 5, while an empty list
                    // gives -1 and clears the selection.
                    val firstId = groups.firstOrNull()?.id ?: -1L
                    if (firstId != -1L) {
                        fragment.setSelectedGroupId(firstId)
                        val group = groups.firstOrNull { it.id == firstId }
                        fragment.currentGroupName = group?.let { it.customName ?: it.originalName }
                            ?: fragment.currentGroupName
                        fragment.customGroup = group?.isCustom ?: false
                        // Cache failures are ignored, so the fragment keeps the new selection.
                        try {
                            ChannelCache.currentGroup
                            ChannelCache.setLastSelectedGroupId(firstId)
                        } catch (_: Exception) {
                        }
                    } else {
                        fragment.setSelectedGroupId(-1L)
                        fragment.customGroup = false
                    }
                }
            }
            // Runs after every adapter update, even when the selection did not change.
            fragment.refreshChannelList(null, false)
        } else {
            Log.w("com.albevo.wave_iptv.EpgFragment", "ChannelGroupAdapter non initialisé lors du rechargement des groupes.")
        }
        callback?.invoke(items, groups)
    }
}
