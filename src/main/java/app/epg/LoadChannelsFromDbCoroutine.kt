/*
 * Reads favourite channels for the time range from the database, converts each one to a channel
 * item, and hands a copy of the list to EpgDisplayUpdate on the main thread.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpgFragment.loadChannelsFromDbCoroutine(
    startTime: Long,
    endTime: Long,
    groupId: Long,
    loadingGroup: LocalDate
) {
    val chaineDao = this.database.chaineFavoriteDao()
    val items = chaineDao.listFavoriteChannels(startTime, endTime).map { entity ->
        this@loadChannelsFromDbCoroutine.toChannelItem(entity)
    }
    withContext<Unit>(Dispatchers.Main) {
        EpgDisplayUpdate(this@loadChannelsFromDbCoroutine, groupId, loadingGroup, ArrayList(items))(this)
    }
}
