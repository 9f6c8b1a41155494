/*
 * Shows the group-not-found string resource as a toast; requireContext throws if the fragment is
 * detached.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

class GroupNotFoundToastCoroutine internal constructor(
    private val fragment: EpgFragment,
) {
    fun run() {
        AppHelpers.showToastRes(this.fragment, R.string.toast_groupe_cible_introuvable, this.fragment.requireContext(), 0)
    }
}
