package app.epg

import android.view.View
import com.google.android.material.carousel.CarouselLayoutManager
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Écouteur de layout partagé : 0 lecteur TV, 1 carrousel (uniquement si les bornes changent),
 * sinon gestion des groupes personnalisés.
 */
class LayoutChangeListener(
    val target: Any,
    val kind: Int,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        when (kind) {
            // This runs on every layout pass, including passes where the bounds did not change.
            0 -> (target as VideoPlayerActivity_TV).showExitDialog()
            1 -> {
                val carouselLayoutManager = target as CarouselLayoutManager
                // Work is only done when the bounds really change, so a relayout with the same
                // size cannot cause a loop.
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    // The work is posted so it runs after the current layout pass ends, not in the
                    // middle of it.
                    v.post(DispatchingRunnable(carouselLayoutManager, 27))
                }
            }
            else -> (target as CustomGroupManagementActivity).adjustGridColumns()
        }
    }
}
