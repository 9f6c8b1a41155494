package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

/**
 * Renames one channel of the guide (its custom name), keyed by user, channel and playlist; any failure is
 * logged and reported as false instead of thrown.
 */
internal class ChannelRenameTask(private val fragment: EpgFragment, private val request: EpgChannelMutationContext, private val newName: String) {
    fun perform(): Boolean {
        return try {
            val dao = fragment.database.chaineTVDao()
            val channel = request.targetItem.entity
            dao.updateByKey(newName, request.userId, channel.id, channel.playlistId)
            // True only when the DAO call returned without throwing.
            true
        } catch (e: Throwable) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "performEpgChannelRename: erreur lors du renommage", e)
            false
        }
    }
}
