/*
 * Saves a hidden-visibility record for the group on this channel. Whatever the outcome, it then
 * switches to the main thread and hands the success flag to GroupRemover.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.GroupVisibilityEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HideGroupCoroutine internal constructor(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val group: GroupEntity,
    private val groupId: Long?,
    private val position: Int,
) {

    suspend fun run() {
        // A failed save is logged and becomes false instead of being rethrown, so GroupRemover
        // runs in both cases.
        val success = try {
            fragment.groupVisibilityDao
                .saveVisibility(GroupVisibilityEntity(channelId, group.id, false))
            true
        } catch (e: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "hideIntegratedMenuGroup: erreur lors de la sauvegarde de visibilité",
                e
            )
            false
        }

        withContext(Dispatchers.Main) {
            GroupRemover(fragment, group, success, groupId, position).run()
        }
    }
}
