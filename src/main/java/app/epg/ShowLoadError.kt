package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Passe l'EPG en état d'erreur ; hors erreur fatale, affiche aussi le message de l'erreur.
 */
class ShowLoadError(
    private val f: EpgFragment,
    private val error: Exception,
    private val isFatal: Boolean
) {

    suspend fun show() {
        // Fatal errors only switch the state; the message is shown just for non-fatal ones.
        if (isFatal) {
            f.applyDataState(LoadState2.ERROR)
        } else {
            // Falls back to the generic load message when the exception has no message.
            val messageToShow = error.message ?: f.getString(R.string.error_erreur_chargement_chaines)
            f.show(ErrorState(messageToShow))
            f.applyDataState(LoadState2.ERROR)
        }
    }

}
