/*
 * Loads programs for a time range and group, converts them to channel items and checks them
 * against the cached entries. If the cache does not cover every channel, the cache entry is
 * invalidated and a refresh starts on the main thread. Otherwise EpgSilentLoader applies the cache
 * on the main thread, along with the measured load time. Any exception is logged and passed to the
 * error handler on the main thread.
 */
package app.epg

import android.os.SystemClock
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpgFragment.loadEpgCacheCoroutine(
    fromTime: Long,
    toTime: Long,
    groupId: Long,
    entries: MutableMap<Pair<Long, Long>, List<ProgramEntry>>,
    loadGroup: LocalDate,
    loadChannelId: Long?,
    windowMillis: Long
) {
    try {
        // Elapsed realtime is monotonic, so the measured duration is not affected by wall-clock
        // changes.
        val loadStart = SystemClock.elapsedRealtime()
        val epgData = loadProgramsForRange(fromTime, toTime, groupId)
        val loadDurationMs = SystemClock.elapsedRealtime() - loadStart
        val epgChannels = epgData.map { chaine ->
            this@loadEpgCacheCoroutine.toChannelItem(chaine)
        }
        if (!allChannelsMapped(entries, epgChannels)) {
            // The cache does not cover every channel of the group: invalidate it and reload.
            logSecondVisit(
                "loadEpgDataSilently:cacheIncompleteCoverage",
                "group=$groupId channels=${epgChannels.size} cachedKeys=${entries.size}"
            )
            // A failed invalidation is ignored so the refresh below still runs.
            try {
                EpgCache.invalidateEntry(toTime, groupId, loadGroup, epgWindowSize())
            } catch (ignored: Throwable) {
                Unit
            }
            withContext<Unit>(Dispatchers.Main) {
                EpgRefreshCoroutine(
                    groupId,
                    toTime,
                    fromTime,
                    this@loadEpgCacheCoroutine,
                    loadGroup,
                    loadChannelId
                )
            }
            // Returns early so the incomplete cache is never applied.
            return
        }
        withContext<Unit>(Dispatchers.Main) {
            EpgSilentLoader(
                this@loadEpgCacheCoroutine,
                loadChannelId,
                groupId,
                epgChannels,
                entries,
                loadGroup,
                loadDurationMs,
                windowMillis,
                toTime
            )
        }
    } catch (e: Exception) {
        // Exceptions from the load, the mapping, the coverage check and the main-thread blocks all
        // end up here.
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'application du cache EPG", e)
        withContext<Unit>(Dispatchers.Main) {
            EpgSilentCacheErrorHandler(this@loadEpgCacheCoroutine, groupId, e)
        }
    }
}
