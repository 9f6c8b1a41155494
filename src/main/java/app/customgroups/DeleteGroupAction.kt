/*
 * Deletes a custom group on the IO dispatcher. Back on the caller's context, it notifies listeners
 * for the activity's current type, queues the group id, shows a short toast and reloads the data
 * without resetting the scroll.
 */
package app.customgroups

import android.widget.Toast
import app.content.CustomGroupSummary
import app.epg.PendingIdQueue
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteGroupAction(
    private val activity: CustomGroupManagementActivity,
    private val summary: CustomGroupSummary,
) {
    suspend fun run() {
        withContext(Dispatchers.IO) {
            activity.repository.deleteGroup(summary.group.id)
        }
        // This runs only after deleteGroup returns, because withContext suspends until the IO
        // block finishes.
        CustomGroupManagementActivity.notifyContentChanged(activity.currentType)
        PendingIdQueue.queueId(summary.group.id)
        AppUtils.makeToast(activity, R.string.custom_groups_toast_group_deleted, Toast.LENGTH_SHORT)
            .show()
        activity.reloadData(resetScroll = false, showTutorial = false)
    }
}
