/*
 * Starts one IO coroutine in the given scope for each group taken from EPGCache.popularGroups.
 * Each coroutine checks today's cached EPG for this playlist and offset. On a miss, it marks the
 * group as loading and logs, then resets the flag in finally. invoke returns without waiting for
 * the jobs.
 */
package com.albevo.wave_iptv

import android.util.Log
import org.threeten.bp.LocalDate as EpgDate
import kotlinx.coroutines.Dispatchers as AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch as startJob

// Préchargement basé sur la popularité des groupes
internal class EPGCachePreloadPopularDataClosure2(
    private val playlistId: Long,
    private val offsetMinutes: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val today = EpgDate.now()
        // take returns all groups when there are fewer than three, and none when the collection is
        // empty, in which case no job starts.
        val topGroups = EPGCache.popularGroups.take(3) // Top 3 des groupes
        
        topGroups.forEach { groupId ->
            scope.startJob(AppDispatchers.IO) {
                val cachedData = EPGCache.getEpgForGroupAndDate(
                    playlistId, groupId, today, offsetMinutes
                )
                
                if (cachedData == null) {
                    EPGCache.setGroupLoading(playlistId, groupId, today, offsetMinutes, true)
                    try {
                        Log.d("EPGCache", "Préchargement des données populaires pour playlist $playlistId, group $groupId, date $today")
                    } finally {
                        EPGCache.setGroupLoading(playlistId, groupId, today, offsetMinutes, false)
                    }
                }
            }
        }
    }
}
