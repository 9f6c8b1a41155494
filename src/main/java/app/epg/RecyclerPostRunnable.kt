package app.epg

import androidx.recyclerview.widget.RecyclerView

/**
 * Work posted to a RecyclerView once its pending layout has run; [kind] tells which.
 * 3, 4 and 5: after the guide grid was given new rows and moved back to the top, keep it on its
 * first row once the new rows are laid out and redraw it.
 * 9, 18, 19, 21 and 23: a dialog's or popup's list gives focus to its first focusable row.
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
            // Item options popups (films grid 8, films history 17) and the films groups list with no
            // remembered group (7): the first row takes focus once the list is laid out.
            7, 8, 17 -> {
                val first = recycler.findViewHolderForAdapterPosition(0)
                if (first != null) first.itemView.requestFocus() else recycler.requestFocus()
            }
            // A list shown in a dialog or popup (9 film options tooltip, 19 My Wave sources
            // dialog, 18 My Wave custom groups dialog, 21/23 player choice dialog, 11 profile
            // screen playlist dialog): once laid out, its first focusable row gets it, else the list.
            9, 11, 18, 19, 21, 23 -> {
                var focused = false
                for (i in 0 until recycler.childCount) {
                    val child = recycler.getChildAt(i)
                    if (child.isFocusable && child.visibility == android.view.View.VISIBLE) {
                        focused = child.requestFocus()
                        if (focused) break
                    }
                }
                if (!focused) recycler.requestFocus()
            }

            10 -> {
                val focused = recycler.focusedChild ?: return
                recycler.requestChildRectangleOnScreen(focused, android.graphics.Rect(0, 0, focused.width, focused.height), false)
            }
            else -> throw IllegalArgumentException("RecyclerPostRunnable kind $kind")
        }
    }
}
