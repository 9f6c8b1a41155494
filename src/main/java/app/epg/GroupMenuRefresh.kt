/*
 * Rebuilds the group menu adapter from the groups already held by groupAdapter4, attaches it to
 * channelRecycler2 and selects a starting group. Nothing happens unless the fragment is added, not
 * detached, and groupAdapter4 is non-null. A favorites group built from groupId is put first when
 * the EPG is available and no existing group has the favorites id yet.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

internal class GroupMenuRefresh(private val fragment: EpgFragment, private val groupId: Long) {
    fun run() {
        var allGroups: List<GroupEntity>
        var defaultGroupId: Long
        if (fragment.isAdded && !fragment.isDetached) {
            if (fragment.groupAdapter4 != null) {
                allGroups = fragment.groupAdapter4!!.groups
                // Any exception while checking for or building the favorites group is swallowed,
                // so the menu is still built from the plain group list.
                try {
                    if (fragment.isEpgAvailable(null) &&
                        allGroups.none { it.id == fragment.favoritesGroupId }
                    ) {
                        allGroups = listOf(fragment.createFavoritesGroup(groupId)) + allGroups
                    }
                } catch (_: Exception) {
                }
                val context = fragment.requireContext()
                fragment.groupAdapter3 = ChannelGroupAdapter(
                    context,
                    fragment,
                    allGroups.toList(),
                    EpgCallback(fragment, 14),
                    EpgFragmentAction(fragment, 10),
                    EpgCallback(fragment, 15),
                    EpgCallback(fragment, 16)
                )
                fragment.channelRecycler2?.adapter = fragment.groupAdapter3
                fragment.refreshGroupCounts()
                val isFavorites = fragment.isLastShownFavorites() || fragment.epgRefreshPending()
                defaultGroupId = fragment.pickDefaultGroupId(allGroups, isFavorites)
                // A -1 id from pickDefaultGroupId means no group was chosen, so the selection is
                // cleared instead of set.
                if (defaultGroupId != -1L) {
                    fragment.groupAdapter3?.selectGroupById(defaultGroupId)
                } else {
                    fragment.groupAdapter3?.setSelectedGroup(null)
                }
                // Logs the number of groups in the configured menu
                Log.w("com.albevo.wave_iptv.EpgFragment", "Adapter du menu intégré configuré avec fallback drawer - " + allGroups.size + " groupes")
                if (fragment.integratedMenuVisible) {
                    fragment.scheduleFocusRetry(0)
                }
            } else {
                return
            }
        }
    }
}
