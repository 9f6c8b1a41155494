/*
 * Loads a playlist's LIVE groups, keeps the ones visible for the profile, sorts them by order and
 * applies them to the menu on the main thread. Any exception is logged, and a fallback refresh for
 * the playlist runs instead.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupMenuLoader(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val profileId: Long,
) {
    suspend fun load() {
        try {
            val allGroups = fragment.database.groupDao().listByType(playlistId, "LIVE")
            val visibility = fragment.groupVisibilityDao.mapVisibility(profileId)
            val groups =
                allGroups
                    .filter { group ->
                        // A per-profile visibility entry overrides the group's own flag
                        visibility[group.id] ?: group.isVisible
                    }
                    .sortedWith(compareBy { it.order })

            // load runs on the caller's dispatcher, so the adapter refresh is moved to the main
            // thread explicitly.
            withContext(Dispatchers.Main) {
                EpgAdapterRefresh(fragment, profileId, playlistId, groups)()
            }
        } catch (exception: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Erreur lors du chargement des groupes pour le menu intégré",
                exception,
            )
            // The catch covers the DAO calls and the first refresh, so a failure in any of them
            // still ends in a main-thread menu refresh.
            withContext(Dispatchers.Main) {
                GroupMenuRefresh(fragment, playlistId).run()
            }
        }
    }
}
