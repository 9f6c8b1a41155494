package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

internal class ChannelEntityLookup(
    private val channelNames: java.util.LinkedHashSet<String>,
    private val fragment: EpgFragment,
    private val startMillis: Long,
    private val endMillis: Long
) {
    /**
     * Names are tried in the set's insertion order and the first match for the range wins; returns
     * null when the set is empty or nothing matches.
     */
    suspend fun run(): ChaineTVEntity? {
        var entity: ChaineTVEntity? = null
        for (name in channelNames) {
            entity = fragment.database.chaineTVDao().getChannelByNameForRange(
                startMillis,
                endMillis,
                name
            )
            if (entity != null) break
        }
        return entity
    }
}
