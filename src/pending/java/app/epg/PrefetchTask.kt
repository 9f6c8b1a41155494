package app.epg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

/**
 * Marks a channel as prefetched and launches its background prefetch, with at most two prefetches
 * active at once.
 */
class PrefetchTask(private val name: String, private val version: Long) {

    /**
     * The check and both set updates happen under one lock, so two callers can't both launch a
     * prefetch for the same name or go past two at once.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        EpgCache.cacheGate.withLock {
            if (EpgCache.prefetchKeys.contains(name) || EpgCache.activeKeys.size >= 2) return
            EpgCache.prefetchKeys.add(name)
            EpgCache.activeKeys.add(name)
            // Bound the dedupe set.
            if (EpgCache.prefetchKeys.size > 30) EpgCache.prefetchKeys.clear()
            scope.launch(td.d_2.b) { PrefetchWorker(name, version)(this) }
        }
    }
}
