package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Read favorites from the local database, then publish the adapter update on Main.
 */
suspend fun EpgFragment.runFavoritesLoadJob(
    startFilter: Long,
    endFilter: Long,
    now: LocalDate,
    epgMap: Map<*, *>,
    useCacheFirst: Boolean
) {
    try {
        // This query runs on the caller's dispatcher; only the adapter update below is moved to
        // Main.
        val channelItems =
            database.chaineFavoriteDao().getFavoriteChaines(startFilter, endFilter).map { toChannelItem(it) }
        withContext(Dispatchers.Main) {
            // The cached favourites go on show; with useCacheFirst an empty cache asks for the guide.
            favoritesLoading = false
            showChannels(channelItems, epgMap, now, useCacheFirst)
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement des favoris depuis le cache", e)
        // Failures are also handed to Main, together with useCacheFirst, so the error handler can
        // touch views.
        withContext(Dispatchers.Main) {
            FavoritesCacheErrorAction(this@runFavoritesLoadJob, e, useCacheFirst)
        }
    }
}
