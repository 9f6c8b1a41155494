/*
 * Builds a RecordingManager from the app context and runs RecordingCanceller.cancel for the group
 * on the IO dispatcher, returning whatever cancel returns.
 */
package app.epg

import android.content.Context
import app.recording.RecordingCanceller
import app.recording.RecordingManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgPrefetchLambda(
    private val appContext: Context,
    private val groupId: Long
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val recordingManager = RecordingManager(appContext)
        return withContext(Dispatchers.IO) { RecordingCanceller(recordingManager, groupId).cancel() }
    }
}
