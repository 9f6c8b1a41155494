/*
 * Boolean callback that is true only when the grid has a bound view at the fixed adapter position
 * and the fragment's isAnyViewFocused check passes for it.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView

class GridItemVisibleCheck(
    private val gridView: ProgramGuideGridView,
    private val position: Int,
    private val fragment: EpgFragment
) : () -> Boolean {
    override fun invoke(): Boolean {
        val view = gridView.findViewHolderForAdapterPosition(position)?.itemView
        return view != null && fragment.isAnyViewFocused(
            view,
            gridView
        )
    }
}
