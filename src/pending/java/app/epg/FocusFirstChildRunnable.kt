package app.epg

// ─── Runnable qui donne le focus à la première vue d'un layout manager ────────

/**
 * Donne le focus à la vue d'index 0 du layout manager ; toutes les variantes de mode font de même.
 */
class FocusFirstChildRunnable(
    private val layoutManager: androidx.recyclerview.widget.e1_2,
    private val mode: Int
) : Runnable {

    /**
     * Every mode requests focus on index 0; the mode value does not change the outcome.
     */
    override fun run() {
        when (mode) {
            0 -> {
                layoutManager.s(0)?.requestFocus()
            }
            1 -> {
                layoutManager.s(0)?.requestFocus()
            }
            2 -> {
                layoutManager.s(0)?.requestFocus()
            }
            3 -> {
                layoutManager.s(0)?.requestFocus()
            }
            else -> layoutManager.s(0)?.requestFocus()
        }
    }
}
