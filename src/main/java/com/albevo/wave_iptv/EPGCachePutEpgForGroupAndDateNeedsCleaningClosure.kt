/*
 * Reports whether EPGCache.cache holds at least 7990 entries, reading the size under cacheMutex so
 * it matches locked writes.
 */
package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class EPGCachePutEpgForGroupAndDateNeedsCleaningClosure : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return EPGCache.cacheMutex.withLock { EPGCache.cache.size() >= 7990 }
    }
}
