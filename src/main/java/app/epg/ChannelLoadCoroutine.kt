/*
 * Builds a RecordingManager for the context and calls its cancelRecording with executor on the IO
 * dispatcher, returning that call's result to the suspended caller.
 */
package app.epg

import android.content.Context
import app.recording.RecordingManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun channelLoadCoroutine(context: Context, executor: Long): Any? {
    val repository = RecordingManager(context)
    return withContext(Dispatchers.IO) {
        repository.cancelRecording(executor)
    }
}
