/*
 * Looks up the current channel's entity, trimmed name and group in the database, plus a playlist
 * name when an id is given. It then switches to the main thread to build the titles and open the
 * recording menu with the passed views. A failed channel lookup ends the call. A failed playlist
 * lookup is only logged, and any exception on the main-thread step is swallowed.
 */
package app.epg

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun scheduleSelectionCoroutine(
    outerContext: EpgFragment,
    executor: Long,
    command: TextView,
    onComplete: String,
    container: ProgressBar,
    popup: View,
    frameLayout: TextView
) {
    // These are filled inside the try blocks and read later inside the main-thread block.
    var programmeTitleRaw: String? = null
    var playlistName: ChaineTVEntity? = null
    var channelName: String? = null
    var groupTitle: String? = null
    try {
        val currentChannel = outerContext.currentChannel
        // A null resolved id skips every lookup, which leaves the entity null, the name "" and the
        // group null.
        val resolvedId = outerContext.resolveChannelId(currentChannel)
        val db = if (resolvedId != null) {
            outerContext.database.chaineTVDao().findByNumber(resolvedId)
        } else {
            null
        }
        val channelByTv = db ?: resolvedId?.let {
            // Fall back to looking the program's id up as EPG id, then as channel name
            val text = resolvedId.toString()
            // The same text is tried as EPG id, then as name; an unresolved id skips both lookups.
            outerContext.database.chaineTVDao().findByKey(text) ?: outerContext.database.chaineTVDao().findByName(text)
        }
        playlistName = channelByTv
        // A missing channel gives an empty name rather than null.
        channelName = channelByTv?.name?.trim()?.toString() ?: ""
        groupTitle = channelByTv?.groupTitle?.trim()?.toString()
    } catch (e: Exception) {
        // A failed channel lookup is logged and ends the whole call.
        Log.w("com.albevo.wave_iptv.EpgFragment", "onScheduleSelected: unable to load channel", e)
        return
    }
    // -1 means no playlist; any other id is looked up for its name.
    if (executor != -1L) {
        try {
            val playlistEntity = outerContext.database.playlistDao().findById(executor)
            programmeTitleRaw = playlistEntity?.name?.trim()?.toString()
        } catch (e: Exception) {
            // A failed playlist lookup is only logged; the call goes on with programmeTitleRaw
            // null.
            try {
                Log.w("com.albevo.wave_iptv.EpgFragment", "onScheduleSelected: unable to load playlist name", e)
            } catch (_: Exception) {
                return
            }
        }
    }
    try {
        withContext(Dispatchers.Main) {
            // E.g. name "News" and playlist "Home" give "News — Home"; equal values collapse to
            // one via distinct; when both are blank the result is empty, so programmeTitle falls
            // back to channelName.
            val fullChannelName = listOfNotNull(
                channelName?.ifBlank { null },
                programmeTitleRaw?.ifBlank { null }
            )
                .distinct()
                .joinToString(" — ")
            val programmeTitle = fullChannelName
                .ifBlank { channelName ?: "" }
            // Group title wins, then the playlist name, then a dash.
            val groupName = groupTitle?.takeIf { it.isNotBlank() }
                ?: programmeTitleRaw?.takeIf { it.isNotBlank() }
                ?: "—"
            // E.g. group "Sports" and title "News — Home" give "Sports ® News — Home"; if both
            // strings are equal, only one copy remains.
            val sectionTitle = listOf(groupName, programmeTitle)
                .filter { it.isNotBlank() }
                .distinct()
                .joinToString(" ® ")
                .ifBlank { groupName }
            // Without a FragmentActivity the menu is not opened and nothing is logged.
            val fragmentActivity = outerContext.activity as? FragmentActivity ?: return@withContext
            try {
                // The channel argument is evaluated before the call, so a null entity returns from
                // the block and the menu opens only for a found channel; menuId is 7 and
                // onComplete goes in as selectedName.
                RecordingRepository.RECORDING_MANAGER_LAMBDA(
                    menuId = 7,
                    selectedName = onComplete,
                    sectionTitle = sectionTitle,
                    programmeTitle = programmeTitle,
                    channel = playlistName ?: return@withContext,
                    channelName = channelName,
                    fragmentActivity = fragmentActivity,
                    recyclerView = container,
                    recyclerViewContainer = popup,
                    navigationContainer = frameLayout
                )
            } catch (e: Exception) {
                // A failure to open the menu is logged, and the coroutine completes normally.
                Log.w("com.albevo.wave_iptv.EpgFragment", "onScheduleSelected: unable to open recording menu", e)
            }
        }
    } catch (_: Exception) {
    }
}
