package app.customgroups

import app.content.CustomGroupContent
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope

/** The content of one playlist group (the grid's group filter), of the source playlist when chosen. */
class FilteredGroupContentQuery(
    private val activity: CustomGroupManagementActivity,
    private val userId: Long,
    private val type: String,
    private val groupId: Long,
) : suspend (CoroutineScope) -> List<CustomGroupContent> {
    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupContent> =
        activity.repository.findContent(userId, type, activity.sourcePlaylistId, groupId, emptyList(), ContentSearchQuery.SEARCH_LIMIT)
}
