package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.ConcurrentHashMap

/**
 * =========================
 * CACHE MÉMOIRE THREAD-SAFE
 * =========================
 */
object GroupCountCache {

    // ConcurrentHashMap = sûr pour usage concurrent
    val counts = ConcurrentHashMap<Long, Int>()

    // Indique si le cache a déjà été rempli pour le contexte courant
    var ready: Boolean = false

    // IDs du dernier chargement réussi
    var cachedPlaylistId: Long = -1
    /**
     * -1 means no playlist or user is cached.
     */
    var cachedUserId: Long = -1

    /**
     * Récupère le nombre de chaînes pour un groupe donné
     */
    fun getCount(groupId: Long): Int = counts[groupId] ?: 0

    /**
     * Définit le count caché d'un groupe
     */
    fun putCount(count: Int, groupId: Long) {
        // Overwrites any earlier value for this group; other groups are left as they are.
        counts[groupId] = count
        Log.d("GroupCountCache", "Count défini pour groupId=$groupId -> $count")
    }

    /**
     * Recharge tout le cache.
     *
     * IMPORTANT :
     * - On reconstruit complètement la map
     */
    fun replaceCounts(
        playlistId: Long,
        userId: Long,
        entries: ArrayList<Pair<Long, Int>>
    ) {
        // On recharge UNIQUEMENT les counts retournés
        counts.clear()
        // With duplicate group ids the last count wins.
        entries.forEach { (groupId, count) ->
            counts[groupId] = count
        }

        // Mise à jour des IDs de cache
        cachedPlaylistId = playlistId
        cachedUserId = userId
        // ready is set only after counts and ids are written, but these writes are not atomic as a
        // whole.
        ready = true

        Log.d(
            "GroupCountCache",
            "Cache mis à jour pour userId $userId playlistId $playlistId avec ${entries.size} comptes."
        )
    }

    /**
     * Réinitialisation totale
     */
    fun clear() {
        // Resets to the same state as before any load, with ready false and ids -1.
        counts.clear()
        cachedPlaylistId = -1
        cachedUserId = -1
        ready = false

        Log.d("GroupCountCache", "Cache invalidé.")
    }

    /**
     * Rechargement ciblé des favoris UNIQUEMENT
     */
    fun refreshFavoritesCount(
        userId: Long,
        playlistId: Long,
        db: AppDatabase
    ) {
        // Errors are only logged, so the old favorites count stays in the cache.
        try {

            // Nombre de favoris via le DAO
            val favoritesCount = db.chaineFavoriteDao()
                .countFavorites(userId, playlistId)

            // On insère directement le count
            putCount(favoritesCount, -999L)

        } catch (e: Exception) {
            Log.e(
                "GroupCountCache",
                "refreshFavoritesCount: erreur pour playlist=$playlistId user=$userId",
                e
            )
        }
    }

    /**
     * =========================================
     * CALCUL COMPLET DES COUNTS
     * =========================================
     */
    fun countsObservable(
        playlistId: Long,
        userId: Long,
        db: AppDatabase
    ): Single<List<Pair<Long, Int>>> {

        // Nothing is written to the cache here; the caller passes the list to replaceCounts.
        return Single.fromCallable {

            val result = mutableListOf<Pair<Long, Int>>()

            try {

                // ---- MEDIA ----
                db?.let {

                    // ============================
                    // PLAYLISTS → Chaine / VOD / SERIES
                    // ============================
                    val groupReferences = db.groupDao()
                        .listForUserByType(playlistId, userId, "LIVE")

                    // Negative ids are dropped so they cannot collide with the reserved -100, -101
                    // and -999 group ids.
                    val uniqueGroupReferences = groupReferences
                        .filter { it.id >= 0 }
                        .distinctBy { it.id }

                    val liveGroupIds = uniqueGroupReferences.map { it.id }

                    val liveCountsMap =
                        if (liveGroupIds.isNotEmpty())
                            // The query is skipped when there are no group ids, which avoids an
                            // empty IN list.
                            db.chaineTVDao().getLiveGroupCountsForPlaylist(playlistId)
                                .filter { it.groupId in liveGroupIds }
                                .associate { it.groupId to it.channelCount }
                        else emptyMap()

                    // ============================
                    // COUNT VOD GLOBAL
                    // ============================
                    val vodGroupId = -100L
                    val vodCount =
                        db.filmDao().countAll(userId, playlistId)

                    // ============================
                    // COUNT SERIES GLOBAL
                    // ============================
                    val seriesGroupId = -101L
                    val seriesCount =
                        db.serieDao().findSeriesByAccount(userId, playlistId).size

                    // ============================
                    // COUNT FAVORIS
                    // ============================
                    val favoriteGroupId = -999L
                    val favoriteCount =
                        db.chaineFavoriteDao().countFavorites(
                            userId,
                            playlistId
                        )

                    // ============================
                    // CONSTRUCTION LISTE RESULTAT
                    // ============================
                    val list = mutableListOf<Pair<Long, Int>>()

                    // ---- Favoris
                    list.add(
                        favoriteGroupId to favoriteCount
                    )

                    // ---- Groupes Live (sans collision)
                    list += uniqueGroupReferences.map {
                        // A group with no channels gets 0 instead of being left out.
                        it.id to (liveCountsMap[it.id] ?: 0)
                    }

                    // ---- Groupes VOD
                    if (vodCount > 0) {
                        // The VOD and series entries are added only when their count is above 0,
                        // so after replaceCounts getCount returns 0 for them.
                        list.add(
                            vodGroupId to vodCount
                        )
                    }

                    // ---- Groupes Series
                    if (seriesCount > 0) {
                        list.add(
                            seriesGroupId to seriesCount
                        )
                    }

                    // Nothing is added unless every query succeeds; any failure leaves result
                    // empty, which replaceCounts would then turn into an empty cache.
                    result.addAll(list)
                }

            } catch (e: Exception) {
                Log.e(
                    "GroupCountCache",
                    "countsObservable: erreur lors du comptage des groupes",
                    e
                )
            }

            // Emits an empty list on error, never an error signal.
            result

        }
    }

    /**
     * The live group counts by group id (favourites under -999), read on the calling thread through
     * [GroupCountTask]'s live count load, which fills this cache for the playlist and user.
     */
    @Suppress("UNCHECKED_CAST")
    fun computeCounts(userId: Long, playlistId: Long, db: AppDatabase): Map<Long, Int> =
        GroupCountTask(userId, playlistId, db).call() as Map<Long, Int>
}
