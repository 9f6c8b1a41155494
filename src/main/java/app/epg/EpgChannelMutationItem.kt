/*
 * Bundles a channel entity with its channel id and an optional custom entry id.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity

data class EpgChannelMutationItem(
    val entity: ChaineTVEntity,
    val channelId: String,
    val customEntryId: Long?,
)
