package app.epg

import android.view.KeyEvent
import android.view.View
import app.input.KeyEventListener
import app.remote.ColorButton
import app.remote.RemoteMappings
import com.albevo.wave_iptv.EpgFragment

// ==========================================
// GESTION DES ÉVÉNEMENTS / INTERACTIONS UTILISATEUR
// ==========================================
class EpgKeyListener(private val fragment: EpgFragment) : KeyEventListener {
    /**
     * Listener global qui capte les touches du keypad et les mappe sur des actions EPG.
     *
     * La combinaison touche -> action est définie dans [RemoteMappings].
     */
    override fun onKeyEvent(v: View, event: KeyEvent): Boolean {
        // Without an attached context, requireContext below would throw, so the key is left
        // unhandled.
        if (!fragment.isAdded || fragment.context == null) return false

        // Gestion du mapping EPG
        if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) {
            val context = fragment.requireContext()
            val epgButton = ColorButton.findByKeyCode(event.keyCode)
            if (epgButton != null) {
                val epgAction = RemoteMappings
                    .loadEpgMap(context)[epgButton]
                // Mapped actions apply only while the EPG popup is shown; otherwise the key falls
                // through.
                if (epgAction != null && fragment.isEpgPopupShown
                ) {
                    // If the action is not handled, the key keeps going to the back-key check and
                    // may end up unhandled.
                    if (fragment.handleEpgMappedAction(epgAction)) {
                        return true
                    }
                }
            }
        }

        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a held Back, meaning a repeated down event, is sent to the preview handler; a
            // single press returns false here.
            if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount >= 1) {
                return fragment.handlePreviewKey(event)
            }
        }
        return false
    }
}
