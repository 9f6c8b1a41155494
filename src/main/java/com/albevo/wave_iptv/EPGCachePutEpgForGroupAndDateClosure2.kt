/*
 * Coroutine body that only calls EPGCache.cleanOldCacheAsync and ignores the scope it is given.
 */
package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope

internal class EPGCachePutEpgForGroupAndDateClosure2 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        EPGCache.cleanOldCacheAsync()
    }
}
