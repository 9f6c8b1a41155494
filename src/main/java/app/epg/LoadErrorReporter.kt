/*
 * Moves the fragment into the ERROR data state. When reportErrorState is false, it first shows an
 * ErrorState holding the exception's message, or a fixed string resource when that message is
 * null.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Coroutine de rapport d'erreur : affiche l'erreur + passe à l'état ERROR.
 */
class LoadErrorReporter(
    private val reportErrorState: Boolean,
    private val fragment: EpgFragment,
    private val error: Exception,
) {
    fun report() {
        if (reportErrorState) {
            fragment.applyDataState(LoadState2.ERROR)
        } else {
            val message = error.message
                ?: fragment.getString(R.string.error_erreur_chargement_chaines_db)

            fragment.showError(ErrorState(message))
            fragment.applyDataState(LoadState2.ERROR)
        }
    }
}
