/*
 * Requests focus for the item at an adapter position in a RecyclerView, with mode choosing how.
 * Modes 0, 2 and 4 focus the bound holder's item view, and mode 3 focuses the laid-out view if it
 * is focusable. Modes 1 and 5 scroll first, then schedule a new instance that does the focusing:
 * mode 2 after 150 ms, or mode 6 on the next post. Mode 6 falls back to the RecyclerView itself
 * when the item view is missing or not focusable.
 */
package app.epg

import androidx.recyclerview.widget.RecyclerView

class FocusRunnable2 : Runnable {

    @JvmField
    val position: Int
    @JvmField
    val recycler: RecyclerView
    @JvmField
    val mode: Int

    // The third argument is ignored; this constructor always selects mode 7.
    constructor(recyclerView: RecyclerView, position: Int, ignored: Int) {
        this.recycler = recyclerView
        this.position = position
        this.mode = 7
    }

    /**
     * The Byte parameter only separates this overload from the three-Int one; its value is not
     * stored.
     */
    constructor(recyclerView: RecyclerView, position: Int, mode: Int, marker: Byte) {
        this.recycler = recyclerView
        this.position = position
        this.mode = mode
    }

    override fun run() {
        when (this.mode) {
            0 -> {
                // findViewHolderForAdapterPosition returns null for an item not currently laid
                // out, and then nothing is focused.
                val holder = this.recycler.findViewHolderForAdapterPosition(this.position)
                if (holder != null) {
                    val view = holder.itemView
                    if (view != null) {
                        view.requestFocus()
                    }
                }
            }
            1 -> {
                this.recycler.scrollToPosition(this.position)
                val recycler = this.recycler
                val position = this.position
                // The 150 ms delay leaves time for the scroll to lay the item out before mode 2
                // looks up its holder.
                recycler.postDelayed(FocusRunnable2(recycler, position, 2, 0), 150L)
            }
            2 -> {
                val holder = this.recycler.findViewHolderForAdapterPosition(this.position)
                if (holder != null) {
                    val view = holder.itemView
                    if (view != null) {
                        view.requestFocus()
                    }
                }
            }
            3 -> {
                val layoutManager = this.recycler.getLayoutManager()
                val targetView = layoutManager?.findViewByPosition(this.position)
                // findViewByPosition returns null for positions not laid out; non-focusable views
                // are skipped too.
                if (targetView != null && targetView.isFocusable()) {
                    targetView.requestFocus()
                }
            }
            4 -> {
                val holder = this.recycler.findViewHolderForAdapterPosition(this.position)
                if (holder != null) {
                    val view = holder.itemView
                    if (view != null) {
                        view.requestFocus()
                    }
                }
            }
            5 -> {
                // Any exception from scrolling or posting is swallowed, and no follow-up is
                // scheduled.
                try {
                    this.recycler.scrollToPosition(this.position)
                    this.recycler.post(FocusRunnable2(this.recycler, this.position, 6, 0))
                } catch (e: Exception) {
                }
            }
            6 -> {
                val targetView = this.recycler.getLayoutManager()?.findViewByPosition(this.position)
                if (targetView != null && targetView.isFocusable()) {
                    targetView.requestFocus()
                } else {
                    this.recycler.requestFocus()
                }
            }
            else -> {
                // Mode 7, which the three-Int constructor always sets, lands here.
                this.recycler.findViewHolderForAdapterPosition(this.position)
            }
        }
    }
}
