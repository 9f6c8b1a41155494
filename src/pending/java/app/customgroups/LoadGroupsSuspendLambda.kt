package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope

/** Coroutine body that loads the content of [groupId] through the activity's repository. */
internal fun loadGroupsBlock(
    activity: CustomGroupManagementActivity,
    groupId: Long?,
    playlistId: Long,
): suspend CoroutineScope.() -> Any? = {
    activity.repository.loadGroupContent(groupId!!, playlistId)
}
