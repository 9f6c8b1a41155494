/*
 * Runs as a suspending coroutine block that fetches the playlist row for channelId through the
 * fragment's database DAO and returns it.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Looks up [channelId] through the fragment's database.
 */
class EpgChannelQuery(val fragment: EpgFragment, val channelId: Long) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        fragment.database.playlistDao().findById(channelId)
}
