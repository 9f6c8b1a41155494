/*
 * Looks up a channel's mutation context on the IO dispatcher and toggles its hidden state there
 * through ToggleChannelHiddenState. It then picks the channel to select next, hands the new lists
 * to applyScheduleData, broadcasts the change and shows a toast. A null context or a failed toggle
 * ends with an error toast.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveRecordingLambda(
    private val fragment: EpgFragment,
    private val entryHolder: DisplayedProgramGuideSnapshot,
    private val groupId: Long,
    private val channelKey: String,
    private val actionInfo: ProgramGuideSchedule
) {
    suspend fun run() {
        val mutationContext: app.epg.EpgChannelMutationContext? =
            withContext(Dispatchers.IO) {
                EpgFragment.lookupChannelMutation(
                    fragment,
                    channelKey,
                    actionInfo
                )
            }
        // Checked after the IO switch, since the fragment may have been detached during the
        // lookup.
        if (!fragment.isAdded) return
        if (mutationContext == null) {
            fragment.showToast(R.string.toast_channel_action_error, 0)
            return
        }
        val items = mutationContext.items
        // Items whose visible flag is false, captured before the toggle so the target's old index
        // can be found later.
        val visibleBefore = ArrayList<app.epg.EpgChannelMutationItem>().also { list ->
            for (item in items) {
                if (!item.entity.visible) list.add(item)
            }
        }
        // hiding is true when the target's visible flag is false; after a successful toggle the
        // flag is set to hiding, which inverts it.
        val hiding = !mutationContext.targetItem.entity.visible
        val success: Boolean =
            withContext(Dispatchers.IO) {
                ToggleChannelHiddenState(fragment, mutationContext, hiding).run()
            }
        if (!success) {
            fragment.showToast(R.string.toast_channel_action_error, 0)
            return
        }
        mutationContext.targetItem.entity.visible = hiding
        val remainingVisibleItems = ArrayList<app.epg.EpgChannelMutationItem>().also { list ->
            for (item in items) {
                if (!item.entity.visible) list.add(item)
            }
        }
        val targetChannelId = mutationContext.targetItem.channelId
        // When hiding is false the target stays selected; otherwise the item at the target's old
        // index is taken, clamped to the new list. Example: old index 2 with two remaining items
        // picks index 1.
        val nextVisibleChannelId = if (!hiding) {
            targetChannelId
        } else if (remainingVisibleItems.isEmpty()) {
            null
        } else {
            val oldVisibleIndex = visibleBefore.indexOfFirst { item ->
                item.channelId == targetChannelId
            }
            remainingVisibleItems.getOrNull(
                oldVisibleIndex.coerceAtLeast(0).coerceAtMost(remainingVisibleItems.lastIndex)
            )?.channelId ?: remainingVisibleItems.lastOrNull()?.channelId
        }
        fragment.applyScheduleData(
            mutationContext,
            items.map { fragment.toChannelItem(it.entity) },
            remainingVisibleItems.map { fragment.toChannelItem(it.entity) },
            entryHolder.schedulesByChannelId,
            nextVisibleChannelId,
            groupId,
            true
        )
        fragment.broadcastSecondVisitChannelUpdate(mutationContext)
        fragment.showToast(
            if (hiding) R.string.toast_channel_hidden_single else R.string.toast_channel_shown_single,
            0
        )
    }
}
