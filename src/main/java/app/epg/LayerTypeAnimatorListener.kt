/*
 * Sets and clears hardware layers on an animated view and on the fragment's drawer layout,
 * choosing the behaviour by a phase number. On start, phases 1 and 4 and any unlisted phase switch
 * both views to hardware layers, and phase 4 also removes the parent's layout transition. On end,
 * phases 0, 2 and 3 switch both views back to no layer. Phase 0 then marks the drawer width as
 * set, and phases 2 and 3 then start the drawer translation.
 */
package app.epg

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import com.albevo.wave_iptv.EpgFragment

class LayerTypeAnimatorListener(
    private val phase: Int,  // identifie l'animation
    private val view: View,
    private val fragment: EpgFragment
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        when (phase) {
            0 -> { }
            1 -> {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
            2, 3 -> {}
            4 -> {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_HARDWARE, null)
                val parent = view.parent
                if (parent != null) {
                    // Clearing the parent's layoutTransition stops that ViewGroup's automatic
                    // layout-change animations while this animation plays; a parent that is not a
                    // ViewGroup is left alone.
                    if (parent is ViewGroup) parent.layoutTransition = null
                }
            }
            else -> {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (phase) {
            0 -> {
                view.setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.drawerWidthSet = true
            }
            1 -> {}
            2 -> {
                view.setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.animateDrawerTranslation()
            }
            3 -> {
                view.setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.requireDrawerLayout().setLayerType(View.LAYER_TYPE_NONE, null)
                fragment.animateDrawerTranslation()
            }
            else -> {
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        // Annulation ignorée
    }

    override fun onAnimationRepeat(animation: Animator) {
        // Répétition ignorée
    }
}
