package com.albevo.wave_iptv

import android.util.Log
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

/**
 * Cache/compteur "métier" simple et direct.
 */
object GroupCountCache {
    private val TAG = "GroupCountCache"
    private val cache = ConcurrentHashMap<Long, Int>()
    private var isInitialized = false
    private var cachedPlaylistId: Long = -1L

    /**
     * Charge un mapping des compteurs de groupe depuis Room, l'injecte dans le cache en mémoire
     * et renvoie le Map.
     */
    private fun loadGroupCounts(
        playlistId: Long,
        db: AppDatabase,
        currentUserId: Long
    ): Map<Long, Int> {
        // A load only hits Room when the cache is not already marked for this playlist; switching
        // playlists reloads everything.
        if (!isInitializedForPlaylist(playlistId)) { // Vérifier si déjà initialisé pour ce playlistId
            try {
                val groupCountTuples = db.chaineTVDao().getLiveGroupCountsForPlaylist(playlistId)
                val groupCountPairs = groupCountTuples.filterNotNull().map { tuple -> Pair(tuple.groupId, tuple.channelCount) }
                // A failing favourites count is stored as 0 so the group counts still load.
                val favoritesCount = try { db.chaineFavoriteDao().countFavorites(currentUserId, playlistId) } catch (e: Exception) { 0 }
                val groupCountsList: MutableList<Pair<Long, Int>> = ArrayList(groupCountPairs) // Commencez par une copie
                // Key -999 holds the favourites count beside the real group ids; getCount(-999L)
                // reads it back.
                groupCountsList.add(Pair(-999L, favoritesCount))
                updateCache(groupCountsList, playlistId) // Appel à updateCache existant
            } catch (e: Exception) {
                Log.e(TAG, "Erreur lors du chargement des comptes depuis la DB pour playlist $playlistId", e)
                // On any failure the whole cache is emptied and unmarked, so the next call retries
                // the database instead of serving partial counts.
                cache.clear()
                isInitialized = false
                cachedPlaylistId = -1L // Réinitialiser l'ID mis en cache en cas d'erreur
            }
        } else {
            Log.d(TAG, "=== loadCounts (playlist: $playlistId) -> from Cache")
            // Si déjà initialisé pour ce playlistId, on retourne juste le cache actuel
            // Il est déjà dans 'cache', donc on peut le retourner directement.
        }
        // Callers get a snapshot; later cache writes do not change the returned map.
        return cache.toMap() // Retourner une copie immuable du cache actuel
    }

    fun getCachedGroupIds(): Set<Long> = cache.keys.toSet()

    /**
     * Unknown or uncached groups read as 0, never null.
     */
    fun getCount(groupId: Long): Int = cache[groupId] ?: 0

    fun invalidateCache() {
        cache.clear()
        isInitialized = false
        cachedPlaylistId = -1L
        Log.d(TAG, "Cache invalidé.")
    }

    /**
     * Vérifie si le cache est déjà initialisé pour un playlistId donné.
     */
    fun isInitializedForPlaylist(playlistId: Long): Boolean {
        // Both the flag and the playlist id must match; a cache filled for another playlist counts
        // as uninitialised.
        return isInitialized && cachedPlaylistId == playlistId
    }

    /**
     * Crée une source qui charge le comptage par groupe, compteur des favoris compris.
     */
    fun loadCounts(
        database: AppDatabase,
        userId: Long,
        playlistId: Long
    ): io.reactivex.rxjava3.core.Single<Map<Long, Int>> =
        io.reactivex.rxjava3.core.Single.fromCallable(Callable { loadGroupCounts(playlistId, database, userId) })

    /**
     * Writes straight into the cache without touching the initialised flag or the playlist id.
     */
    fun setCountForGroup(groupId: Long, count: Int) {
        cache[groupId] = count
        Log.d(TAG, "Count défini pour groupId=$groupId -> $count")
    }

    /**
     * @return le nouveau compte Favoris
     */
    fun refreshFavoritesCount(
        database: AppDatabase,
        userId: Long,
        playlistId: Long
    ): Int {
        // On error the cached favourites entry keeps its old value while 0 is returned.
        return try {
            val favCount = database.chaineFavoriteDao().countFavorites(userId, playlistId)
            setCountForGroup(-999L, favCount)
            favCount
        } catch (e: Exception) {
            Log.e(TAG, "refreshFavoritesCount: erreur pour playlist=$playlistId user=$userId", e)
            0
        }
    }

    // Méthode utilitaire pour initialiser/mettre à jour le cache en mémoire
    fun updateCache(groupCounts: List<Pair<Long, Int>>, playlistId: Long) {
        // The cache is replaced rather than merged, so groups missing from the list drop out.
        // Clearing first means concurrent readers may briefly see counts of 0.
        cache.clear()
        groupCounts.forEach { pair ->
            cache[pair.first] = pair.second
        }
        this.cachedPlaylistId = playlistId
        this.isInitialized = true // Marquer comme initialisé après la mise à jour
        Log.d(TAG, "Cache mis à jour pour playlistId $playlistId avec ${groupCounts.size} comptes.")
    }


}
