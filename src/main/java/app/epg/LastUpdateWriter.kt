/*
 * Stores value under key together with the current time, holding refreshSignal so other holders of
 * the lock see both puts or neither.
 */
package app.epg

import kotlinx.coroutines.sync.withLock

class LastUpdateWriter(private val key: String, private val value: String) {
    suspend fun write(): Long? {
        return EpgCache.refreshSignal.withLock {
            EpgCache.channelCache.put(key, value)
            EpgCache.channelCacheTimes.put(key, System.currentTimeMillis())
        }
    }
}
