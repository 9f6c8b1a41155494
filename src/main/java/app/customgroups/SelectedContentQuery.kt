package app.customgroups

import app.content.CustomGroupContent
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope

/** The entries of the selected custom group ("selected only" mode), of the source playlist when chosen. */
class SelectedContentQuery(
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long,
    private val userId: Long,
) : suspend (CoroutineScope) -> List<CustomGroupContent> {
    override suspend fun invoke(scope: CoroutineScope): List<CustomGroupContent> =
        // The group belongs to the active user ([userId]), whose content it lists.
        activity.repository.loadGroupContent(groupId, activity.sourcePlaylistId ?: 0L)
}
