/*
 * Saves a new group order in one database transaction, then reports to SaveGroupOrderCoroutine on
 * the main thread whether or not the save worked. Each group with a non-null id gets its position
 * in the list as its stored order, so the group at index 0 becomes the first group.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// From EpgFragment — CoroutineScope.confirmIntegratedMenuReorder lambda
class ReorderSaveLambda(
    private val fragment: EpgFragment,
    private val channels: ArrayList<GroupEntity>,
    private val playlistId: Long
) {

    suspend fun run() {
        var success = false
        try {
            fragment.database.runInTransaction(Runnable {
                for (channel in channels) {
                    val entry = channel as? GroupEntity ?: continue
                    val id: Long? = entry.id
                    if (id != null) {
                        // groupDao().updateVisibility runs UPDATE groups SET displayOrder = ? WHERE id = ?.
                        fragment.database.groupDao().updateVisibility(
                            channels.indexOf(channel),
                            id!!
                        )
                    }
                }
            })
            // Reached only if the whole transaction completed; a thrown exception leaves success
            // false, and the main-thread report still runs with that value.
            success = true
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "confirmIntegratedMenuReorder: erreur lors de la sauvegarde", e)
        }
        withContext(Dispatchers.Main) {
            SaveGroupOrderCoroutine(fragment, playlistId, success, channels).invoke()
        }
    }
}
