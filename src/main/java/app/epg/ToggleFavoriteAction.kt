package app.epg

import android.util.Log
import app.remotesync.SyncManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Flips one channel's favorite state. isFavorite is the state before the tap: true removes, false
 * adds. Thread-neutral; UI work is switched to Main explicitly.
 */
internal suspend fun toggleFavoriteAction(
    fragment: EpgFragment,
    isFavorite: Boolean,
    epgResId: Long,
    chaineResId: Long,
    channelDbId: Int,
) {
    // Set only after the DAO write succeeds, so a non-Exception Throwable can tell whether the
    // loading indicator still needs hiding.
    var daoUpdated = false

    try {
        val dao = fragment.database.chaineFavoriteDao()

        if (isFavorite) {
            dao.removeFavorite(channelDbId, epgResId, chaineResId)
        } else {
            val entity = ChaineFavoriteEntity(epgResId, chaineResId, channelDbId)
            // A fresh timestamp and dirty=true mark the row for the next sync; isDeleted=false
            // revives a row that may have been soft-deleted.
            entity.updatedAt = System.currentTimeMillis()
            entity.isDeleted = false
            entity.dirty = true
            dao.insertFavorite(entity)
        }
        daoUpdated = true

        val successMessage =
            if (isFavorite) R.string.favorite_removed else R.string.favorite_added
        withContext(Dispatchers.Main) {
            fragment.showToast(successMessage, android.widget.Toast.LENGTH_SHORT)
        }

        // Requested only after the local write, so the sync sees the new dirty state.
        SyncManager.getInstance(fragment.requireContext().applicationContext).requestSync()

        // Mise à jour des compteurs de favoris puis de l'état de la vue
        try {
            // A counter failure must not stop the view state refresh that follows.
            GroupCountCache.refreshFavoritesCount(epgResId, chaineResId, fragment.database)
        } catch (e: Exception) {
            // Échec ignoré
        }

        withContext(Dispatchers.Main) {
            refreshFavoriteState(fragment, isFavorite, epgResId, chaineResId)
        }

    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur DAO favori pour channelId=$channelDbId", e)
        withContext(Dispatchers.Main) {
            fragment.setLoadingState(false)
        }
    } catch (t: Throwable) {
        // Masque le chargement si l'opération DAO n'a pas abouti
        if (!daoUpdated) {
            withContext(Dispatchers.Main) {
                fragment.setLoadingState(false)
            }
        }
        throw t
    }
}

/**
 * After a favorite toggle on the main thread: the loading state ends, the group counters are
 * refreshed, the favourites group, when it is the one shown, reloads with the change, and so does
 * the TV hub when shown.
 */
internal fun refreshFavoriteState(
    fragment: EpgFragment,
    wasFavorite: Boolean,
    epgResId: Long,
    chaineResId: Long,
) {
    if (!fragment.isAdded) return
    fragment.setLoadingState(false)
    if (!wasFavorite) fragment.hasFavorites = true
    fragment.refreshGroupCounts()
    if (fragment.isLastShownFavorites()) fragment.loadFavoritesWithEpg(focusFirst = false)
    fragment.notifyZalvoLinIfVisible()
}
