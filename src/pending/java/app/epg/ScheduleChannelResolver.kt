/*
 * Finds the database channel for a selected schedule session by trying lookups in a fixed order
 * and stopping at the first hit. The order is the filtered position, then tvg-id candidates, then
 * the session key as a number, then the adapter's local id, then names, and finally titles. It
 * then loads the playlist name and hands everything to EpgInfoBinder on the main dispatcher. Any
 * exception thrown along the way hides tvProgram instead.
 */
package app.epg

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Résout la chaîne associée à une session et lance le binder des infos EPG.
 */
suspend fun resolveScheduleChannel(
    fragment: EpgFragment,
    session: ProgramGuideSchedule,
    userId: Long,
    playlistId: Long,
    sessionKey: String,
    tvProgram: TextView,
    currentProgramProgressBar: ProgressBar,
    startTimeIcon: View,
    nextProgramCountdown: TextView
) {
    try {
        val position = fragment.filterActive(session)
        val adapter = fragment.programScheduler
        var channel: ChaineTVEntity? = null

        // A value of -1 in either id skips every lookup. The binder still runs, with an empty
        // channel name and a null channel.
        if (userId != -1L && playlistId != -1L) {
            // A null position from filterActive skips the number lookup. The tvg-id and name
            // fallbacks below then get their chance.
            position?.let { pos ->
                channel = fragment.database.chaineTVDao().findByNumberAndIds(
                    pos, userId, playlistId
                ) ?: fragment.database.chaineTVDao().findFilteredByNumberAndIds(
                    pos, userId, playlistId
                )
            }
            if (channel == null) {
                val allItems = ArrayList<Any>()
                var i = 0
                // Adapter channels are read by index until the first null, so a gap in the indices
                // cuts the list short.
                while (true) {
                    val item = adapter.getChannel(i)
                    if (item == null) break
                    allItems.add(item)
                    i++
                }
                val epgChannelId = session.programId.toString()
                // Each item is cast to SimpleChannel. A different type throws, and the outer catch
                // hides tvProgram.
                val channelItem = allItems.firstOrNull { (it as SimpleChannel).channelId == epgChannelId }
                // LinkedHashSet keeps insertion order and drops duplicates. The adapter channel's
                // tvg-id is therefore tried before the program channel's, and an id shared by both
                // is queried once.
                val tvgIdCandidates = LinkedHashSet<String>()
                val channelNameCandidates = LinkedHashSet<String>()

                channelItem?.let { item ->
                    (item as SimpleChannel).tvgId?.let { tid ->
                        if (tid.isNotBlank()) tvgIdCandidates.add(tid)
                    }
                    (item as SimpleChannel).name?.toString()?.let { nm ->
                        if (nm.isNotBlank()) channelNameCandidates.add(nm)
                    }
                }

                (session.program as SimpleProgram?)?.channel?.let { prog ->
                    prog.tvgId?.let { tid ->
                        if (tid.isNotBlank()) tvgIdCandidates.add(tid)
                    }
                }

                (session.program as SimpleProgram?)?.let { prog ->
                    prog.channelName?.let { nm ->
                        if (nm.isNotBlank()) channelNameCandidates.add(nm)
                    }
                }

                if (channel == null) {
                    for (tvgId in tvgIdCandidates) {
                        channel = fragment.database.chaineTVDao().findByIdsAndKey(userId, playlistId, tvgId)
                        if (channel != null) break
                    }
                }

                if (channel == null) {
                    // A numeric session key is tried as a channel number, for example "42" becomes
                    // 42. A non-numeric key yields null and is skipped, and a value beyond Int
                    // range wraps when converted by toInt.
                    sessionKey.toLongOrNull()?.toInt()?.let { idOrder ->
                        channel = fragment.database.chaineTVDao().findByNumberAndIds(idOrder, userId, playlistId)
                            ?: fragment.database.chaineTVDao().findFilteredByNumberAndIds(idOrder, userId, playlistId)
                    }
                    if (channel == null) {
                        val liveItem = channelItem as? SimpleChannel
                        val localIntId =
                            liveItem?.let { it.localChannelId ?: EpgFragment.parseIntId(it.channelId) }
                        localIntId?.toInt()?.let { idOrder ->
                            channel = fragment.database.chaineTVDao().findByNumberAndIds(idOrder, userId, playlistId)
                                ?: fragment.database.chaineTVDao().findFilteredByNumberAndIds(idOrder, userId, playlistId)
                        }
                    }
                }

                if (channel == null) {
                    // Name candidates use the filtered key lookup, with the adapter channel's name
                    // tried before the program's channel name.
                    for (name in channelNameCandidates) {
                        channel = fragment.database.chaineTVDao().findFilteredByIdsAndKey(userId, playlistId, name)
                        if (channel != null) break
                    }
                }
            }

            if (channel == null) {
                val activeChannel = (session.program as SimpleProgram?)?.channel
                // The last resort is a title match, first on the active program's channel name and
                // then on the session's videoUrl. Null entries are dropped from the list.
                val candidates = listOfNotNull(activeChannel?.name?.toString(), session.videoUrl)
                for (candidate in candidates) {
                    channel = fragment.database.chaineTVDao().findByTitle(userId, playlistId, candidate)
                    if (channel != null) break
                }
            }
        } else {
            Log.w("com.albevo.wave_iptv.EpgFragment", "onScheduleSelected: session invalide (userId=$userId, playlistId=$playlistId), impossible de résoudre la chaîne en base")
        }

        val resolvedChannel = channel
        // When no channel is found, the name is an empty string and the category is null.
        val resolvedChannelName = resolvedChannel?.name?.trim() ?: ""
        val resolvedCategory = resolvedChannel?.groupTitle?.trim()
        val playlistName = if (playlistId != -1L) {
            // A failure loading the playlist name is logged and yields null, so binding still goes
            // ahead without it.
            try {
                fragment.database.playlistDao().findById(playlistId)?.name?.trim()
            } catch (ex: Exception) {
                Log.w("com.albevo.wave_iptv.EpgFragment", "onScheduleSelected: unable to load playlist name", ex)
                null
            }
        } else null

        // Only the view binding switches to Main. The database lookups above run on whatever
        // dispatcher the caller used.
        withContext(Dispatchers.Main) {
            EpgInfoBinder(
                resolvedChannelName,
                resolvedCategory,
                playlistName,
                tvProgram,
                channel,
                sessionKey,
                session,
                fragment,
                currentProgramProgressBar,
                startTimeIcon,
                nextProgramCountdown
            )
        }
    } catch (ex: Exception) {
        withContext(Dispatchers.Main) {
            // Any failure in resolution or binding hides the program text view instead of showing
            // partial info.
            SetViewGoneLambda(tvProgram)
        }
    }
}
