package app.epg

import android.view.View
import android.view.ViewTreeObserver
import com.albevo.wave_iptv.EpgFragment

// ─── Listener global focus change ────────────────────────────────────────────

/**
 * En mode EPG, avec un contrôleur d'info-bulle actif et sans popup affichée : quand le focus
 * sort du panneau EPG, poste un ActionRunnable (action 20) sur la vue racine.
 */
class EpgFocusChangeListener3(
    private val fragment: EpgFragment,
    private val rootView: View
) : ViewTreeObserver.OnGlobalFocusChangeListener {

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        val tooltipController = fragment.activeTooltipController
        if (tooltipController != null && fragment.viewMode == ViewMode.EPG) {
            val popupWindow = fragment.overlayPopupWindow
            // Do nothing while the overlay popup is showing, so focus moving into it does not
            // trigger the action.
            if (popupWindow != null && popupWindow.isShowing) return
            // A null new focus is ignored; only focus landing outside the EPG panel triggers the
            // action.
            if (newFocus != null && !EpgFragment.isDescendantOf(newFocus, fragment.getEpgPanelView())) {
                // Posted rather than run directly, so it executes after the current focus change
                // completes.
                rootView.post(
                    ActionRunnable(
                        fragment,
                        tooltipController,
                        20
                    )
                )
            }
        }
    }
}
