/*
 * Reloads the drawer's live-group list for a playlist and user, then hands the result to the
 * fragment on the main thread. A playlistId of -1 falls back to the session's active playlist, and
 * if either id is still -1 the groups are cleared instead. Groups are filtered by per-user
 * visibility, sorted, and paired with per-group counts plus a favourites count. Any exception is
 * logged and swallowed.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReloadGroupsLambda(
    private val playlistId: Long,
    private val fragment: EpgFragment,
    private val onLoaded: Function2<*, *, *>
) {
    suspend operator fun invoke() {
        try {
            // Utiliser SessionManager pour récupérer le playlistId et userId actifs si non fournis
            val actualPlaylistId = if (playlistId != -1L) playlistId else fragment.sessionManager.getActivePlaylistId()
            val userId = fragment.sessionManager.getActiveUserId()
            
            if (actualPlaylistId == -1L || userId == -1L) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "reloadGroupsForDrawer: Aucun playlistId ou userId actif trouv\u00e9!")
                withContext(Dispatchers.Main) { fragment.clearGroups() }
                return
            }
            
            ChannelCache.setActiveSession(userId, actualPlaylistId)
            val groups = fragment.loadGroups(userId, actualPlaylistId, "LIVE")
            
            // Filtrer les groupes visibles (même logique que onViewCreated)
            val visMap = fragment.groupVisibilityDao.mapVisibility(userId)
            // A saved visibility for the group id wins; a group without one keeps its own
            // isVisible flag.
            val visible = groups.filter { g -> visMap[g.id] ?: g.isVisible }
            val sortedGroups = visible.sortedWith(SortKeyComparator<com.albevo.wave_iptv.entity.GroupEntity>(7))
            
            // Charger les comptes des groupes
            val categoryCounts = try {
                val counts = GroupCountCache.computeCounts(userId, actualPlaylistId, fragment.database)
                // Ajouter le compte pour les favoris
                val faveCount = fragment.database.chaineFavoriteDao().countFavorites(userId, actualPlaylistId)
                val countsWithFav = HashMap(counts)
                // The favourites count goes under key -999 both in the returned map and in the
                // shared count cache.
                countsWithFav[-999L] = faveCount
                GroupCountCache.putCount(faveCount, -999L)
                countsWithFav.toMap()
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur chargement comptes dans reloadGroupsForDrawer", e)
                // When the count load fails, the groups are still delivered, just with no counts.
                emptyMap<Long, Int>()
            }
            
            // Both the filtered, sorted list and the unfiltered groups are passed along.
            withContext(Dispatchers.Main) { fragment.dispatch(sortedGroups, categoryCounts, onLoaded, groups) }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du rechargement des groupes pour le drawer", e)
        }
    }
}
