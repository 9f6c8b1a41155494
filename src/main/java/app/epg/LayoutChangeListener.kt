/*
 * Recalls the grid column adjustment of a CustomGroupManagementActivity each time the observed
 * view is laid out.
 */
package app.epg

import android.view.View
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Écouteur de layout partagé : gestion des groupes personnalisés.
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
        // Any value of kind takes this branch, so target must be a CustomGroupManagementActivity
        // or the cast throws.
        when (kind) {
            else -> (target as CustomGroupManagementActivity).adjustGridColumns()
        }
    }
}
