/*
 * Preloads EPG data in the background for the current playlist's live groups. It reads the session
 * once, loads the LIVE groups, keeps those the user can see and sorts them. It then walks them in
 * chunks of five with a pause between chunks. For each group it asks loadEpgData for cached data
 * first and calls preloadEpgForGroup only when that returns null. Scope activity is rechecked
 * before each chunk and group, and any failure other than cancellation is logged and ends the job.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Preload EPG data for the visible live groups of the current playlist, five groups at a time.
 *
 * Groups whose EPG data is already available are skipped.
 */
suspend fun EpgFragment.runEpgPreloadJob(
    preloadScope: CoroutineScope
) {
    try {
        // Short delay before the preload starts.
        delay(200)

        val sessionState = sessionManager.getSessionState()
        if (!sessionState.isValid()) {
            Log.w("com.albevo.wave_iptv.EpgFragment", "onViewCreated Preload: PlaylistId ou UserId invalide.")
            return
        }

        val initialPlaylistId = sessionState.playlistId
        val userId = sessionState.userId

        // Stop immediately if the calling scope was cancelled before the heavy work begins.
        if (!preloadScope.isActive) {
            return
        }

        val liveGroups = database.groupDao().listByType(initialPlaylistId, "LIVE")
        val visibility = groupVisibilityDao.mapVisibility(userId)
        val groups =
            liveGroups.filter {
                // A per-user entry in the visibility map wins over the group's own flag: with map
                // {7 to false}, group 7 is dropped even if its isVisible is true.
                visibility[it.id] ?: it.isVisible
            }.sortedWith(compareBy({ it.order }, { it.originalName }))

        if (groups.isEmpty()) return

        // With 12 groups this yields chunks of 5, 5 and 2, each followed by a 50 ms pause.
        groups.chunked(5).forEach { chunk ->
            if (!preloadScope.isActive) {
                return@forEach
            }

            chunk.forEach { group ->
                if (!preloadScope.isActive) {
                    return@forEach
                }

                val cacheOfCache = this@runEpgPreloadJob.epgDateTime
                // Cache lookups run only while the fragment is attached; otherwise the group is
                // skipped.
                if (isAdded) {
                    val cached = EpgFragment.loadEpgData(
                        playlistId = initialPlaylistId,
                        groupId = group.id,
                        context = this@runEpgPreloadJob,
                        epgCache = cacheOfCache
                    )

                    if (cached == null) {
                        preloadEpgForGroup(
                            playlistId = initialPlaylistId,
                            groupId = group.id,
                            context = this@runEpgPreloadJob,
                            epgCache = cacheOfCache
                        )
                    }
                }
            }

            // Pause briefly between chunks.
            delay(50)
        }
    } catch (e: Exception) {
        if (e !is CancellationException) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur dans le préchargement EPG de onViewCreated", e)
        }
    }
}
