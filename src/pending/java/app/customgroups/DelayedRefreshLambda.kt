package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.delay

/**
 * Reloads groups of groupType, optionally after a 250 ms pause.
 */
internal suspend fun delayedRefresh4(
    activity: CustomGroupManagementActivity,
    groupType: String,
    withDelay: Boolean
) {
    if (withDelay) {
        delay(250)
    }
    activity.loadGroups(groupType)
}
