/*
 * Cancels every recording timer for the given scope id on the IO dispatcher and returns the
 * manager's boolean result.
 */
package app.epg

import android.content.Context
import app.recording.RecordingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun clearSession(appContext: Context, scopeId: Long): Boolean {
    val manager = RecordingManager(appContext)
    return withContext(Dispatchers.IO) {
        manager.cancelAllTimers(scopeId)
    }
}
