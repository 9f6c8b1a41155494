package app.epg

import androidx.recyclerview.widget.RecyclerView

/**
 * Work posted to a RecyclerView once its pending layout has run; [kind] tells which.
 * 3, 4 and 5: after the guide grid was given new rows and moved back to the top, keep it on its
 * first row once the new rows are laid out and redraw it.
 * 10: scrolling settled (ScrollIdleListener): the focused row is brought fully on screen.
 */
class RecyclerPostRunnable(private val recycler: RecyclerView, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3, 4, 5 -> {
                recycler.stopScroll()
                if ((recycler.adapter?.itemCount ?: 0) > 0) recycler.scrollToPosition(0)
                recycler.invalidate()
            }
            10 -> {
                val focused = recycler.focusedChild ?: return
                recycler.requestChildRectangleOnScreen(focused, android.graphics.Rect(0, 0, focused.width, focused.height), false)
            }
            else -> throw IllegalArgumentException("RecyclerPostRunnable kind $kind")
        }
    }
}
