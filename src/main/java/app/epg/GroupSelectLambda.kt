/*
 * Loads the channels of a newly selected group off the main thread and hands them to
 * GroupRefresher on the main thread. The active user and playlist ids are read first, and the load
 * needs both. Any exception from the session lookup or the load is logged and ends in
 * LoadErrorToastCoroutine. Each run therefore switches to the main thread exactly once, to
 * GroupRefresher, NoSessionError or the error toast.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// From EpgFragment — CoroutineScope.onGroupSelected lambda
class GroupSelectLambda(
    private val fragment: EpgFragment,
    private val group: GroupEntity
) {

    suspend fun run() {
        try {
            val userId = fragment.sessionManager.getActiveUserId()
            val playlistId = fragment.sessionManager.getActivePlaylistId()
            
            // -1 marks a missing session value; if either id is -1, NoSessionError is shown
            // instead of loading.
            if (userId != -1L && playlistId != -1L) {
                // Charger les chaînes du groupe sélectionné
                val channels = fragment.loadChannelsForGroup(
                    userId,
                    playlistId,
                    fragment.selectedGroupId,
                    group
                )
                
                withContext(Dispatchers.Main) {
                    GroupRefresher(fragment, channels).refresh()
                }
            } else {
                Log.e("com.albevo.wave_iptv.EpgFragment", "onGroupSelected: User ID ou Playlist ID invalide.")
                withContext(Dispatchers.Main) {
                    NoSessionError(fragment).invoke()
                }
            }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du changement de groupe", e)
            withContext(Dispatchers.Main) {
                LoadErrorToastCoroutine(fragment).invoke()
            }
        }
    }
}
