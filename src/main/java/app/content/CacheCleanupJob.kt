/*
 * Clears caches and then temporary directories through the storage manager, sending progress to
 * the listener before and after each phase. Step index 0 covers caches and step 1 covers temp
 * directories. Each step is first reported with a starting value (15 or 30) and then with 100.
 */
package app.content

import app.contentmanagement.state.OperationState
import com.albevo.wave_iptv.R

class CacheCleanupJob(private val manager: StorageManager, private val progressListener: (OperationState) -> Unit) {
    fun run() {
        val ctx = manager.appContext
        val steps = listOf(
            ctx.getString(R.string.content_management_step_cache),
            ctx.getString(R.string.content_management_step_temp)
        )
        val title = ctx.getString(R.string.content_management_operation_cache_title)
        progressListener(
            manager.buildProgress(title, ctx.getString(R.string.content_management_progress_cache_cleanup), steps, 0, 15)
        )
        // The cache step is reported as 100 only after clearAllCaches returns, so if it throws, no
        // completion update is sent and the temp step never runs.
        manager.clearAllCaches()
        progressListener(
            manager.buildProgress(title, ctx.getString(R.string.content_management_progress_cache_cleanup_done), steps, 0, 100)
        )

        progressListener(
            manager.buildProgress(title, ctx.getString(R.string.content_management_progress_temp_cleanup), steps, 1, 30)
        )
        manager.clearTempDirs()
        progressListener(
            manager.buildProgress(title, ctx.getString(R.string.content_management_progress_temp_cleanup_done), steps, 1, 100)
        )
    }
}
