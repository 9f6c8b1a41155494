package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope

/** Loads the groups of the three sections for the active user and playlist (reloadData). */
class LoadGroupsSuspendLambda(
    private val activity: CustomGroupManagementActivity,
    private val showTutorial: Boolean,
    private val resetScroll: Boolean,
    private val userId: Long,
    private val playlistId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.applyGroups(showTutorial, resetScroll, userId, playlistId)
    }
}
