/*
 * Returns a fresh empty mutable list for any given key.
 */
package com.albevo.wave_iptv

internal object ChannelCacheSetChannelsClosure2x1 : Function1<String, MutableList<List<ChaineTVEntity>>> {
    override fun invoke(key: String): MutableList<List<ChaineTVEntity>> = mutableListOf()
}
