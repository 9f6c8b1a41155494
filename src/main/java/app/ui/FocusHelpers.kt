package app.ui

import androidx.recyclerview.widget.RecyclerView

/** Focus moves between the guide's lists. */
object FocusHelpers {
    /**
     * Moves focus up into [target]: onto the row it last had focused, else its first row, else the
     * list itself. True when something took focus.
     */
    @JvmStatic
    fun moveFocusUp(target: RecyclerView): Boolean {
        val row = target.focusedChild ?: target.layoutManager?.getChildAt(0)
        return row?.requestFocus() == true || target.requestFocus()
    }

    /**
     * Moves focus down out of [source]: to the next focusable view below it. True when something
     * took focus.
     */
    @JvmStatic
    fun moveFocusDown(source: RecyclerView): Boolean {
        val from = source
        val next = from.focusSearch(android.view.View.FOCUS_DOWN)
        return next != null && next !== from && next.requestFocus()
    }
}
