package app.epg

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException
import com.albevo.wave_iptv.EpgFragment

/**
 * Détermine l'état favori d'un élément ; renvoie null si la lecture échoue.
 */
class FavoriteStateResolver(
    private val playlistId: Long,
    private val mediaTypeHandler: Long,
    private val f: EpgFragment,
    private val error: com.albevo.wave_iptv.ChaineTVEntity
) {

    suspend fun resolve(): Boolean? {
        // runCatching also catches CancellationException, so it is rethrown to keep cancellation
        // propagating.
        return runCatching {
            // (channel id, playlist id, user id)
            f.database.chaineFavoriteDao().isFavorite(
                error.id,
                playlistId,
                mediaTypeHandler
            )
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            Log.e("com.albevo.wave_iptv.EpgFragment", "performEpgAddFavorite: unable to resolve favorite state", throwable)
        }.getOrNull()
    }

}
