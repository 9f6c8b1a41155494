/*
 * Loads a channel group's current items on the IO dispatcher, then switches the EPG fragment into
 * channel reorder mode. Non-favorite channels are ordered as the snapshot currently shows them,
 * and favorites are set aside as hidden items. The result goes into an EpgChannelReorderState,
 * which becomes the fragment's active tooltip controller. The fragment is then focused and
 * scrolled to the selected channel.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelReorderCoroutine(
    private val fragment: EpgFragment,
    private val snapshot: DisplayedProgramGuideSnapshot,
    private val preservedScrollUtcMillis: Long,
    private val channelId: String,
    private val programInfo: ProgramGuideSchedule
) {
    suspend fun execute() {
        // A null result means the lookup failed. Once the block returns, the following steps
        // resume in the caller's context.
        val freshTypeContext = withContext(Dispatchers.IO) {
            EpgFragment.lookupChannelMutation(
                fragment,
                channelId,
                programInfo
            )
        }

        // The fragment may have been detached while the lookup ran, so no toast or state is
        // touched in that case.
        if (!fragment.isAdded) {
            return
        }

        if (freshTypeContext == null) {
            AppHelpers.showLongToast(fragment, R.string.toast_channel_action_error, 0)
            return
        }

        val regularFreshItems = freshTypeContext.items.filter { !it.entity.isFavorite }
        // Keyed by channel id, so a duplicate id keeps the last item.
        val freshItemsByChannelId = LinkedHashMap<String, EpgChannelMutationItem>()
        for (item in regularFreshItems) {
            freshItemsByChannelId[item.channelId] = item
        }

        // Order follows the displayed snapshot. For example, displayed A,B,C with fresh
        // non-favorites C,A,D gives A,C: D is not shown and B no longer exists. Entries that are
        // not SimpleChannel are skipped. If nothing matches, the fresh non-favorites are used in
        // their own order.
        val orderedItems = snapshot.channels
            .mapNotNull { displayedChannelEntry ->
                (displayedChannelEntry as? EpgFragment.SimpleChannel)?.let { freshItemsByChannelId[it.channelId] }
            }
            .ifEmpty {
                freshTypeContext.items.filter { item -> !item.entity.isFavorite }
            }
            .toMutableList()

        // With zero or one channel there is nothing to reorder.
        if (orderedItems.size <= 1) {
            AppHelpers.showLongToast(fragment, R.string.toast_channel_reorder_unavailable, 0)
            return
        }

        // Falls back to the first item when the target is not among the visible items, for example
        // when it is a favorite.
        val selectedItem = orderedItems.firstOrNull { item ->
            EpgFragment.sameChannelId(item.channelId, freshTypeContext.targetItem.channelId)
        } ?: orderedItems.first()

        val favoriteItems = freshTypeContext.items.filter { item -> item.entity.isFavorite }

        fragment.activeTooltipController = EpgChannelReorderState(
            context = freshTypeContext,
            hiddenItems = ArrayList(favoriteItems),
            initialVisibleChannelIds = orderedItems.mapTo(ArrayList()) { item -> item.channelId },
            schedulesByChannelId = snapshot.schedulesByChannelId,
            preservedScrollUtcMillis = preservedScrollUtcMillis,
            selectedChannelId = selectedItem.channelId,
            visibleItems = orderedItems
        )

        fragment.setLastQuery(selectedItem.channelId)
        fragment.showStatusMessage(
            fragment.getString(R.string.help_channel_visibility_reorder),
            true
        )
        fragment.setMenuFocusEnabled(true)
        fragment.scrollToProgram()
    }
}
