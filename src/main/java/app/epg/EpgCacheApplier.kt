/*
 * Pushes already loaded channels and programs for one date into the EPG fragment. run() sets the
 * data and the selected id, and marks the load READY unless a loading indicator is showing. After
 * a fresh channel load it selects the first row once.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

class EpgCacheApplier(
    private val fragment: EpgFragment,
    private val channels: List<*>,
    private val programs: Map<String, List<*>>,
    private val group: LocalDate,
    private val playlistId: Long,
    private val loadingVisible: Boolean,
    private val requestId: Long
) {
    fun run() {
        fragment.logSecondVisit("requestingProgramGuideFor:applyCache", "channels=${channels.size} programs=${programs.size}")
        channels.size
        programs.size
        group.toString()
        fragment.updateEpgData(channels, programs, group)
        fragment.setSelectedChannelId(playlistId)
        if (!loadingVisible) fragment.updateLoadState(LoadState2.READY)
        // Si les canaux viennent d'être chargés, positionner la sélection sur le 1er canal
        if (fragment.channelsLoaded) {
            fragment.channelList().selectPosition(0)
            fragment.channelsLoaded = false // Réinitialiser le flag
        }
        // Only a request for today's date is marked done in requestTracker; requests for other
        // dates are left as they are.
        if (group == LocalDate.now()) {
            fragment.requestTracker.markDone(requestId)
        }
    }
}
