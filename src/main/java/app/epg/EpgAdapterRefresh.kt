/*
 * Rebuilds the EPG group list: reads a count from the favourites DAO for the time window, caches
 * it, may put a favourites group first, then installs a new ChannelGroupAdapter on the fragment
 * and its recycler and restores a group selection.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class EpgAdapterRefresh(
    private val fragment: EpgFragment,
    private val startMillis: Long,
    private val endMillis: Long,
    private val channels: List<com.albevo.wave_iptv.entity.GroupEntity>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Returns early so requireContext below never runs on a fragment that is not added.
        if (!fragment.isAdded || fragment.isDetached) return
        val adapterChannel = channels
        // A DAO exception counts as 0 and the refresh goes on.
        val dbFail = try { fragment.database.chaineFavoriteDao().countFavorites(startMillis, endMillis) } catch (e: Exception) { 0 }
        var updatedChannels = adapterChannel
        try {
            GroupCountCache.putCount(dbFail, fragment.currentChannelId)
            // If accepted, channels [A, B] become [fav, A, B]; any exception here leaves the list
            // as it was.
            if (fragment.isEpgAvailable(dbFail)) {
                val favGroup = fragment.createFavoritesGroup(endMillis)
                updatedChannels = listOf(favGroup) + adapterChannel
            }
        } catch (e: Exception) {
            // Ignore
        }
        val published = ChannelGroupAdapter(fragment.requireContext(), fragment, updatedChannels, EpgCallback(fragment, 11), EpgFragmentAction(fragment, 8), EpgCallback(fragment, 12), EpgCallback(fragment, 13))
        fragment.groupAdapter3 = published
        fragment.channelRecycler2?.adapter = published
        fragment.refreshGroupCounts()
        if (fragment.isGroupMenuOpen) {
            fragment.scheduleFocusRetry(0)
        }
        // A result of -1 means no group, so the selection is cleared.
        val groupId = fragment.pickDefaultGroupId(updatedChannels, fragment.epgRefreshPending || fragment.isLastShownFavorites())
        if (groupId != -1L) {
            fragment.groupAdapter3?.selectGroupById(groupId)
        } else {
            fragment.groupAdapter3?.setSelectedGroup(null)
        }
    }
}
