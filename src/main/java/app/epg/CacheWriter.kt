/*
 * Writes one named batch of guide schedules into the shared cache and records its fetch time.
 */
package app.epg

import kotlinx.coroutines.sync.withLock

class CacheWriter(
    private val cacheName: String,
    private val entries: Map<String, List<ProgramGuideSchedule>>,
) {
    suspend fun write() {
        // Both writes happen inside one hold of loadSignal, so other holders of that lock see the
        // entry and its time change as a pair.
        EpgCache.loadSignal.withLock {
            EpgCache.epgCache.put(cacheName, entries)
            EpgCache.lastFetchTimes[cacheName] = System.currentTimeMillis()
        }
    }
}
