/*
 * Applies channels and programs loaded in the background to the EPG fragment. If the fragment has
 * meanwhile moved to a different group or channel, it only clears the load flag. Otherwise it
 * marks the data ready and logs counts and timings. It then records the group as last selected in
 * ChannelCache and the session, and resets the grid scroll if the channel list was marked dirty.
 * loadInProgress ends false on both paths.
 */
package app.epg

import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

internal class EpgSilentLoader(
    private val fragment: EpgFragment,
    private val channelId: Long?,
    private val groupId: Long,
    private val channels: ArrayList<ChaineTVEntity>,
    private val programs: Map<String, List<*>>,
    private val source: LocalDate,
    private val fetchChannelsMs: Long,
    private val startMs: Long,
    private val sessionId: Long
) {
    suspend fun run() {
        // Results for a group or channel the fragment no longer shows are discarded.
        if (fragment.isDifferentEntry(groupId, channelId)) {
            fragment.loadInProgress = false
        } else {
            val setDataStart = SystemClock.elapsedRealtime()
            fragment.applyChannelsAndPrograms(channels, programs, source, preferFilteredGroups = true)
            val setDataMs = SystemClock.elapsedRealtime() - setDataStart
            fragment.showStatus(DefaultLayoutSpec.INSTANCE)
            EpgFragment.applyDataState(fragment, LoadState2.READY)
            val channelCount2 = channels.size
            val programsCount2 = programs.size
            val totalMs = SystemClock.elapsedRealtime() - startMs
            val reason = buildString {
                append("group=")
                append(groupId)
                append(" channels=")
                append(channelCount2)
                append(" programs=")
                append(programsCount2)
                append(" fetchChannelsMs=")
                append(fetchChannelsMs)
                append(" setDataMs=")
                append(setDataMs)
                append(" totalMs=")
                append(totalMs)
            }
            fragment.logSecondVisit("loadEpgDataSilently:cacheApplied", reason)

            ChannelCache.setLastSelectedGroupId(groupId)
            if (sessionId != -1L) {
                // Failures while saving to the session are dropped, and -1 means there is no
                // session to save to.
                runCatching {
                    fragment.sessionManager.saveLastLiveGroupId(sessionId, groupId)
                }
            }
            fragment.setSelectedChannelId(groupId)

            // A dirty list is scrolled back to the top and the last query is cleared. A
            // RecyclerPostRunnable is also posted to the grid's message queue.
            if (fragment.isChannelListDirty) {
                fragment.isChannelListDirty = false
                fragment.view?.findViewById<RecyclerView>(R.id.programguide_grid)?.let { grid ->
                    grid.stopScroll()
                    grid.scrollToPosition(0)
                    grid.post(RecyclerPostRunnable(grid, 3))
                }
                fragment.lastQuery = null
            }
            // The cache is marked updated only when the loaded date is today.
            if (source == LocalDate.now()) {
                val nowTs = System.currentTimeMillis()
                fragment.loadInProgress = true
                fragment.channelCache.markUpdated(nowTs)
            }
            fragment.loadInProgress = false
        }
    }
}
