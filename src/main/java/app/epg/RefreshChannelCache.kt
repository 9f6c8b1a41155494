/*
 * Reloads the channels of the fragment's current group and stores them in the channel cache. With
 * a valid session it looks up the group in the active playlist and loads its channels through the
 * fragment. Otherwise, or if that group is not found, it falls back to listing channels by the
 * group name alone.
 */
package app.epg

import android.content.Context
import android.util.Log
import app.session.SessionManager
import com.albevo.wave_iptv.EpgFragment

/**
 * 🔄 Rafraîchir le cache des chaînes depuis la base de données
 */
class RefreshChannelCache(var context: Context, private val fragment: EpgFragment) {
    suspend fun run() {
        val sessionManager = SessionManager.getInstance(context)
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()

        // -1 from either id marks no active session, so the playlist-scoped group lookup is
        // skipped.
        val channels = if (userId == -1L || playlistId == -1L) {
            Log.w("EpgFragment","refreshChannelCache: Session invalide (userId=$userId, playlistId=$playlistId)")
            fragment.database.chaineTVDao().listByKey(fragment.currentGroupName)
        } else {
            val group = fragment.database.groupDao().findGroup(playlistId, fragment.currentGroupName)
            if (group != null) {
                fragment.loadChannelsForGroup(userId, playlistId, group.id, group)
            } else {
                Log.w("EpgFragment","refreshChannelCache: Groupe '${fragment.currentGroupName}' non trouvé dans la playlist $playlistId, utilisation de l'ancienne méthode")
                fragment.database.chaineTVDao().listByKey(fragment.currentGroupName)
            }
        }

        // Mettre à jour le cache des chaînes pour l'affichage dans le groupe
        ChannelCache.setChannels(channels)
    }
}
