/*
 * Adds the key to EpgCache.pendingKeys, dropping one entry once more than five are held, waits 500
 * ms, then removes the key from activeKeys even if cancelled.
 */
package app.epg

private suspend fun cacheEvictionJob(cacheKey: String, expiryDelayMs: Long) {
            try {
                EpgCache.pendingKeys.add(cacheKey)
                if (EpgCache.pendingKeys.size > 5) {
                    EpgCache.pendingKeys.iterator().next()?.let { EpgCache.pendingKeys.remove(it) }
                }
                kotlinx.coroutines.delay(500)
            } finally {
                EpgCache.activeKeys.remove(cacheKey)
            }
        }
