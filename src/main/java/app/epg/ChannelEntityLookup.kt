package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

internal class ChannelEntityLookup(
    private val channelNames: java.util.LinkedHashSet<String>,
    private val fragment: EpgFragment,
    private val userId: Long,
    private val playlistId: Long
) {
    /**
     * Names are tried in the set's insertion order and the first visible channel of the playlist with that name wins; returns
     * null when the set is empty or nothing matches.
     */
    suspend fun run(): ChaineTVEntity? {
        var entity: ChaineTVEntity? = null
        for (name in channelNames) {
            entity = fragment.database.chaineTVDao().findFilteredByIdsAndKey(
                userId,
                playlistId,
                name
            )
            if (entity != null) break
        }
        return entity
    }
}
