/*
 * Runs one deferred action on a program guide grid, picked by the type fixed at construction.
 */
package app.epg

import com.albevo.wave_iptv.ProgramGuideGridView

class ProgramGuideGridRunnable(private val grid: ProgramGuideGridView, private val type: Int) :
    Runnable {
    override fun run() {
        when (this.type) {
            0 -> {
                // Type 0 acts only when the grid's adapter is a ProgramGuideAdapter3, and a null
                // or other adapter is left alone.
                val programGuideAdapter2: ProgramGuideAdapter3? =
                    if (grid.adapter is ProgramGuideAdapter3) grid.adapter as ProgramGuideAdapter3 else null
                if (programGuideAdapter2 != null) {
                    programGuideAdapter2.attachFragmentData()
                }
            }

            1 -> {
                this.grid.requestProgramFocus()
            }

            else -> {
                // Every other type refreshes: a ProgramGuideAdapter3 updates its rows, any other
                // adapter redraws all items, and a null adapter is skipped.
                val adapter = grid.adapter
                if (adapter is ProgramGuideAdapter3) {
                    adapter.updateRows()
                } else if (adapter != null) {
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
