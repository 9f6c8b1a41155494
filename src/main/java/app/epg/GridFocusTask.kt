/*
 * Runs one of two deferred grid steps, chosen by the constructor. Mode 0 checks that a channel
 * reorder is still current, then tests whether the reordered item is visible, and posts an update
 * task unless the check returns true. Mode 1 focuses the row at a position after a scroll. It
 * reposts the scroll runnable with a counted attempt until a limit, then focuses the list itself.
 */
package app.epg

import android.os.SystemClock
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView

internal class GridFocusTask : Runnable {

    private val mode: Int
    private val fragment: EpgFragment
    /**
     * Mode 1 compares this with fragment.lastScrollUptime; mode 0 passes it on as the reorder
     * operation id.
     */
    private val token: Long
    private val recyclerView: RecyclerView
    private val position: Int
    /**
     * Holds an EpgScrollRunnable in mode 1 and an EpgChannelReorderState in mode 0; run casts it
     * according to mode.
     */
    private val holder: Any

    constructor(
        fragment: EpgFragment,
        token: Long,
        recyclerView: RecyclerView,
        position: Int,
        holder: EpgScrollRunnable
    ) {
        this.mode = 1
        this.fragment = fragment
        this.token = token
        this.recyclerView = recyclerView
        this.position = position
        this.holder = holder
    }

    constructor(
        grid: ProgramGuideGridView,
        fragment: EpgFragment,
        request: EpgChannelReorderState,
        reorderOperationId: Long,
        reorderKey: Int,
    ) {
        this.mode = 0
        this.recyclerView = grid
        this.fragment = fragment
        this.holder = request
        this.token = reorderOperationId
        this.position = reorderKey
    }

    override fun run() {
        if (mode == 0) {
            val grid = recyclerView as ProgramGuideGridView
            val fragment = fragment
            val request = holder as EpgChannelReorderState
            val reorderOperationId = token
            val reorderKey = position

            if (EpgFragment.isSameProgramState(fragment, request, reorderOperationId)) {
                val check = GridItemVisibleCheck(grid, reorderKey, fragment)
                // Both false and null count as not done, so only an explicit true skips the update
                // task.
                if (check() != true) {
                    grid.post(UpdateTask(check, grid, fragment, request, reorderOperationId))
                }
            }
            return
        } else {
            val position = position
            val fragment = fragment
            val recyclerView = recyclerView
            val scrollRunnable = holder as EpgScrollRunnable

            // A mismatch with lastScrollUptime, a hidden menu or a detached fragment ends the task
            // without retrying.
            if (fragment.menuVisible && fragment.lastScrollUptime == token && fragment.isAdded && !fragment.isDetached) {
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                val targetView =
                    holder?.itemView ?: (recyclerView.layoutManager as? LinearLayoutManager)
                        ?.findViewByPosition(position)

                when {
                    targetView != null && targetView.requestFocus() -> {
                        fragment.guideRefreshPending = true
                        SystemClock.uptimeMillis()
                    }

                    // Once scrollAttempts reaches the limit held in drawerGravity, focus falls
                    // back to the list. If attempts start at 0, a limit of 3 allows three reposts
                    // before that.
                    scrollRunnable.scrollAttempts >= fragment.drawerGravity -> {
                        if (recyclerView.requestFocus()) {
                            fragment.guideRefreshPending = true
                            SystemClock.uptimeMillis()
                        }
                    }

                    else -> {
                        // The repost delay is gridSlotWidth milliseconds.
                        scrollRunnable.scrollAttempts++
                        recyclerView.postDelayed(scrollRunnable, fragment.gridSlotWidth.toLong())
                    }
                }
            }
        }
    }
}
