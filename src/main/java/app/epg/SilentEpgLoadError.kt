/*
 * Clears the fragment's loading flag and logs the group position and exception message, without
 * telling the user.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

/** Gestion silencieuse d'une erreur de chargement EPG. */
fun silentEpgLoadError(fragment: EpgFragment, groupPosition: Long, exception: Exception) {
    fragment.isLoading = false
    val detail =
        "group=${groupPosition} message=${exception.message}"
    fragment.logSecondVisit(
        "loadEpgDataSilently:error",
        detail
    )
}
