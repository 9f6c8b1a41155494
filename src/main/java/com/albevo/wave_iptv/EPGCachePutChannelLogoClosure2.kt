/*
 * Stores a channel logo URL and stamps logoExpiration with the current time in milliseconds, both
 * under logoCacheMutex. The return value is the previous stamp for that channel, or null on the
 * first store.
 */
package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope

/**
 * Stocke un logo de chaîne et renvoie l'horodatage d'expiration précédent, s'il existait.
 */
internal class EPGCachePutChannelLogoClosure2(
    private val channelId: String,
    private val logoUrl: String
) : suspend (CoroutineScope) -> Long? {
    override suspend fun invoke(scope: CoroutineScope): Long? {
        val logoCacheMutex = EPGCache.logoCacheMutex
        logoCacheMutex.lock()
        try {
            EPGCache.logoCache.put(channelId, logoUrl)
            return EPGCache.logoExpiration.put(channelId, System.currentTimeMillis())
        } finally {
            logoCacheMutex.unlock(null)
        }
    }
}
