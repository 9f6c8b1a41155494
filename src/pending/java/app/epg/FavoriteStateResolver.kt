package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

/**
 * Détermine l'état favori d'un élément ; renvoie null si la lecture échoue.
 */
class FavoriteStateResolver(
    private val playlistId: Long,
    private val mediaTypeHandler: Long,
    private val f: EpgFragment,
    private val error: FavoriteItem
) {

    suspend fun resolve(): Boolean? {
        // runCatching also catches CancellationException, so cancellation yields null instead of
        // propagating.
        return runCatching {
            f.database.chaineFavoriteDao().isFavorite(
                chaineId = error.id,
                playlistId = playlistId,
                contentTypeId = mediaTypeHandler
            )
        }.onFailure { throwable ->
            Log.e("com.albevo.wave_iptv.EpgFragment", "performEpgAddFavorite: unable to resolve favorite state", throwable)
        }.getOrNull()
    }

}
