/*
 * Reacts to a failed custom-group operation by signalling a content change for the activity's
 * current type and queueing the playlist id. It then posts a CustomGroupRunnable with mode 2 to
 * the UI thread.
 */
package app.content

import app.customgroups.CustomGroupRunnable
import app.epg.PendingIdQueue
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class GroupEntryPredicate(private val activity: CustomGroupManagementActivity, private val playlistId: Long) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        CustomGroupManagementActivity.notifyContentChanged(activity.currentType)
        PendingIdQueue.queueId(playlistId)
        activity.runOnUiThread(CustomGroupRunnable(activity, 2))
    }
}
