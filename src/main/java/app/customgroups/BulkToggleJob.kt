/*
 * Works out whether one bulk action should add or remove a category's items of one type, then
 * applies it and returns the mode with a changed count. Items are loaded, kept only when their
 * type matches, and grouped by playlist id. The mode is chosen once over all groups. Each group
 * then runs its own query or batch job off the main thread, and the results are added up.
 */
package app.customgroups

import app.content.GroupEntryBatchJob
import app.content.GroupItemLoader
import app.content.SelectedCountQuery
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

internal suspend fun bulkToggle(
    playlistId: Long,
    activity: CustomGroupManagementActivity,
    categoryId: Long?,
    playlistGroupId: Long?,
    type: String,
    selectedKeys: Set<ContentKey>
): BulkFilterResult {
    val items = withContext(Dispatchers.IO) {
        // categoryId must not be null. The type filter ignores case and surrounding spaces.
        GroupItemLoader(activity.repository, categoryId!!, activity.sourcePlaylistId, type, playlistId).load()
    }.filter { it.type.trim().equals(type.trim(), ignoreCase = true) }.groupBy { it.playlistId }

    // Keys and queries use this form, so " movie " becomes "MOVIE".
    val normalizedType = type.trim().uppercase(Locale.ROOT)
    // Remove only when every matching item is already selected; otherwise add.
    val action = when {
        items.isEmpty() -> BulkToggleMode.ADD
        // Selection keys pair the upper-case type with the item id and its group's playlist id.
        // Item 7 in group 3 matches ContentKey("MOVIE", 7, 3).
        items.all { (pgId, list) -> list.all { selectedKeys.contains(ContentKey(normalizedType, it.id, pgId)) } } -> BulkToggleMode.REMOVE
        else -> BulkToggleMode.ADD
    }

    var totalChanged = 0
    for ((pgId, list) in items) {
        // Repeated ids in one group are sent once.
        val contentIds = list.map { it.id }.distinct()
        if (contentIds.isEmpty()) continue
        val changed = if (action == BulkToggleMode.REMOVE) withContext(Dispatchers.IO) {
            SelectedCountQuery(contentIds, activity.repository, normalizedType, playlistGroupId!!, pgId).count()
        } else withContext(Dispatchers.IO) {
            // playlistGroupId must not be null on either branch.
            GroupEntryBatchJob(contentIds, activity.repository, normalizedType, playlistGroupId!!, pgId, playlistId).run() as Int
        }
        totalChanged = totalChanged + changed
    }
    return BulkFilterResult(action, totalChanged)
}
