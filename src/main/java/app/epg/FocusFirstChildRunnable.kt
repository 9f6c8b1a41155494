package app.epg

// ─── Runnable qui donne le focus à la première vue d'un layout manager ────────

/**
 * Donne le focus à la vue d'index 0 du layout manager ; toutes les variantes de mode font de même.
 */
class FocusFirstChildRunnable(
    private val layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager,
    private val mode: Int
) : Runnable {

    /**
     * Every mode requests focus on index 0; the mode value does not change the outcome.
     */
    override fun run() {
        when (mode) {
            0 -> {
                layoutManager.findViewByPosition(0)?.requestFocus()
            }
            1 -> {
                layoutManager.findViewByPosition(0)?.requestFocus()
            }
            2 -> {
                layoutManager.findViewByPosition(0)?.requestFocus()
            }
            3 -> {
                layoutManager.findViewByPosition(0)?.requestFocus()
            }
            else -> layoutManager.findViewByPosition(0)?.requestFocus()
        }
    }
}
