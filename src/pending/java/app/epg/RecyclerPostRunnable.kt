package app.epg

import androidx.recyclerview.widget.RecyclerView

/**
 * Work posted to a RecyclerView once its pending layout has run; [kind] tells which.
 * 3, 4 and 5: after the guide grid was given new rows and moved back to the top, keep it on its
 * first row once the new rows are laid out and redraw it.
 */
class RecyclerPostRunnable(private val recycler: RecyclerView, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3, 4, 5 -> {
                recycler.stopScroll()
                if ((recycler.adapter?.itemCount ?: 0) > 0) recycler.scrollToPosition(0)
                recycler.invalidate()
            }
            // Item options popups (films grid 8, films history 17): the first option takes focus
            // once the list is laid out.
            8, 17 -> {
                val first = recycler.findViewHolderForAdapterPosition(0)
                if (first != null) first.itemView.requestFocus() else recycler.requestFocus()
            }
            else -> throw IllegalArgumentException("RecyclerPostRunnable kind $kind")
        }
    }
}
