package app.customgroups

import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Reloads the grid for query, after a 250 ms pause unless immediate (typing waits, so each
 * keystroke cancels the previous search before it runs).
 */
class DelayedRefreshLambda(
    private val immediate: Boolean,
    private val activity: CustomGroupManagementActivity,
    private val query: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!immediate) {
            delay(250)
        }
        activity.loadGroups(query)
    }
}
