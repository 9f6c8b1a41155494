package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

internal suspend fun sessionSync5(activity: CustomGroupManagementActivity) {
    // -1 means no active playlist: selection is cleared and filter buttons refreshed instead of
    // loading keys.
    if (activity.sessionManager.activePlaylistId != -1L) {
        activity.loadSelectedKeys(activity.selectedGroupId)
    } else {
        activity.selectedItems = emptySet()
        activity.updateFilterButtons()
    }
}
