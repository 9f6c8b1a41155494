package app.epg

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the cards of the guide's channel grid: each card gets half of the horizontal
 * and vertical spacing on every side, so two neighbours are one full spacing apart.
 */
class GridSpacingDecoration(
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val h = horizontalSpacing / 2
        val v = verticalSpacing / 2
        outRect.set(h, v, h, v)
    }
}
