/*
 * Admits a preload for a key under preloadQueueMutex only if the key is not in recentlyPreloaded.
 * A launched IO coroutine then marks the group popular, waits 500 ms and frees its queue slot.
 */
package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal class EPGCacheTriggerAsyncPreloadClosure(
    private val key: String,
    private val groupId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        EPGCache.preloadQueueMutex.withLock {
            // Не больше двух предзагрузок в очереди одновременно
            if (!EPGCache.recentlyPreloaded.contains(key) && EPGCache.preloadQueue.size < 2) {
                EPGCache.recentlyPreloaded.add(key)
                EPGCache.preloadQueue.add(key)
                // Past 30 remembered keys the whole set is cleared, so earlier keys can be
                // admitted again.
                if (EPGCache.recentlyPreloaded.size > 30) EPGCache.recentlyPreloaded.clear()
                scope.launch(kotlinx.coroutines.Dispatchers.IO) {
                    try {
                        EPGCache.popularGroups.add(groupId)
                        // popularGroups is capped at five by dropping its first iterated element.
                        if (EPGCache.popularGroups.size > 5) {
                            val oldest = EPGCache.popularGroups.iterator().next()
                            if (oldest != null) {
                                EPGCache.popularGroups.remove(oldest)
                            }
                        }
                        delay(500L)
                    } finally {
                        // The launched coroutine runs outside the outer lock, so it relocks here.
                        // Because this is in finally, the slot is freed even on cancellation.
                        EPGCache.preloadQueueMutex.withLock { EPGCache.preloadQueue.remove(key) }
                    }
                }
            }
        }
    }
}
