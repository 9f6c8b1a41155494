/*
 * Loads one group's channels and applies them. It resolves the active user and playlist, records
 * them as the ChannelCache active session and fetches the channels. It then switches to the main
 * dispatcher to pass them, with selectedGroup, to applyChannelsCoroutine. Any exception is logged
 * and shown as an error toast on the main dispatcher.
 */
package app.epg

import android.util.Log
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine de chargement des chaînes d'un groupe.
 */
class GroupChannelsLoader2(
    private val fragment: EpgFragment,
    private val groupKey: Long,
    private val group: GroupEntity,
    private val groupId: Long,
    private val selectedGroup: LocalDate,
) {
    suspend fun load() {
        try {
            val userId = fragment.sessionManager.getActiveUserId()
            // The fragment's current selectedGroupId is used here, not the groupId field, which
            // only appears in the error log.
            val playlistId = fragment.resolvePlaylistId(fragment.selectedGroupId, groupKey)

            // -1 marks an id that could not be resolved. Loading stops with only a log line,
            // without the error toast.
            if (userId == -1L || playlistId == -1L) {
                Log.e(
                    "com.albevo.wave_iptv.EpgFragment",
                    "loadChannelsForGroup: User ID ou Playlist ID invalide."
                )
                return
            }

            ChannelCache.setActiveSession(userId, playlistId)

            val channels =
                fragment.loadChannelsForGroup(userId, playlistId, fragment.selectedGroupId, group)

            withContext(Dispatchers.Main) {
                fragment.applyChannelsCoroutine(channels, playlistId, selectedGroup)
            }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement du groupe $groupId", e)
            withContext(Dispatchers.Main) { fragment.channelGroupLoadErrorToast() }
        }
    }
}
