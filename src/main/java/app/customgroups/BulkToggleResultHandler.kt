/*
 * Runs the bulk toggle and reports its outcome on screen. It clears the progress dialog and the
 * select-all flag before branching, so failure, no change and success all leave the activity idle.
 * Only a nonzero change refreshes the selection, search results and data, and queues the group id.
 */
package app.customgroups

import android.widget.Toast
import app.epg.PendingIdQueue
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun handleBulkToggleResult(
    playlistId: Long,
    categoryId: Long?,
    playlistGroupId: Long?,
    type: String,
    selectedKeys: Set<ContentKey>,
    activity: CustomGroupManagementActivity
) {
    // Any exception from the toggle becomes a null result, which shows the error toast.
    val result = runCatching {
        withContext(Dispatchers.IO) {
            bulkToggle(playlistId, activity, categoryId, playlistGroupId, type, selectedKeys)
        }
    }.getOrNull()

    activity.activeDialog?.dismiss()
    activity.activeDialog = null
    activity.selectAllRunning = false

    if (result == null) {
        AppUtils.makeToast(activity, R.string.custom_groups_bulk_toggle_error, Toast.LENGTH_SHORT).show()
        activity.updateSelectAllButton()
        return
    }

    // A change count of zero shows a mode-specific "nothing changed" toast and skips the refresh.
    if (result.changedCount == 0) {
        AppUtils.makeToast(activity, if (result.action == BulkToggleMode.REMOVE) R.string.custom_groups_bulk_remove_none else R.string.custom_groups_bulk_add_none,
            Toast.LENGTH_SHORT).show()
        activity.updateSelectAllButton()
        return
    }

    // Selected keys are reloaded before the search is reapplied. The current query text is passed
    // on, or an empty string if there is none.
    activity.loadSelectedKeys(playlistGroupId)
    activity.updateSearchQuery(activity.searchView.query?.toString() ?: "", false)
    CustomGroupManagementActivity.notifyContentChanged(type)
    // Throws if playlistGroupId is null on the success path.
    PendingIdQueue.queueId(playlistGroupId!!)
    activity.reloadData(false, false)

    // The count is passed both to pick the plural form and as the format argument, so 1 and 5 read
    // correctly.
    val message = if (result.action == BulkToggleMode.REMOVE) activity.resources.getQuantityString(R.plurals.custom_groups_bulk_remove_success, result.changedCount, result.changedCount) else activity.resources.getQuantityString(R.plurals.custom_groups_bulk_add_success, result.changedCount, result.changedCount)

    AppUtils.makeCustomToast(activity, message, Toast.LENGTH_SHORT).show()
    activity.updateSelectAllButton()
}
