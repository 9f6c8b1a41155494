package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Wechselt bei Bedarf die ausgewaehlte Gruppe, leert die EPG-Zwischenspeicher und
 * aktualisiert Auswahl und Kanalliste; waehrenddessen ist isLoading gesetzt.
 * @param fragment Fragment fuer UI- oder Lifecycle-Zugriff.
 * @param channelId Auszuwaehlende Gruppen-ID; -1L laesst den Gruppenwechsel aus.
 * @param reload Weitergereicht an EpgSelectionResetAction und ChannelSelectionJob.
 * @param timeMillis Weitergereicht an EpgSelectionResetAction und ChannelSelectionJob.
 * @param filter Weitergereicht an EpgSelectionResetAction.
 * @param selected Weitergereicht an ChannelSelectionJob.
 * @param offsetMillis Weitergereicht an ChannelSelectionJob.
 * @param visible Weitergereicht an ChannelSelectionJob.
 * @param query Weitergereicht an ChannelSelectionJob.
 */
internal class EpgLoadCoroutine2(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val reload: Boolean,
    private val timeMillis: Long?,
    private val filter: LocalDate,
    private val selected: Boolean,
    private val offsetMillis: Long,
    private val visible: Boolean,
    private val query: String
) {
    @Suppress("DEPRECATION")
    internal suspend operator fun invoke(): Unit {
        try {
            // isLoading stays true through every step, including the 400 ms wait, and the finally
            // block always resets it, even on failure or cancellation.
            fragment.isLoading = true
            // A channelId of -1L skips the group switch but still clears the caches and refreshes
            // the selection.
            if (channelId != -1L) {
                fragment.setSelectedGroupId(channelId)
                fragment.updateCustomGroupFlag(
                    channelId,
                    null as GroupEntity?
                )
                // A failure to remember the last group is swallowed so that the reload still goes
                // ahead.
                try {
                    ChannelCache.setLastSelectedGroupId(
                        channelId
                    )
                } catch (updateError: Exception) {
                    // Fehler beim Merken der Gruppe werden ignoriert
                }
                withContext(
                    Dispatchers.Main
                ) {
                    EpgGroupUpdate(
                        fragment,
                        channelId
                    )(
                        this
                    )
                }
            }
            // Both EPG caches are cleared before the refresh, so it cannot reuse data from the
            // previous group.
            EpgFragment.clearEpgCache(fragment, "epgUpdatedBroadcast")
            fragment.clearGroupChannelsCache("epgUpdatedBroadcast")
            EpgFragment.refreshAfterAction(
                fragment,
                null as GroupEntity?,
                3
            )
            withContext(
                Dispatchers.Main
            ) {
                EpgSelectionResetAction(
                    reload,
                    fragment,
                    timeMillis,
                    channelId,
                    filter
                )
            }
            // The channel selection job waits 400 ms after the selection reset so the reset has
            // time to reach the UI first.
            delay(
                400L
            )
            withContext(
                Dispatchers.Main
            ) {
                fragment.runChannelSelectionJob(
                    channelId,
                    reload,
                    timeMillis,
                    selected,
                    offsetMillis,
                    visible,
                    query
                )
            }
        } catch (loadError: Exception) {
            throw loadError
        } finally {
            // Any exception from the steps above, including cancellation, is passed on to the
            // caller after loading ends.
            fragment.isLoading = false
        }
    }
}
