/*
 * Moves focus onto a RecyclerView item for an EpgFragment once posted, in one of two modes chosen
 * by constructor. Fragment first gives mode 0, the grid focus attempt, and recyclerView first
 * gives mode 1, focus restoration. Both modes read and write the fragment's focus flags directly.
 */
package app.epg

import android.os.SystemClock
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.albevo.wave_iptv.EpgFragment

internal class EpgFocusRunnable private constructor(
    private val mode: Int,
    private val recyclerView: RecyclerView,
    private val position: Int,
    private val fragment: EpgFragment
) : Runnable {
    internal constructor(
        fragment: EpgFragment,
        recyclerView: RecyclerView,
        position: Int
    ) : this(0, recyclerView, position, fragment)

    internal constructor(recyclerView: RecyclerView, position: Int, fragment: EpgFragment) : this(1, recyclerView, position, fragment)
    override fun run() {
        when (mode) {
            0 -> {
                // Stops if grid focus is no longer pending or the view has left GRID mode.
                if (!fragment.pendingGridFocus || fragment.viewMode != ViewMode.GRID) {
                    return
                }
                val viewHolder = recyclerView.findViewHolderForAdapterPosition(position)
                val groupChildAdapter: View = viewHolder?.itemView ?: recyclerView
                // An unbound item falls back to the list itself. If neither takes focus,
                // onGridFocusFailed decides what happens next; otherwise all pending grid state is
                // cleared.
                if (!groupChildAdapter.requestFocus() && !recyclerView.requestFocus()) {
                    fragment.onGridFocusFailed()
                } else {
                    fragment.pendingGridFocus = false
                    fragment.gridFocusRetries = 0
                    fragment.gridFocusScheduled = false
                    // Deferred drawer focus and the details refresh run only after the grid item
                    // holds focus, and their flags are cleared either way.
                    if (fragment.pendingDrawerFocus && fragment.drawerLayout != null && fragment.requireDrawerLayout().isOpen()) {
                        fragment.drawerFocusRequested = true
                        fragment.focusDrawer()
                    }
                    if (fragment.pendingDetailsUpdate && fragment.detailsEnabled) {
                        fragment.updateDetails(true)
                    }
                    fragment.pendingDrawerFocus = false
                    fragment.pendingDetailsUpdate = false
                    if (fragment.pendingReentry) {
                        fragment.pendingReentry = false
                        fragment.ignoreFocusChanges = false
                    }
                }
            }

            else -> {
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    // restoringFocus is raised only when the item exists, and it is lowered again
                    // if the item refuses focus.
                    fragment.restoringFocus = true
                }
                val focusable = holder?.itemView
                val focused = focusable?.requestFocus() == true
                if (focused) {
                    fragment.focusRestored = true
                    SystemClock.uptimeMillis()
                    fragment.onFocusRestored()
                } else {
                    fragment.restoringFocus = false
                }
            }
        }
    }
}
