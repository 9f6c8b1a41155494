package app.epg

import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

// From EpgFragment — toast shown when the group channels fail to load
class ChannelLoadErrorLambda(private val fragment: EpgFragment) {

    suspend fun run() {
        // requireContext throws if the fragment is already detached when this runs.
        AppHelpers.showToastRes(fragment, R.string.toast_erreur_chargement_chaines_groupe, fragment.requireContext(), Toast.LENGTH_SHORT)
    }
}
