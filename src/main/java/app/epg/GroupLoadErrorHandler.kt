package app.epg

import app.util.AppUtils

/**
 * Puts the group list into its error state and tells the user that the groups could not be loaded.
 */
internal class GroupLoadErrorHandler(
    private val fragment: com.albevo.wave_iptv.EpgFragment
) {
    fun handle() {
        val errorMessage = fragment.getString(com.albevo.wave_iptv.R.string.error_erreur_chargement_groupes)
        // The state is set before the toast so the list already shows the error when the message
        // appears.
        fragment.setGroupsState(ErrorState(errorMessage))
        AppUtils.makeCustomToast(
            fragment.requireContext(),
            fragment.getString(com.albevo.wave_iptv.R.string.toast_erreur_chargement_des_groupes),
            0
        ).show()
        // The key listener is set up again after the error state so the group list stays navigable
        // by keys.
        com.albevo.wave_iptv.EpgFragment.setupGroupKeyListener(fragment)
    }
}
