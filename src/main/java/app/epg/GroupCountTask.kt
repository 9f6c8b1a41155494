/*
 * Runs one count or page load on a worker thread, selected by the integer kind, and returns the
 * result as Any?. Kind 0 fills GroupCountCache with live group counts, and kinds 1 to 4 rebuild or
 * reuse film and series counts in MediaGroupCountCache. Any other kind loads a 50-item page of
 * films or series for a FilmsActivity. The context must match the kind, or the cast in call()
 * fails.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap

/**
 * Shared Callable - runs the count-load or page-load task selected by [kind].
 */
internal class GroupCountTask : Callable<Any?> {

    private val kind: Int
    private val userId: Long
    private val playlistId: Long
    /**
     * Cast in call() to AppDatabase for kinds 0 to 4 and to FilmsActivity for any other kind; a
     * mismatch throws ClassCastException.
     */
    private val context: Any?

    constructor(kind: Int, userId: Long, playlistId: Long, context: Any?) {
        this.kind = kind
        this.userId = userId
        this.playlistId = playlistId
        this.context = context
    }

    /**
     * Shortcut for the live-count load: kind is fixed to 0 and the database becomes the context.
     */
    constructor(userId: Long, playlistId: Long, database: AppDatabase) {
        kind = 0
        this.userId = userId
        this.playlistId = playlistId
        this.context = database
    }

    override fun call(): Any? = when (kind) {
        0 -> {
            val db = context as AppDatabase
            // Skips the reload only when the cache is marked ready for this exact playlist and
            // user; any other pair reloads and replaces it.
            if (GroupCountCache.ready &&
                GroupCountCache.cachedPlaylistId == playlistId &&
                GroupCountCache.cachedUserId == userId
            ) {
                Log.d("GroupCountCache", "=== loadCounts (user: $userId, playlist: $playlistId) -> from Cache")
            } else {
                try {
                    // Comptes des groupes LIVE de la playlist
                    val chartsList =
                        db.chaineTVDao().getLiveGroupCountsForPlaylist(playlistId)
                            .filterNotNull()
                            .map { Pair(it.groupId, it.channelCount) }

                    // Compter les favoris utilisateur
                    val favoritesCount = try {
                        // A failing favorites count does not abort the load; the favorites entry
                        // is stored with 0.
                        db.chaineFavoriteDao().countFavorites(userId, playlistId)
                    } catch (_: Exception) {
                        0
                    }

                    // Construire la liste complète : groupes + FAVORITES + groupes personnalisés
                    val orderList = mutableListOf<Pair<Long, Int>>()
                    orderList.addAll(chartsList)
                    // The favorites pseudo-group is stored under key -999, after the live groups.
                    // For example, live rows (10,25) and (11,4) with 3 favorites give
                    // [(10,25),(11,4),(-999,3)].
                    orderList.add(Pair(-999L, favoritesCount))

                    // Inclure les groupes personnalisés LIVE
                    try {
                        // Custom LIVE groups are appended with their entry counts. If loading them
                        // fails, only those groups are missing and the live counts are still
                        // cached.
                        val liveGroups = app.customgroups.CustomGroupRepository(db).loadCustomGroupSummaries(userId, playlistId, "LIVE")
                        for (summary in liveGroups) {
                            val customCount = summary.entryCount
                            orderList.add(Pair(summary.group.id, customCount))
                        }
                    } catch (e: Exception) {
                        Log.w("GroupCountCache", "Impossible de charger les groupes personnalisés LIVE", e)
                    }

                    GroupCountCache.replaceCounts(playlistId, userId, ArrayList(orderList))
                } catch (e: Exception) {
                    Log.e("GroupCountCache", "Erreur lors du chargement des comptes depuis la DB pour playlist $playlistId", e)
                    // Any other failure empties the cache and sets both ids to -1, so the next
                    // call reloads instead of reading the cache.
                    GroupCountCache.counts.clear()
                    GroupCountCache.ready = false
                    GroupCountCache.cachedPlaylistId = -1L
                    GroupCountCache.cachedUserId = -1L
                }
            }
            // Every kind-0 path returns a Map copy of the counts, which is empty after a failed
            // load.
            GroupCountCache.counts.toMap()
        }
        // Kinds 1 and 2 always rebuild the series and film counts respectively.
        1 -> MediaGroupCountCache.rebuildSerieCache(userId, playlistId, context as AppDatabase)
        2 -> MediaGroupCountCache.rebuildFilmCache(userId, playlistId, context as AppDatabase)
        // Kinds 3 and 4 return a ConcurrentHashMap copy of the cached film or series counts when
        // they are cached and not stale, and rebuild them otherwise.
        3 ->
            if (MediaGroupCountCache.filmsCached && !MediaGroupCountCache.filmsStale)
                ConcurrentHashMap(MediaGroupCountCache.filmCounts)
            else
                MediaGroupCountCache.rebuildFilmCache(userId, playlistId, context as AppDatabase)
        4 ->
            if (MediaGroupCountCache.seriesCached && !MediaGroupCountCache.seriesStale)
                ConcurrentHashMap(MediaGroupCountCache.serieCounts)
            else
                MediaGroupCountCache.rebuildSerieCache(userId, playlistId, context as AppDatabase)
        else -> {
            // Page load: the FilmsActivity's currentGroupId, contentType and contentIndex select
            // the page to load.
            val db = AppDatabase.getInstance((context as FilmsActivity).applicationContext)!!
            val result = ArrayList<Any>()
            // For the all-groups id, contentType films or series selects a paged DAO query; any
            // other type leaves the result empty.
            if (FilmsActivity.isAllGroupsId(context.currentGroupId)) {
                when {
                    "films".equals(context.contentType, ignoreCase = true) ->
                        result.addAll(db.filmDao().findPage(context.contentIndex, userId, playlistId))
                    "series".equals(context.contentType, ignoreCase = true) ->
                        result.addAll(db.serieDao().findSeriesPaged(context.contentIndex, userId, playlistId))
                }
            } else {
                val ctx = context
                when {
                    "films".equals(ctx.contentType, ignoreCase = true) -> {
                        val groupId = ctx.currentGroupId
                        val rowIndex = ctx.contentIndex
                        val group = db.groupDao().findById(groupId)
                        // A custom group loads all of its films, then FilmsActivity.pageOf takes
                        // the 50-item page at rowIndex. A missing or non-custom group is paged
                        // inside the DAO query with the same size and index.
                        result.addAll(
                            if (group != null && group.isCustom)
                                FilmsActivity.pageOf(
                                    50, rowIndex,
                                    db.filmDao().findCustomGroupFilms(userId, groupId)
                                )
                            else
                                db.filmDao().findPage(
                                    userId, playlistId, groupId, 50, rowIndex
                                )
                        )
                    }
                    "series".equals(ctx.contentType, ignoreCase = true) -> {
                        val groupId = ctx.currentGroupId
                        val rowIndex = ctx.contentIndex
                        val group = db.groupDao().findById(groupId)
                        result.addAll(
                            if (group != null && group.isCustom)
                                FilmsActivity.pageOf(
                                    50, rowIndex,
                                    db.serieDao().findCustomGroupSeries(userId, groupId)
                                )
                            else
                                db.serieDao().findSeriesByCategory(
                                    userId, playlistId, groupId, 50, rowIndex
                                )
                        )
                    }
                }
            }
            result
        }
    }
}
