/*
 * Runs the first group load after the view is created. It waits for a valid session, loads live
 * groups for that session's user and playlist, filters them by saved visibility, sorts them, then
 * applies them on the main thread. An invalid session triggers the fragment's invalid-session
 * handling, and any other exception dismisses with an error. The cancelled flag is reset to false
 * however the load exits.
 */
package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ViewCreatedLoadLambda(private val fragment: EpgFragment, private val view: View) {
    suspend operator fun invoke() {
        try {
            val session = fragment.ensureSessionReady()
            if (session == null || !session.isValid()) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "onViewCreated: Session invalide apres recuperation")
                withContext(Dispatchers.Main) { fragment.handleInvalidSession() }
                return
            }
            val playlistId = session.playlistId
            val userId = session.userId

            ChannelCache.setActiveSession(userId, playlistId)

            val groups = fragment.loadGroups(userId, playlistId, "LIVE")
            val visMap = fragment.groupVisibilityDao.mapVisibility(userId)
            val visible = groups.filter { g -> visMap[g.id] ?: g.isVisible }
            val sortedGroups = visible.sortedWith(SortKeyComparator<com.albevo.wave_iptv.entity.GroupEntity>(5))
            // Counts are skipped only when guideLoaded and suppressIntegratedMenu are both true;
            // null is treated as false.
            val suppressItems = fragment.guideLoaded == true && fragment.suppressIntegratedMenu == true
            if (!suppressItems) {
                try {
                    GroupCountCache.computeCounts(userId, playlistId, fragment.database)
                } catch (e: Exception) {
                    // A count failure is logged and does not stop the groups from being applied.
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur chargement comptes initiaux", e)
                }
            }

            withContext(Dispatchers.Main) {
                fragment.applyInitialGroups(sortedGroups, playlistId, groups, userId, suppressItems, view)
            }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement initial des groupes", e)
            withContext(Dispatchers.Main) { fragment.dismissWithError() }
        } finally {
            fragment.cancelled = false
        }
    }
}
