package app.epg

import com.albevo.wave_iptv.ChaineTVEntity

/**
 * Merged comparator; [kind] picks the order. 13: channels by shown name, case-insensitive.
 * Other kinds are not built here yet and throw.
 */
class EntityComparator(private val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = when (kind) {
        13 -> String.CASE_INSENSITIVE_ORDER.compare(channelLabel(a as ChaineTVEntity), channelLabel(b as ChaineTVEntity))
        else -> throw IllegalStateException("EntityComparator kind $kind")
    }

    private fun channelLabel(channel: ChaineTVEntity): String =
        channel.getDisplayName().orEmpty().ifBlank { channel.name.orEmpty() }
}
