/*
 * Loads a group's programs from the database for a start time, maps each one to a channel item,
 * and hands the list to populateChannels on the main thread. Any exception is logged and shown
 * through ShowLoadError, also on the main thread.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Charge les chaînes depuis la base, les convertit puis les affiche ; en cas d'erreur,
 * affiche l'erreur de chargement.
 */
internal suspend fun loadChannelsAction(
    fragment: EpgFragment,
    contentType: Long,
    groupId: Long,
    startTime: Long,
    customDate: LocalDate,
    epgRefreshPending: Boolean,
    channelId: Long,
) {
    try {
        val programs = EpgFragment.loadProgramsForRange(fragment, contentType, groupId, startTime)
        val channels = programs.map { entity ->
            EpgFragment.toChannelItem(entity)
        }

        // Only this display step switches to Main; loading and mapping stay in the caller's
        // coroutine context.
        withContext(Dispatchers.Main) {
            populateChannels(
                channels = channels,
                parentGroupId = groupId,
                startTime = startTime,
                fragment = fragment,
                customDate = customDate,
                epgRefreshPending = epgRefreshPending,
                channelId = channelId,
            )
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Unable to load channels from database!", e)
        withContext(Dispatchers.Main) {
            ShowLoadError(fragment, e, epgRefreshPending).show()
        }
    }
}
