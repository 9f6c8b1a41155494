package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Meldet, dass keine aktive Sitzung vorhanden ist, und zeigt einen Hinweis an.
 * @param fragment Fragment fuer UI- oder Lifecycle-Zugriff.
 */
internal class NoSessionError(
    private val fragment: EpgFragment
) {
    internal suspend operator fun invoke(): Unit {
        // The error state and the toast use two different string resources, one for the fragment's
        // error view and one for the playlist-session hint.
        val errorMessage: String = fragment.getString(
            R.string.error_aucune_session_active
        )
        fragment.showError(ErrorState(errorMessage))
        // The final 1 is passed as the toast duration flag; requireContext throws if the fragment
        // is not attached.
        ToastUtils.showToastRes(
            fragment,
            R.string.toast_aucune_session_utilisateur_playlist_active,
            fragment.requireContext(),
            1
        )
    }
}
