/*
 * Runs one of two database jobs behind a single Callable, chosen by an integer code. Code 0 copies
 * a map of group counts and refreshes its favorites entry. Any other code builds first-page
 * preview rows for each visible movie or series group. The caller must pass source and argument
 * objects that match the code, because both are cast.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import java.util.concurrent.Callable

/**
 * Tâche de fond à deux usages : avec [kind] 0, recompte les favoris pour [EpgFragment] ;
 * sinon, construit l'aperçu des groupes de films ou de séries pour [FilmsActivity].
 */
class GroupLoadTask3(
    private val source: Any,
    private val argument: Any,
    private val profileId: Long,
    private val userId: Long,
    private val kind: Int
) : Callable<Any?> {

    override fun call(): Any? {
        return when (kind) {
            // A source or argument of the wrong class throws ClassCastException at these casts.
            0 -> refreshGroupCountsSmoothly(
                source as Map<Long, Int>,
                argument as EpgFragment,
                profileId,
                userId
            )
            else -> loadPreviewGroups(source as FilmsActivity, argument as String, profileId, userId)
        }
    }

    private fun refreshGroupCountsSmoothly(
        countsMap: Map<Long, Int>,
        fragment: EpgFragment,
        profileId: Long,
        userId: Long
    ): Map<Long, Int> {
        // Works on a copy so the caller's map is not modified; on failure this copy is returned
        // with whatever favorites value it already held.
        val result = HashMap(countsMap)
        try {
            val favCount = fragment.database.chaineFavoriteDao().countFavorites(profileId, userId)
            // Key -999 carries the favorites count in both the returned map and GroupCountCache;
            // for example, {5=12, -999=3} with 4 favorites becomes {5=12, -999=4}.
            result[-999L] = favCount
            GroupCountCache.putCount(favCount, -999L)
        } catch (e: Exception) {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "refreshGroupCountsSmoothly: impossible de récupérer le nombre de favoris",
                e
            )
        }
        return result
    }


    /**
     * Construit les états de groupe (films ou séries) avec leur première page de 20 éléments,
     * en ignorant les groupes verrouillés ou vides.
     */
    private fun loadPreviewGroups(
        filmsActivity: FilmsActivity,
        category: String,
        profileId: Long,
        userId: Long
    ): List<GroupScrollState> {
        val database = AppDatabase.getInstance(filmsActivity.applicationContext)!!
        val groups = filmsActivity.loadGroups(database, category)
        val locks = database.groupLockDao().mapLocks(profileId, userId)
        val preview = ArrayList<GroupScrollState>()

        // Skips null entries, non-positive ids and groups whose lock entry is true; a group absent
        // from the lock map counts as unlocked.
        for (number in groups) {
            if (number == null) {
                continue
            }
            val id = number.getId()
            if (id <= 0L || id == -1000L || locks[id] == true) {
                continue
            }

            val items = ArrayList<Any?>()
            val categoryFilter: HashMap<*, *>?
            val loadedPage: Int
            // loadedPage holds the group's total item count, not a page number, while only the
            // first page of items is kept for display.
            if ("films".equals(category, ignoreCase = true)) {
                val films: List<Any?>
                // Custom groups load every member, slice the first 20 in memory and get a category
                // filter for sorting; regular groups run separate count and page queries.
                if (number.isCustom()) {
                    val allFilms = database.filmDao().findCustomGroupFilms(profileId, id)
                    loadedPage = allFilms.size
                    films = FilmsActivity.pageOf(20, 0, allFilms)
                    categoryFilter = FilmsActivity.categoryFilter(id, profileId, database)
                } else {
                    loadedPage = database.filmDao().countByGroup(profileId, userId, id)
                    films = database.filmDao().findPage(profileId, userId, id, 20, 0)
                    categoryFilter = null
                }
                if (loadedPage <= 0 || films.isEmpty()) {
                    continue
                }
                items.addAll(films)
            } else {
                val series: List<Any?>
                if (number.isCustom()) {
                    val allSeries = database.serieDao().findCustomGroupSeries(profileId, id)
                    loadedPage = allSeries.size
                    series = FilmsActivity.pageOf(20, 0, allSeries)
                    categoryFilter = FilmsActivity.categoryFilter(id, profileId, database)
                } else {
                    // For series, the total comes from countUnwatched.
                    loadedPage = database.serieDao().countUnwatched(profileId, userId, id)
                    series = database.serieDao().findSeriesByCategory(profileId, userId, id, 20, 0)
                    categoryFilter = null
                }
                if (loadedPage <= 0 || series.isEmpty()) {
                    continue
                }
                items.addAll(series)
            }

            if (!items.isEmpty()) {
                filmsActivity.sortItems(items, categoryFilter)

                // A null or empty custom name falls back to the original name.
                val title = if (
                    number.customName != null && !number.customName.isEmpty()
                ) number.customName else number.originalName
                val state = GroupScrollState(id, title, category)
                state.items.clear()
                state.items.addAll(items)
                state.totalPages = state.items.size
                state.pendingScroll = 0
                state.hasPendingScroll = false
                state.loadedPage = Math.max(0, loadedPage)

                var hasMore = false
                // More items remain when fewer were loaded than the total: if the page holds 20 of
                // 57 films, 20 < 57 sets loading to true, while 15 of 15 leaves it false.
                if (state.totalPages < state.loadedPage) {
                    hasMore = true
                }
                state.loading = hasMore
                preview.add(state)
            }
        }
        return preview
    }
}
