/*
 * Looks up a channel entity for a list of channel ids within one start-to-end time window.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment

/** Finds the first ChaineTVEntity found for the provided channel ids. */
internal class FirstChannelEntityFinder(
    private val channelIds: LinkedHashSet<Int>,
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
) {
    /**
     * Queries the ids in insertion order and stops at the first non-null result, so an empty set
     * or no match returns null.
     */
    suspend fun run(): ChaineTVEntity? =
        channelIds.firstNotNullOfOrNull { id ->
            fragment.database.chaineTVDao().findByNumberAndIds(id, startTime, endTime)
        }
}
