package app.epg

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.ChannelGroupAdapter
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import kotlin.jvm.internal.Ref

/**
 * Scrolls the grid to the selected program entry, then posts a [GridFocusTask] that focuses it.
 */
internal class EpgScrollRunnable(
    val fragment: EpgFragment,
    val requestId: Long,
    val groupAdapter: ChannelGroupAdapter,
    val resultHolder: Ref.ObjectRef<Pair<Long, Int>>,
    val selectedChannel: Int?,
    val recyclerView: RecyclerView
) : Runnable {
    /**
     * Counts runs of this instance; nothing shown here reads or increments it, so any retry limit
     * lives elsewhere.
     */
    var scrollAttempts: Int = 0
    override fun run() {
        // Abort when the grid is hidden or a newer request supplanted this one.
        if (!fragment.isGridVisible || fragment.lastScrollUptime != requestId || !fragment.isAdded || fragment.isDetached) return

        // Recompute the target coordinates; keep the previous ones when no match is found.
        findScheduleEntryMatch(
            groupAdapter = groupAdapter,
            groupId = resultHolder.element.first,
            targetProgramId = selectedChannel,
        )
            ?.also { match ->
                resultHolder.element = match
                // Select the group only when it differs, so a rerun that finds the same group does
                // not reselect it.
                if (groupAdapter.currentSelectedGroupId != match.first) {
                    groupAdapter.setSelectedGroupById(match.first)
                }
            }
        // When no match was found, this is the position left in the holder by an earlier run or by
        // the caller.
        val pos = resultHolder.element.second
        recyclerView.apply {
            val lm = layoutManager
            when (lm) {
                is StickyFocusLinearLayoutManager -> {
                    // The sticky manager is checked first because it may itself be a
                    // LinearLayoutManager and would otherwise take the next branch.
                    lm.scrollToPositionSticky(this, pos)
                }

                is LinearLayoutManager -> {
                    // Offset 0 puts the target at the top edge instead of just bringing it into
                    // view.
                    lm.scrollToPositionWithOffset(pos, 0)
                }

                else -> {
                    scrollToPosition(pos) // Generic fallback
                }
            }
            // Focus is posted, not applied directly, so the scroll can lay out the target row
            // before the focus task looks it up by position.
            post(
                GridFocusTask(
                    fragment = fragment,
                    token = requestId,
                    recyclerView = this,
                    position = pos,
                    holder = this@EpgScrollRunnable
                )
            )
        }
    }

    /**
     * The group and channel row to show: null while the group is not in the adapter or no channel
     * is chosen.
     */
    private fun findScheduleEntryMatch(groupAdapter: ChannelGroupAdapter, groupId: Long, targetProgramId: Int?): Pair<Long, Int>? {
        if (targetProgramId == null || groupAdapter.getPositionForGroupId(groupId) < 0) return null
        return Pair(groupId, targetProgramId)
    }
}
