/*
 * Stores the EPG map under key and stamps the current time in cacheExpiration. Both writes happen
 * under cacheMutex, so other lock holders never see one without the other.
 */
package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class EPGCachePutEpgForGroupAndDateClosure4(
    private val key: String,
    private val epgData: Map<String, List<ProgramGuideSchedule<EpgFragment.SimpleProgram>>>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        EPGCache.cacheMutex.withLock {
            EPGCache.cache.put(key, epgData)
            EPGCache.cacheExpiration[key] = System.currentTimeMillis()
        }
    }
}
