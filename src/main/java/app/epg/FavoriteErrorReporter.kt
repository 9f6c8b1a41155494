/*
 * Shows a long toast for a failed favorite action, but only while the fragment is attached and
 * still has a context.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Coroutine d'affichage d'erreur favori.
 */
class FavoriteErrorReporter(private val fragment: EpgFragment) {
    fun report() {
        if (fragment.isAdded && fragment.context != null) {
            AppHelpers.showLongToast(
                fragment,
                R.string.error_favorite_action,
                0
            )
        }
    }
}
