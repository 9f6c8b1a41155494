/*
 * Restores a consistent closed state when the coordinated menu animation is cancelled: it removes
 * hardware layers from the menu container and the drawer, forces the closed layout at targetWidth,
 * and clears isMenuVisible and expandingMenu. If any step throws, the error is logged and only
 * expandingMenu is reset.
 */
package app.epg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.util.Log
import com.albevo.wave_iptv.EpgFragment

class EpgAnimationCancelListener2(
    val fragment: EpgFragment,
    val targetWidth: Float
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        try {
            // Nettoyer les hardware layers sur les deux vues
            val menuContainer = fragment.integratedMenuContainer
            if (menuContainer != null) {
                menuContainer.setLayerType(android.view.View.LAYER_TYPE_NONE, null)
            }
            fragment.requireDrawerLayout().setLayerType(android.view.View.LAYER_TYPE_NONE, null)

            // Forcer l'état fermé
            fragment.forceMenuClosedState(this.targetWidth.toInt())

            // Marquer comme fermé
            fragment.isMenuVisible = false
            fragment.expandingMenu = false

        } catch (e: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Erreur lors de l'annulation de l'animation coordonnée",
                e
            )
            // On failure, only expandingMenu is cleared; isMenuVisible keeps whatever value it
            // had.
            fragment.expandingMenu = false
        }
    }
}
