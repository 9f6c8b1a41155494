package app.epg

import com.albevo.wave_iptv.ChaineTVEntity

/**
 * Row texts of the recording editor's channel picker: the channel's shown name, and its tvg id as
 * the detail line (blank ids give no detail).
 */
object EpgSelectors {
    @JvmField
    val CHANNEL_NAME_SELECTOR: (ChaineTVEntity) -> Any? = { channel ->
        channel.getDisplayName().orEmpty().ifBlank { channel.name.orEmpty() }
    }

    @JvmField
    val CHANNEL_SELECTOR: (ChaineTVEntity) -> Any? = { channel ->
        channel.tvgId?.takeIf { it.isNotBlank() }
    }
}
