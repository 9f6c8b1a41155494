/*
 * Gives a running preload a short head start, then, if the fragment is still attached and still on
 * the same group and token, forces an EPG load for the pending date and time range.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull

internal class AwaitPendingLoadAction(
    private val fragment: EpgFragment,
    private val token: Long?,
    private val groupId: Long,
    private val preloadJob: Job,
    private val pendingRequest: LocalDate,
    private val rangeStart: Long,
    private val rangeEnd: Long
) {
    suspend fun run() {
        // Waits at most 120 ms for the preload; if it is still running it is
        // cancelled and the EPG is loaded anyway.
        val completedBeforeTimeout = withTimeoutOrNull(120L) {
            preloadJob.join()
            true
        } == true
        // Checked after the wait, since the fragment can be removed while this code is suspended;
        // each early return clears the silent-load flag.
        if (!fragment.isAdded || fragment.isDetached) {
            fragment.isSilentLoadInProgress = false
            return
        }
        if (fragment.isDifferentEntry(groupId, token)) {
            fragment.isSilentLoadInProgress = false
            fragment.logSecondVisit(
                "loadEpgDataSilently:staleAfterPreloadWait",
                "group=$groupId token=$token"
            )
            return
        }
        if (!completedBeforeTimeout) {
            if (preloadJob.isActive) {
                preloadJob.cancel(null)
            }
            fragment.logSecondVisit(
                "loadEpgDataSilently:preloadBypassed",
                "group=$groupId waitedMs=120"
            )
        }
        // forceReload is passed whether or not the preload finished in time.
        fragment.loadEpgData(
            groupId,
            pendingRequest,
            rangeStart,
            rangeEnd,
            token,
            forceReload = true
        )
    }
}
