package app.epg

import android.animation.ValueAnimator
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

// ─── Listener d'animation de largeur du menu EPG ─────────────────────────────

/**
 * Applique la largeur animée à la vue du menu intégré dès qu'elle s'écarte de plus de 3 px
 * de la dernière largeur appliquée.
 * @param lastWidth dernière largeur appliquée
 * @param mode variante du listener ; toutes les variantes font le même travail
 */
class EpgWidthAnimationListener(
    private val fragment: EpgFragment,
    private val lastWidth: Ref.IntRef,
    private val mode: Int
) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Both branches do the same work, so mode has no effect on behaviour.
     */
    override fun onAnimationUpdate(animator: ValueAnimator) {
        when (mode) {
            0 -> onWidthUpdate(animator)
            else -> onWidthUpdate(animator)
        }
    }

    private fun onWidthUpdate(animator: ValueAnimator) {
        // Skip updates once the fragment is detached, since the menu view may no longer exist.
        if (fragment.isAdded && !fragment.isDetached()) {
            val width = animator.animatedValue as Int
            // Only apply changes larger than 3 px to limit relayouts; for example, going from 200
            // to 202 is ignored and from 200 to 204 is applied.
            if (Math.abs(width - lastWidth.element) > 3) {
                try {
                    val layoutParams = fragment.integratedMenuView?.getLayoutParams()
                    if (layoutParams != null) {
                        layoutParams.width = width
                    }
                    fragment.integratedMenuView?.requestLayout()
                    fragment.currentMenuOffset = width
                    // Record the width only after a successful apply, so a failed update is
                    // retried on the next frame.
                    lastWidth.element = width
                } catch (e: Exception) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'update de largeur", e)
                }
            }
        }
    }
}
