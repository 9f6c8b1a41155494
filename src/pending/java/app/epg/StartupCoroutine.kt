package app.epg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs the cache cleaner in mode 2 on the IO dispatcher and suspends until it ends.
 */
suspend fun startupCoroutine() {
    withContext(Dispatchers.IO, EpgCacheCleaner(
        mode = 2
    ))
}
