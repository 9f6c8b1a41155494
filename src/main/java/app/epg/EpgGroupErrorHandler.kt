/*
 * Shows a toast saying group selection failed; requireContext() throws if the fragment is
 * detached.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

class EpgGroupErrorHandler(private val fragment: EpgFragment) {
    fun run() {
        AppHelpers.showToastRes(
            fragment,
            R.string.toast_erreur_lors_de_la_selection_du_groupe,
            fragment.requireContext(),
            0
        )
    }
}
