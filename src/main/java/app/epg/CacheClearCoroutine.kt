package app.epg

// Empties every EPG cache; the two guarded caches are evicted while holding their locks.
internal suspend fun clearCacheCoroutine() {
    val signal = EpgCache.loadSignal
    signal.lock()
    try {
        EpgCache.epgCache.evictAll()
        EpgCache.lastFetchTimes.clear()
    } finally {
        // Unlocks through the object itself rather than the local alias; both refer to the same
        // lock only if loadSignal always returns one instance.
        EpgCache.loadSignal.unlock()
    }
    EpgCache.refreshSignal.lock()
    try { EpgCache.channelCache.evictAll() } finally {
        EpgCache.refreshSignal.unlock()
    }
    // The remaining caches and key sets are cleared without taking either lock.
    EpgCache.clearCaches()
    EpgCache.subjects.clear()
    EpgCache.prefetchKeys.clear()
    EpgCache.pendingKeys.clear()
    EpgCache.activeKeys.clear()
    EpgCache.channelCacheTimes.evictAll()
}
