package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

public class LoadErrorToastCoroutine(
    public val host: EpgFragment,
) {
    public suspend fun invoke() {
        // The last argument, 0, is passed to showToastRes as it stands.
        AppHelpers.showToastRes(host, R.string.toast_erreur_chargement_chaines_groupe, host.requireContext(), 0)
    }
}
