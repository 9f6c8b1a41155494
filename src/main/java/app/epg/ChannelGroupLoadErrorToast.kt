/*
 * Shows the channel group loading error string as a toast for the given EPG fragment, passing 0 as
 * the last argument.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

internal class ChannelGroupLoadErrorToast(
    private val fragment: EpgFragment,
) {
    fun execute() {
        AppHelpers.showToastRes(
            fragment,
            R.string.toast_erreur_chargement_chaines_groupe,
            fragment.requireContext(),
            0
        )
    }
}
