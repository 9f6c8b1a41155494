/*
 * Applies a finished guide load to the fragment. A result that isDifferentEntry marks as
 * superseded is dropped. Otherwise the channels and programs are shown, the group is remembered,
 * the matching pending request is cleared and the grid may be reset to the top. isUpdating ends
 * false on both paths.
 */
package app.epg

import android.os.SystemClock
import androidx.recyclerview.widget.RecyclerView
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

internal suspend fun EpgFragment.applyEpgData(loadRequestId: Long?, groupId: Long, channels: ArrayList<*>, programs: Map<*, *>, channelGroup: LocalDate, dbLoadMs: Long, startTimestamp: Long, playlistId: Long) {
    if (isDifferentEntry(groupId, loadRequestId)) {
        // Another load was requested meanwhile: drop this result
        this.isUpdating = false
        // The pending markers are cleared only when they still name this exact request and group,
        // so a newer pending load stays untouched.
        if (loadRequestId != null && this.pendingLoadRequestId == loadRequestId) {
            val pendingGroupId = this.pendingLoadGroupId
            if (pendingGroupId != null && pendingGroupId == groupId) {
                this.pendingLoadRequestId = null
                this.pendingLoadGroupId = null
                clearLoadingUiIfContentPresent("loadEpgDataSilently:staleAfterDb")
            }
        }
        return
    }
    // elapsedRealtime is monotonic, so setDataMs and totalMs are unaffected by wall-clock changes.
    val setDataStart = SystemClock.elapsedRealtime()
    showChannels(channels, programs, channelGroup, true)
    val setDataMs = SystemClock.elapsedRealtime() - setDataStart
    showState(DefaultLayoutSpec.INSTANCE)
    applyDataState(LoadState2.READY)
    val channelCount = channels.size
    val programCount = programs.size
    val totalMs = SystemClock.elapsedRealtime() - startTimestamp
    logSecondVisit("loadEpgDataSilently:dbApplied", "group=$groupId channels=$channelCount programs=$programCount dbLoadMs=$dbLoadMs setDataMs=$setDataMs totalMs=$totalMs")
    ChannelCache.setLastSelectedGroupId(groupId)
    // A playlistId of -1 skips the session save. runCatching keeps a failing save from aborting
    // the rest of the apply.
    if (playlistId != -1L) {
        runCatching {
            sessionManager.saveLastLiveGroupId(playlistId, groupId)
        }
    }
    setSelectedChannelId(groupId)
    // If both loadRequestId and pendingLoadRequestId are null, they compare equal, and the group
    // check alone decides whether to clear.
    if (this.pendingLoadRequestId == loadRequestId) {
        val pendingGroupId = this.pendingLoadGroupId
        if (pendingGroupId != null && pendingGroupId == groupId) {
            this.pendingLoadRequestId = null
            this.pendingLoadGroupId = null
        }
    }
    if (isPendingPremountScheduled) {
        this.isPendingPremountScheduled = false
        val grid = view?.findViewById<RecyclerView>(R.id.programguide_grid)
        if (grid != null) {
            // Stopping the scroll first keeps an in-flight fling from moving the grid away from
            // position 0 again. The posted runnable then runs after the pending layout.
            grid.stopScroll()
            grid.scrollToPosition(0)
            grid.post(RecyclerPostRunnable(grid, 4))
        }
        this.pendingScrollState = null
    }
    // The refresh time is recorded only when the applied date is today.
    if (channelGroup == LocalDate.now()) {
        val currentTimeMillis = System.currentTimeMillis()
        this.isUpdating = true
        epgRefreshState.markRefreshed(currentTimeMillis)
    }
    this.isUpdating = false
}
