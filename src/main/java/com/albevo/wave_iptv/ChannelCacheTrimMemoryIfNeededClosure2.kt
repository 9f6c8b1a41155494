package com.albevo.wave_iptv

internal class ChannelCacheTrimMemoryIfNeededClosure2(private val currentSessionPrefix: String) : Function1<String, Boolean> {
    override fun invoke(key: String): Boolean {
        // True means the key may be trimmed, so keys starting with the current session prefix are
        // always kept.
        return !key.startsWith(currentSessionPrefix)  // Garder les clés de la session actuelle
    }
}
