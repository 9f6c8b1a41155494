/*
 * Builds the live channel group list for an EPG fragment, then picks and loads one group. With
 * groups present, it installs the group adapter and resolves a target group from several sources:
 * a pending restore request, the session's last group, the cached last group, or the first group.
 * It writes that choice back to the session manager and ChannelCache. It may then build a second
 * adapter for the channel recycler, installs the key listener, and either warms up the EPG on
 * startup or loads the chosen group's channels. With no groups it logs, shows an error state and a
 * toast, and empties any existing adapter.
 */
package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Ids are looked up in allGroups before groups, so a remembered group can be selected even when it
 * is not in the visible list.
 */
class ChannelGroupsLoader(
    val groups: List<GroupEntity>,
    val fragment: com.albevo.wave_iptv.EpgFragment,
    val playlistId: Long,
    val allGroups: List<GroupEntity>,
    val profileId: Long,
    val startup: Boolean,
    val view: View
) {

    /**
     * Needs the fragment attached, because requireContext throws when it is not.
     */
    suspend operator fun invoke() {
        if (groups.isNotEmpty()) {
            fragment.channelGroupAdapter = ChannelGroupAdapter(
                fragment.requireContext(),
                fragment,
                groups,
                EpgCallback(fragment, 8),
                EpgFragmentAction(fragment, 5),
                EpgCallback(fragment, 9),
                null
            )
            fragment.recyclerViewChannelGroups.adapter = fragment.channelGroupAdapter
            val lastGroupId: Long =
                fragment.sessionManager.getLastLiveGroupId(playlistId)

            var savedGroupId: Long? = null
            // A failed cache read is ignored and leaves savedGroupId null, so the cached-id
            // fallback is skipped.
            try {
                savedGroupId = ChannelCache.getLastSelectedGroupId()
            } catch (_: Exception) {
            }
            val restoreRequested: Boolean = fragment.pendingGroupRestore
            // A pending id of -999 requests favorites, just as a session value of -999 does below.
            val favoritesOnly: Boolean =
                restoreRequested && fragment.pendingGroupId == -999L
            var targetGroupId: GroupEntity? = null
            // Only a positive pending id is looked up; zero or negative ids give no restore
            // target.
            if (restoreRequested && 0L < fragment.pendingGroupId) {
                val id = fragment.pendingGroupId
                targetGroupId =
                    allGroups.firstOrNull { it.id == id }
                        ?: groups.firstOrNull { it.id == id }
            }
            var targetId: Long? = null
            // In the favorites branch, -1 becomes the selected id and -999 is stored in both the
            // cache and the session, so the next load returns here.
            if (favoritesOnly || lastGroupId == -999L) {
                fragment.setSelectedGroupId(-1L)
                fragment.currentGroupName =
                    fragment.getString(R.string.favoris)
                fragment.customGroup = false
                fragment.epgRefreshPending = true
                fragment.saveFavoritesFlag(true)
                fragment.favoritesRestorePending = true
                try {
                    ChannelCache.setLastSelectedGroupId(-999L)
                } catch (_: Exception) {
                }
                fragment.sessionManager.saveLastLiveGroupId(
                    playlistId,
                    -999L
                )
            } else {
                if (targetGroupId != null) {
                    targetId = targetGroupId.id
                }
                // -1 stands for no group and is never accepted as a match in the checks below.
                val itEpgFragment = -1L
                val containsFullGroup =
                    allGroups.any { it.id == lastGroupId && lastGroupId != itEpgFragment }
                // The order of precedence is pending restore target, then the session id, then the
                // cached id, then the first visible group. Example: no restore, session id 42
                // absent from allGroups, cached id 7 present, so targetId becomes 7.
                if (targetId == null && containsFullGroup) {
                    targetId = lastGroupId
                } else if (targetId == null) {
                    val fallbackId: Long = (savedGroupId ?: itEpgFragment)
                    val itEpgFragmentIgnored =
                        allGroups.any { it.id == fallbackId && fallbackId != itEpgFragment }
                    if (itEpgFragmentIgnored) {
                        targetId = fallbackId
                    }
                }
                if (targetId == null) {
                    targetId = groups.firstOrNull()?.id
                }
                // If the id matches neither list, selectedGroupId keeps its earlier value, and
                // that value is still persisted.
                if (targetId != null && targetId != itEpgFragment) {
                    val group =
                        allGroups.firstOrNull { it.id == targetId }
                            ?: groups.firstOrNull { it.id == targetId }
                    if (group != null) {
                        fragment.setSelectedGroupId(group.id)
                        fragment.currentGroupName =
                            group.customName ?: group.originalName
                        fragment.customGroup = group.isCustom
                    }
                    fragment.sessionManager.saveLastLiveGroupId(
                        playlistId,
                        fragment.selectedGroupId
                    )
                    ChannelCache.setLastSelectedGroupId(fragment.selectedGroupId)
                }
            }
            val selectedGroupId: Long = fragment.selectedGroupId
            // -1 means favorites, which has no row to highlight in this adapter.
            if (selectedGroupId != -1L) {
                fragment.channelGroupAdapter?.selectGroupById(selectedGroupId)
            }
            if (fragment.isAdded && !fragment.isDetached) {
                val channelRecycler = fragment.channelRecycler2
                // The second adapter is built only once, while groupAdapter3 is null, and only
                // when both the playlist and the profile ids are known.
                if (channelRecycler != null && fragment.groupAdapter3 == null && playlistId != -1L && profileId != -1L) {
                    var groupsForAdapter = groups
                    try {
                        // Any exception in this block leaves groupsForAdapter as the plain groups
                        // list.
                        val visible: Int =
                            GroupCountCache.getCount(fragment.defaultChannelId)
                        GroupCountCache.putCount(
                            visible,
                            fragment.defaultChannelId
                        )
                        // When the count allows EPG and no group carries defaultChannelId, a
                        // favorites group is put first.
                        if (fragment.isEpgAvailable(visible)) {
                            if (groups.none { it.id == fragment.defaultChannelId }) {
                                val newGroup: GroupEntity =
                                    fragment.createFavoritesGroup(playlistId)
                                groupsForAdapter = listOf(newGroup) + groups
                            }
                        }
                    } catch (_: Exception) {
                    }
                    val adapter = ChannelGroupAdapter(
                        fragment.requireContext(),
                        fragment,
                        groupsForAdapter.toList(),
                        EpgCallback(fragment, 0),
                        EpgFragmentAction(fragment, 1),
                        EpgCallback(fragment, 1),
                        EpgCallback(fragment, 2)
                    )
                    fragment.groupAdapter3 = adapter
                    channelRecycler.adapter = adapter
                    if (!fragment.cancelled) {
                        fragment.refreshGroupCounts()
                    }
                    // The favorites branch above sets epgRefreshPending, so a favorites selection
                    // also makes favorites the default here.
                    val shouldPreferFavorites =
                        fragment.epgRefreshPending || fragment.isLastShownFavorites()
                    val defaultGroupId: Long =
                        fragment.pickDefaultGroupId(
                            groupsForAdapter,
                            shouldPreferFavorites
                        )
                    // -1 from pickDefaultGroupId clears the selection instead of selecting a row.
                    if (defaultGroupId != -1L) {
                        fragment.groupAdapter3?.selectGroupById(defaultGroupId)
                    } else {
                        fragment.groupAdapter3?.setSelectedGroup(null)
                    }
                }
            }
            EpgFragment.setupGroupKeyListener(fragment)
            val finalSelectedGroupId: Long = fragment.selectedGroupId
            // The selected id is looked up only in groups. A group resolved from allGroups but not
            // visible therefore falls back to the first visible group.
            if (finalSelectedGroupId != -1L) {
                val newGroup =
                    groups.firstOrNull { it.id == finalSelectedGroupId }
                if (newGroup != null) {
                    // On startup the EPG is warmed up for the group. Otherwise its channels are
                    // loaded and groupChanged is signalled.
                    if (startup) {
                        EpgFragment.warmUpEpgOnStartup(
                            playlistId,
                            fragment,
                            newGroup
                        )
                    } else {
                        EpgFragment.loadGroupChannels(fragment, newGroup)
                        fragment.groupChanged()
                    }
                } else {
                    groups.firstOrNull()?.let {
                        if (startup) {
                            EpgFragment.warmUpEpgOnStartup(
                                playlistId,
                                fragment,
                                it
                            )
                        } else {
                            EpgFragment.loadGroupChannels(fragment, it)
                            fragment.groupChanged()
                        }
                    } ?: fragment.showNoGroup(fragment.contentView)
                }
            } else {
                // With favorites selected, startup resets focus state, while later loads only
                // signal groupChanged.
                fragment.showFavoritesGroup(fragment.contentView, true)
                if (startup) {
                    fragment.focusTransient = false
                    fragment.updateFocus(false)
                } else {
                    fragment.groupChanged()
                }
            }
            if (startup) {
                // View.post queues the task on the view's message queue, so it runs after this
                // call returns rather than inline.
                view.post(
                    EpgFragmentTask(
                        fragment,
                        15
                    )
                )
            }
        } else {
            // Empty-list path: the user sees an error state and a toast instead of a group.
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "Aucun groupe de chaînes 'LIVE' effectivement visible pour la playlist " + playlistId
            )
            val rawMessageNullable =
                fragment.getString(R.string.error_aucun_groupe_live_visible)
            fragment.setUiState(
                ErrorState(
                    rawMessageNullable
                )
            )
            ToastUtils.showToastRes(
                fragment,
                R.string.toast_aucun_groupe_de_chaines_tv_visible,
                fragment.requireContext(),
                1
            )
            // the adapter may not have been created yet
            val existingAdapter = try {
                fragment.channelGroupAdapter
            } catch (_: UninitializedPropertyAccessException) {
                null
            }
            // Emptying the list and the counts drops any groups left from an earlier load.
            existingAdapter?.updateGroupsWithCounts(emptyList(), emptyMap())
            // The key listener is installed on both paths.
            EpgFragment.setupGroupKeyListener(fragment)
        }
    }
}
