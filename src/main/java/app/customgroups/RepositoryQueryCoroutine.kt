/*
 * Runs a GroupItemLoader for the target group, the activity's source playlist, the updated name
 * and the repository playlist id on Dispatchers.IO, passing it the coroutine scope, and returns
 * its untyped result.
 */
package app.customgroups

import app.content.GroupItemLoader
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RepositoryQueryCoroutine(
    val activity: CustomGroupManagementActivity,
    val repositoryPlaylistId: Long,
    val updatedName: String,
    val targetGroupId: Long
) {

    suspend fun run(): Any? {
        return withContext(Dispatchers.IO) {
            GroupItemLoader(
                activity.repository,
                targetGroupId,
                activity.sourcePlaylistId,
                updatedName,
                repositoryPlaylistId
            ).invoke(this)
        }
    }
}
