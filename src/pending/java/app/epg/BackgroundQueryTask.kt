package app.epg

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupSection
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.concurrent.Callable
import androidx.leanback.widget.i2_2

class BackgroundQueryTask private constructor(
    private val kind: Int,
    private val query: String?,
    private val sinceMs: Long,
    private val untilMs: Long,
    private val target: Any?,
    private val extra: Any?
) : Callable<Any?> {
    /**
     * Kind 0 loads one page of films or series for a group section on behalf of the activity.
     */
    constructor(activity: FilmsActivity, section: GroupSection, query: String, sinceMs: Long, untilMs: Long) : this(0, query, sinceMs, untilMs, activity, section)
    /**
     * Kind 1 writes the given set into the custom group entry table under a normalized key.
     */
    constructor(query: String, repo: i2_2, sinceMs: Long, untilMs: Long, set: LinkedHashSet<*>) : this(1, query, sinceMs, untilMs, repo, set)

    override fun call(): Any? = when (this.kind) {
        0 -> {
            val activity = target as FilmsActivity
            val database = AppDatabase.getDatabase(activity.applicationContext)
            val movies = ArrayList<Any?>()
            val section = extra as GroupSection
            val groupId = section.groupId
            val group: GroupEntity? = database.groupDao().getGroupById(groupId)
            val map: HashMap<*, *>?
            if ("films".equals(query, ignoreCase = true)) {
                // Regular groups page in the database with a page size of 20; custom groups load
                // every entry and page in memory instead.
                if (group == null || group.isCustom.not()) {
                    map = null
                    movies.addAll(database.movieDao().getGroupMoviesPage(sinceMs, untilMs, groupId, 20, section.totalPages))
                } else {
                    movies.addAll(FilmsActivity.pageItems(20, section.totalPages, database.movieDao().getCustomGroupMovies(sinceMs, groupId)))
                    // The entry map exists only for custom groups and is passed to sortItems;
                    // regular groups sort with a null map.
                    map = FilmsActivity.loadCustomEntryMap(groupId, sinceMs, database)
                }
            } else if (group == null || group.isCustom.not()) {
                map = null
                movies.addAll(database.seriesDao().getGroupSeriesPage(sinceMs, untilMs, groupId, 20, section.totalPages))
            } else {
                movies.addAll(FilmsActivity.pageItems(20, section.totalPages, database.seriesDao().getCustomGroupSeries(sinceMs, groupId)))
                map = FilmsActivity.loadCustomEntryMap(groupId, sinceMs, database)
            }
            activity.sortItems(movies, map)
            movies
        }
        else -> {
            // Trimming and uppercasing with the root locale keep keys equal for inputs like "
            // news" and "NEWS" on any device locale.
            val key = query!!.trim().uppercase(Locale.ROOT)
            val repo = target as i2_2
            // The set is copied to a list in its insertion order before it is handed to the DAO.
            val items = (extra as LinkedHashSet<*>).toList()
            (repo.c as CustomGroupEntryDao).updateFromList(sinceMs, untilMs, key, items)
        }
    }
}
