/*
 * Renames the target group to updatedName by running a RenameGroupAction on the activity's
 * repository on Dispatchers.IO, suspending the caller until it finishes.
 */
package app.customgroups

import app.content.RenameGroupAction
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RepositoryUpdateCoroutine(
    val activity: CustomGroupManagementActivity,
    val targetGroupId: Long,
    val updatedName: String
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            RenameGroupAction(updatedName, activity.repository, targetGroupId)()
        }
    }
}
