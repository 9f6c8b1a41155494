package app.epg

import com.albevo.wave_iptv.ChaineTVEntity

/**
 * Case-insensitive substring match on display name, falling back to name when the display name
 * is blank, then name and tvgId; null fields count as empty.
 */
object ChannelSearchMatcher : (ChaineTVEntity, String) -> Boolean {
    override fun invoke(channel: ChaineTVEntity, query: String): Boolean {
        return channel.displayName.orEmpty()
            .ifBlank        { channel.name.orEmpty() }
            .contains(query, ignoreCase = true) ||
                channel.name.orEmpty().contains(query, ignoreCase = true) ||
                channel.tvgId.orEmpty().contains(query, ignoreCase = true)
    }
}
