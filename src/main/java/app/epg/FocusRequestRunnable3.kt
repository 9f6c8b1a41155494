package app.epg

import com.albevo.wave_iptv.ProgramGuideRowGridView

/**
 * Fordert den Fokus fuer die Programmzeile an.
 * @param view Programmraster oder Ansicht, die fokussiert werden soll.
 * @param action Kennung der Aufrufstelle; beide Faelle fordern den Fokus an.
 */
internal class FocusRequestRunnable3(
    private val view: ProgramGuideRowGridView,
    private val action: Int
) : Runnable {
    override fun run() {
        // Both branches do the same thing; the action value does not change the result.
        when (this.action) {
            0 -> {
                this.view.requestFocus()
            }
            else -> {
                this.view.requestFocus()
            }
        }
    }
}
