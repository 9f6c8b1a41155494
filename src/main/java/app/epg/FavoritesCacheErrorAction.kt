/*
 * Handles a failed favorites load by clearing the loading flag, then either keeping existing
 * favorites shown under an error data state or showing a full error with the exception message or
 * a localized fallback.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

internal suspend fun FavoritesCacheErrorAction(
    fragment: EpgFragment,
    throwable: Exception,
    epg: Boolean
) {
    fragment.favoritesLoading = false
    if (epg && fragment.hasFavoriteEntries()) {
        fragment.applyDataState(LoadState2.ERROR)
        fragment.clearLoadingUiIfContentPresent("favorites:cacheError")
    } else {
        val message = (throwable.message ?: fragment.getString(R.string.error_erreur_chargement_favoris))
        fragment.showErrorState(ErrorState(message))
    }
}
