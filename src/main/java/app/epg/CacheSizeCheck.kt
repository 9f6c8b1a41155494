/*
 * Under the load lock, reports whether the cache is within ten entries of its capacity.
 */
package app.epg

import kotlinx.coroutines.sync.withLock

suspend fun checkCacheSize(): Boolean {
    EpgCache.loadSignal.withLock {
        val currentSize = EpgCache.epgCache.size()
        return currentSize >= EpgCache.EPG_CACHE_SIZE - 10
    }
}
