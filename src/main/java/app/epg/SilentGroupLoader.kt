package app.epg

import android.os.SystemClock
import android.util.Log
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Charge silencieusement les chaînes du groupe [groupId] sur la plage [rangeStart]–[rangeEnd],
 * les convertit en items de chaîne et publie le résultat sur le thread principal, avec la durée
 * de chargement. En cas d'erreur, celle-ci est journalisée puis signalée sur le thread principal.
 */
suspend fun loadSilentGroup(
    fragment: EpgFragment,
    rangeStart: Long,
    rangeEnd: Long,
    groupId: Long,
    previousGroupId: Long?,
    channelGroup: LocalDate,
    requestedGroupId: Long
) {
    try {
        // elapsedRealtime is monotonic, so the measured time does not move when the wall clock
        // changes.
        val loadStart = SystemClock.elapsedRealtime()

        val programs = fragment.loadProgramsForRange(rangeStart, rangeEnd, groupId)

        val elapsed = SystemClock.elapsedRealtime() - loadStart

        // The conversion happens off the main thread; only the finished list is handed to Main.
        val loadedChannelItems = ArrayList<Any>()
        for (entity: ChaineTVEntity in programs) {
            loadedChannelItems.add(fragment.toChannelItem(entity))
        }

        // The result is published on Main together with the elapsed time and both group ids.
        withContext(Dispatchers.Main) {
            EpgSilentLoadCoroutine(
                fragment, previousGroupId, groupId, loadedChannelItems,
                elapsed, rangeEnd, channelGroup, requestedGroupId
            )(this)
        }
    } catch (e: Exception) {
        // Any failure, including during conversion, is logged and reported on Main instead of
        // being thrown.
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement silencieux du groupe $groupId", e)
        withContext(Dispatchers.Main) {
            silentEpgLoadError(fragment, groupId, e)
        }
    }
}
