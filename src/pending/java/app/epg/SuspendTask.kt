/*
 * A suspending function that only calls EpgCache.awaitIo, ignoring its scope.
 */
package app.epg

import kotlinx.coroutines.CoroutineScope

class SuspendTask : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        EpgCache.awaitIo()
    }
}
