package app.epg

import androidx.recyclerview.widget.LinearLayoutManager

/**
 * Requests focus on the layout manager's child at [position].
 * Every [mode] behaves the same; it only tells which screen posted the runnable.
 */
class FocusChildRunnable(private val layoutManager: LinearLayoutManager, private val position: Int, private val mode: Int) : Runnable {
    override fun run() {
        // All branches do the same thing; a child not laid out at position yields null and no
        // focus change.
        when (mode) {
            MODE_FOCUS_FIRST_CHILD -> {
                    layoutManager.findViewByPosition(position)?.requestFocus()
            }

            MODE_EPG_FOCUS_CHILD -> {

                        layoutManager.findViewByPosition(position)?.requestFocus()
                }

            else -> {
                layoutManager.findViewByPosition(position)?.requestFocus()
            }
        }
    }

    /**
     * Other values fall to the else branch, which behaves identically.
     */
    companion object {
        const val MODE_FOCUS_FIRST_CHILD    = 0
        const val MODE_EPG_FOCUS_CHILD      = 1
    }
}
