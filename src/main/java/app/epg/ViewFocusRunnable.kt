/*
 * Runnable that asks the layout manager for the item view at a position and requests focus on it.
 * Nothing happens if that position currently has no laid-out view, since the lookup then returns
 * null.
 */
package app.epg

import android.view.View
import androidx.recyclerview.widget.RecyclerView.LayoutManager

class ViewFocusRunnable(
    val layoutManager: LayoutManager,
    val position: Int,
    val mode: Int
) : Runnable {

    override fun run() {
        val layoutManager = layoutManager
        val position = position
        // Every mode value runs the same lookup and focus request.
        when (mode) {
            0 -> {
                val targetView: View? = layoutManager.findViewByPosition(position)
                targetView?.requestFocus()
            }

            1 -> {
                val targetView: View? = layoutManager.findViewByPosition(position)
                targetView?.requestFocus()
            }

            else -> {
                val targetView: View? = layoutManager.findViewByPosition(position)
                targetView?.requestFocus()
            }
        }
    }
}
