package app.epg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the cache cleaner on the IO dispatcher and suspends until it ends.
 */
suspend fun startupCoroutine() {
    withContext(Dispatchers.IO) { cleanEpgCache() }
}
