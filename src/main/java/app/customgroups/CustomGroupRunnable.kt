/*
 * Runs one deferred screen action chosen by mode. Mode 0 recomputes the grid columns, mode 1
 * focuses the first grid item, and any other value reloads the data while keeping the scroll
 * position and skipping the tutorial.
 */
package app.customgroups

import app.epg.FocusFirstChildRunnable
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

internal class CustomGroupRunnable(
    private val activity: CustomGroupManagementActivity,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> activity.adjustGridColumns()
            1 -> {
                val recycler = activity.contentRecycler
                val layoutManager = recycler.layoutManager
                if (layoutManager != null) {
                    // If item 0 has no view, for example because it is scrolled out of the
                    // laid-out range, the grid scrolls to the top. It then posts
                    // FocusFirstChildRunnable to try again after the next layout; without a layout
                    // manager nothing happens.
                    val firstChild = layoutManager.findViewByPosition(0)
                    if (firstChild != null) {
                        firstChild.requestFocus()
                    } else {
                        recycler.scrollToPosition(0)
                        recycler.post(
                            FocusFirstChildRunnable(
                                layoutManager,
                                3,
                            )
                        )
                    }
                }
            }
            else -> activity.reloadData(resetScroll = false, showTutorial = false)
        }
    }
}
