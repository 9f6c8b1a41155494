package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope

/** After a group is picked, loads which grid items belong to it. */
class SessionSyncLambda(
    private val activity: CustomGroupManagementActivity,
    private val item: ContentItem,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // -1 means no active playlist: selection is cleared and filter buttons refreshed instead of
        // loading keys.
        if (activity.sessionManager.activePlaylistId != -1L) {
            activity.loadSelectedKeys(item.id)
        } else {
            activity.selectedItems = emptySet()
            activity.updateFilterButtons()
        }
    }
}
