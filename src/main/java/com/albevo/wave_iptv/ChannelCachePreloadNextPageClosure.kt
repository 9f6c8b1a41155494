package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope

// Précharge la page suivante du groupe dans le cache
internal class ChannelCachePreloadNextPageClosure(
    private val groupId: String,
    private val currentPage: Int
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is unused; this only asks the cache for the page after currentPage, and the result
     * is dropped.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        ChannelCache.getChannelsPage(groupId, currentPage + 1)
    }
}
