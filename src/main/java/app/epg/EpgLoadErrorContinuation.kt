/*
 * Recovers from a failed EPG group load: it clears matching focus markers, shows either an error
 * data state or a full error screen, then ends loading and logs the error.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

class EpgLoadErrorContinuation(
    private val fragment: EpgFragment,
    private val value: Long?,
    private val group: Long,
    private val failed: Boolean,
    private val error: Exception
) {
    suspend fun handleLoadError() {
        // The markers are cleared only when they still belong to this load, so a newer request's
        // markers survive.
        if (fragment.cachedChannelId == value && fragment.focusTime == group) {
            fragment.cachedChannelId = null
            fragment.focusTime = null
        }
        if (failed && fragment.hasFavoriteEntries()) {
            fragment.applyDataState(LoadState2.ERROR)
            fragment.clearLoadingUiIfContentPresent("loadEpgDataSilently:dbError")
        } else {
            fragment.setUiState(ErrorState(fragment.getString(R.string.error_erreur_chargement_epg)))
        }
        fragment.isLoading = false
        fragment.logSecondVisit("loadEpgDataSilently:dbError", "group=" + group + " message=" + error.message)
    }
}
