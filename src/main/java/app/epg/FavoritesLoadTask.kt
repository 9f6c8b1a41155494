/*
 * Loads the favourite channels on the IO dispatcher and turns them into channel items. It then
 * loads each channel's programmes for the chosen day, pushes both into the fragment's guide and
 * marks the data ready. The single entry point, run, checks fragment.isAdded after each suspending
 * step, because the fragment may have been detached while it waited. An empty result shows a "no
 * favourites" error state. A failure clears isLoadingGuide and either marks an error quietly or
 * shows a message.
 */
package app.epg

import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Charge les chaînes favorites sur fond IO, puis le programme associé.
 * Construit la carte chaîne→programmes, met à jour la grille ou la liste,
 * puis complète le chargement du guide avant d'afficher le résultat.
 */
class FavoritesLoadTask(
    private val fragment: EpgFragment,
    private val dayFilter: LocalDate,
    private val timeMillis: Long,
    private val scrollOnLoad: Boolean,
    private val silent: Boolean,
    private val selectedTime: Long,
) {
    /**
     * Only the channel query runs on Dispatchers.IO. Everything after it runs on the caller's
     * dispatcher and touches views, so run must be called from a coroutine on the UI thread.
     */
    suspend fun run() {
        try {
            val channels = withContext(Dispatchers.IO) {
                EpgQueryAction2(
                    fragment = fragment,
                    startMillis = selectedTime,
                    endMillis = timeMillis,
                )()
            }
            val items = channels.map { EpgFragment.toChannelItem(it) }
            // With no favourites, the guide is reset with an empty list and an empty map. Both
            // view modes show the same message, and grid mode also empties its adapter.
            if (items.isEmpty()) {
                if (!fragment.isAdded) return
                fragment.updateGuide(emptyList(), emptyMap(), dayFilter, false)
                fragment.focusChannel(fragment.defaultChannelId)
                when (fragment.viewMode) {
                    ViewMode.EPG -> {
                        val msg = fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
                        fragment.showState(ErrorState(msg))
                    }
                    ViewMode.GRID -> {
                        fragment.gridAdapter?.updateData(emptyList(), emptyMap())
                        val msg = fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
                        fragment.showState(ErrorState(msg))
                    }
                }
                return
            }
            if (!fragment.isAdded) return
            val gm2 = fragment.guideModeCode()
            val programmesByChannel = fragment.loadEpgForChannels(
                scanCode = timeMillis,
                dateFilterList = items,
                targetUtcFilter = dayFilter,
                selectedTime = -999L,
                guideMode = gm2,
            )
            // The initial capacity keeps all items under the default 0.75 load factor, with a
            // minimum of 16. For example, 30 items give 30 / 0.75 + 1 = 41. LinkedHashMap keeps
            // the channels in the order of items.
            val finalProgramMap = LinkedHashMap<String, List<ProgramGuideSchedule>>(
                (items.size / 0.75f + 1f).toInt().coerceAtLeast(16),
            )
            for (channel in items) {
                // A channel with a null or empty programme list still gets a key that maps to an
                // empty list, so every item appears in the map. If two items share a channelId,
                // the later one wins.
                val rows = programmesByChannel[channel.channelId]?.takeIf { it.isNotEmpty() }
                val normalized: Pair<String, List<ProgramGuideSchedule>> = if (rows != null) {
                    channel.channelId to EpgFragment.normalizeSchedule(fragment, rows, channel)
                } else {
                    channel.channelId to emptyList()
                }
                finalProgramMap[normalized.first] = normalized.second
            }
            if (!fragment.isAdded) return
            // The flag stays true through the guide update and the schedule fetch. It is reset at
            // the end of the method and on every catch path.
            fragment.isLoadingGuide = true
            items.size
            finalProgramMap.size
            dayFilter.toString()
            fragment.updateGuide(items, finalProgramMap, dayFilter, false)
            fragment.focusChannel(fragment.defaultChannelId)
            // This call suspends. The state only switches to READY after it returns.
            fragment.fetchScheduleSuspend(
                scanCode = timeMillis,
                categoryName = -999L,
                groupCode = dayFilter,
                prevProgramMap = finalProgramMap,
            )

            fragment.showState(DefaultLayoutSpec.INSTANCE)
            EpgFragment.applyDataState(fragment, LoadState2.READY)

            val gridView = fragment.view?.findViewById<RecyclerView>(R.id.programguide_grid)
            gridView?.stopScroll()
            // Posting the runnable defers it until after the pending layout pass, once scrolling
            // has been stopped.
            gridView?.post(RecyclerPostRunnable(gridView, 5))
            // Pour la journée en cours, la grille est recalée sur l'heure actuelle
            if (dayFilter == LocalDate.now()) {
                fragment.guideTimeline.shiftTime(System.currentTimeMillis())
                // The delayed task is only queued when scrollOnLoad is false and the fragment is
                // in EPG mode.
                if (!scrollOnLoad && fragment.viewMode == app.epg.ViewMode.EPG) {
                    fragment.view?.postDelayed(EpgFragmentTask(fragment, 13), 200)
                }
            }
            fragment.isLoadingGuide = false
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine is cancelled normally, but the loading
            // flag is cleared first.
            if (e is CancellationException) {
                fragment.isLoadingGuide = false
                throw e
            }
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement des chaînes favorites", e)
            fragment.isLoadingGuide = false
            // In silent mode with favourites already present, the current content stays on screen
            // and only the error state is recorded. Otherwise the exception message is shown,
            // falling back to a generic string when the message is null.
            if (silent && fragment.hasFavoriteEntries()) {
                EpgFragment.applyDataState(fragment, LoadState2.ERROR)
                fragment.clearLoadingUiIfContentPresent("favorites:silentError")
            } else {
                val msg = e.message ?: fragment.getString(R.string.error_erreur_chargement_favoris)
                fragment.showState(ErrorState(msg))
            }
        }
    }
}
