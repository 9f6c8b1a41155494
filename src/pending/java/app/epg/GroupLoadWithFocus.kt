package app.epg

import android.util.Log
import androidx.core.view.isVisible
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads one group's channels into ChannelCache and runs the focus callback on the main thread once
 * the cache is updated.
 */
class GroupLoadWithFocus(private val fragment: EpgFragment, var playlistId: Long, var group: GroupEntity, var groupId: Long, var focusCallback: () -> Unit) {

    suspend fun run() {
        try {
            // Récupérer userId et playlistId depuis SessionManager (FIABLE)
            val userId = fragment.sessionManager.getActiveUserId()
            // The passed playlistId is only a fallback, and the group id used here is
            // fragment.selectedGroupId, not this task's groupId.
            val effectivePlaylistId = fragment.resolvePlaylistId(fragment.selectedGroupId, playlistId)

            // -1 marks a missing session, so nothing is loaded and the callback never runs.
            if (userId == -1L || effectivePlaylistId == -1L) {
                Log.e("com.albevo.wave_iptv.EpgFragment","loadChannelsForIntegratedMenuWithFocus: User ID ou Playlist ID invalide.")
                return
            }

            // The session is set before the channels are stored so that ChannelCache holds them
            // under this user and playlist.
            ChannelCache.setActiveSession(userId, effectivePlaylistId)

            val channels = fragment.loadChannelsForGroup(userId, effectivePlaylistId, fragment.selectedGroupId, group)

            // The channel list is built off the main thread. The views, the cache update and the
            // callback run on Main.
            withContext(Dispatchers.Main) {

                // Stocker les chaînes mais ne pas les afficher immédiatement
                fragment.recyclerViewChannels.isVisible = false // Masquer le RecyclerView
                ChannelCache.setChannels(channels) // Mettre à jour le cache

                fragment.startCheckingEPGAvailability() // Vérifier la disponibilité EPG
                fragment.applyTargetDate() // Vous devez également appliquer la date EPG même si l'affichage est différé

                // The focus callback runs after the cache update, so it sees the new channels
                // while the list is still hidden.
                focusCallback.invoke()

                // Précharger les premières chaînes si disponibles
                if (channels.isNotEmpty()) {
                    val schedules = fragment.database.scheduleDao().getSchedulesByDateForAllChannelsSimplified(
                        channels.map { it.getName() },
                        fragment.getFormattedDate(fragment.currentDateTime).substring(0, 10)
                    )
                    fragment.preloadFirstChannels(schedules)
                }
            }

        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment","Erreur lors du chargement du groupe $groupId avec focus", e)
            withContext(Dispatchers.Main) {
                fragment.handleChannelLoadError()
            }
        }
    }
}
