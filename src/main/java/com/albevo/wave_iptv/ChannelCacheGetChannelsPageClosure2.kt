package com.albevo.wave_iptv

/**
 * Classe pour mapper les valeurs vides
 */
internal object ChannelCacheGetChannelsPageClosure2 : Function1<String, MutableList<List<ChaineTVEntity>>> {
    /**
     * Returns a new empty mutable list for each key, so every missing key gets its own list.
     */
    override fun invoke(key: String): MutableList<List<ChaineTVEntity>> = mutableListOf()
}
