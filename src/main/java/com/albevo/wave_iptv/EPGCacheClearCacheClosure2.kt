/*
 * Empties every EPG cache structure in EPGCache. The program cache and the logo cache are each
 * evicted while holding their own mutex, one after the other. The remaining bookkeeping
 * collections are then cleared.
 */
package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope

/**
 * Vide tout le cache en mémoire : programmes, logos, expirations et suivi des chargements.
 */
internal class EPGCacheClearCacheClosure2 : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cacheMutex = EPGCache.cacheMutex
        cacheMutex.lock()
        try {
            EPGCache.cache.evictAll()
        } finally {
            cacheMutex.unlock(null)
        }
        
        val logoCacheMutex = EPGCache.logoCacheMutex
        logoCacheMutex.lock()
        try {
            EPGCache.logoCache.evictAll()
        } finally {
            logoCacheMutex.unlock(null)
        }
        
        // These four collections are cleared after both locks are released, so neither mutex
        // guards them here.
        EPGCache.cacheExpiration.clear()
        EPGCache.loadingSubjects.clear()
        EPGCache.recentlyPreloaded.clear()
        EPGCache.popularGroups.clear()
    }
}
