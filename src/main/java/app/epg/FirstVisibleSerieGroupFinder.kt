/*
 * Loads SERIE groups for a time window, picks the first visible one, and opens the series group
 * screen with it on the main thread.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Finds the first visible series group and hands it over on the main thread. */
internal class FirstVisibleSerieGroupFinder(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
) {
    suspend fun run() {
        val groups: List<GroupEntity> = fragment.loadGroups(startTime, endTime, "SERIE")
        val visMap = fragment.database.groupVisibilityDao().mapVisibility(startTime)
        // A stored visibility entry overrides the group's own flag; a null result is still passed
        // on.
        val first = groups.firstOrNull { g -> visMap[g.id] ?: g.isVisible }
        withContext(Dispatchers.Main) { OpenSeriesGroupScreen(fragment, first).run() }
    }
}
