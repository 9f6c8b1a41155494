package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope

/** After a section is selected, loads which grid items belong to its selected group. */
class TypeSelectionTask(private val activity: CustomGroupManagementActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.loadSelectedKeys(activity.selectedGroupId)
    }
}
