/*
 * Runnable that moves focus within the program guide, with two modes chosen by constructor
 * argument order. Mode 0 focuses the list and, where it can, the program airing now in the first
 * channel's row. It falls back to that row's item view, or to the list itself. Mode 1 restores
 * focus in a grid, either to the channel matching the fragment's filter label or to a stored
 * position. It clears focusRestorePending once a target is known.
 */
package app.epg

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

class EpgFocusTask : Runnable {
    private val recyclerView: RecyclerView
    private val fragment: EpgFragment
    /**
     * 0 comes from the (RecyclerView, EpgFragment) constructor and 1 from the (EpgFragment,
     * RecyclerView) one; run() branches on it.
     */
    private val kind: Int

    constructor(recyclerView: RecyclerView, fragment: EpgFragment) {
        this.kind = 0
        this.recyclerView = recyclerView
        this.fragment = fragment
    }

    constructor(fragment: EpgFragment, recyclerView: RecyclerView) {
        this.kind = 1
        this.fragment = fragment
        this.recyclerView = recyclerView
    }

    override fun run() {
        when (kind) {
            0 -> {
                if (!recyclerView.hasFocus()) {
                    recyclerView.requestFocus()
                }
                // Only adapter row 0 is tried; if it has no bound view holder, parent is null and
                // focus ends on the list itself.
                val parent = recyclerView.findViewHolderForAdapterPosition(0)?.itemView
                val child = parent?.findViewById<RecyclerView>(R.id.row)
                if (child != null) {
                    val first = fragment.channelList?.channels?.firstOrNull()
                    if (first != null) {
                        val snapshot = fragment.channelList
                        // The first channel is cast to SimpleChannel, so another type throws. With
                        // no current program, focus goes to the row's item view.
                        if (snapshot?.getCurrentProgram((first as SimpleChannel).channelId) != null) {
                            val nowMillis = System.currentTimeMillis()
                            // Null or -1 means no program index covers the current wall-clock
                            // time.
                            val targetPosition = snapshot?.findProgramIndexAtTime(0, nowMillis)
                            if (targetPosition != null && targetPosition != -1) {
                                val manager = child.layoutManager as? LinearLayoutManager
                                val firstVisible = manager?.findFirstVisibleItemPosition() ?: 0
                                val lastVisible = manager?.findLastVisibleItemPosition() ?: 0
                                val visibleRange = IntRange(firstVisible, lastVisible)
                                // Example: with positions 3..8 visible, target 5 is focused at
                                // once, while target 12 is scrolled to first.
                                if (visibleRange.contains(targetPosition)) {
                                    child.findViewHolderForAdapterPosition(targetPosition)?.itemView?.requestFocus()
                                    return
                                }
                                // Scroll the current program into view, then focus it once laid out
                                child.scrollToPosition(targetPosition)
                                child.postDelayed(
                                    ActionRunnable(child, targetPosition, 17),
                                    150L
                                )
                                return
                            }
                        }
                    }
                }
                if (parent != null) {
                    parent.requestFocus()
                } else {
                    recyclerView.requestFocus()
                }
            }
            else -> {
                // A filter label takes priority: while it is set the stored position is never
                // used, even when the label is not in the adapter.
                if (fragment.currentFilterLabel != null) {
                    val adapter = fragment.gridAdapter
                    val targetIndex = adapter.indexOfChannel(fragment.currentFilterLabel!!)
                    if (targetIndex >= 0) {
                        val grid = recyclerView.layoutManager as? GridLayoutManager
                        grid?.findViewByPosition(targetIndex)?.requestFocus()
                        // The flag is cleared as soon as the index exists, even if
                        // findViewByPosition returned null because the item is not laid out.
                        fragment.focusRestorePending = false
                    }
                    return
                }
                // A negative stored position means nothing is focused and the flag stays set.
                if (fragment.focusedColumn2 >= 0) {
                    val grid = recyclerView.layoutManager as? GridLayoutManager
                    grid?.findViewByPosition(fragment.focusedColumn2)?.requestFocus()
                    fragment.focusRestorePending = false
                }
            }
        }
        return
    }
}
