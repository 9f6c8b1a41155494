/*
 * Finds the first "VOD" group that counts as visible, with a stored visibility overriding the
 * group's own flag, then opens the films screen for it on the main thread.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VisibleGroupLookup(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val rangeEnd: Long,
) {
    suspend fun resolve() {
        val groups = fragment.groupsForType(groupId, rangeEnd, "VOD")
        val visibilities = fragment.database.groupVisibilityDao().mapVisibility(groupId)
        // A stored visibility overrides the group's own flag
        val firstVisible = groups.firstOrNull { group ->
            visibilities[group.id] ?: group.isVisible
        }

        withContext(Dispatchers.Main) {
            // firstVisible is null when no group qualifies, and that null is still passed on.
            openFilmsActivityAction(fragment, firstVisible)
        }
    }
}
