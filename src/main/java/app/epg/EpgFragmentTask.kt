/*
 * Runs one deferred action on an EpgFragment, chosen by the integer kind, so callers can post the
 * task to a view or handler as a Runnable. Most branches call straight into fragment methods.
 * Several first check fragment state such as isAdded, isDetached, viewMode or menu visibility, and
 * return early. Kind 3 drains the fragment's shared cacheMap under cacheLock before passing the
 * copy to the channel list. Kind 8 works through a chain of focus fallbacks, and kinds 14 and 20
 * clear isLoading.
 */
package app.epg

import android.util.Log
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import java.util.LinkedHashMap

/**
 * EpgFragmentTask — tâche différée de [EpgFragment] ; [kind] choisit l'action exécutée.
 */
class EpgFragmentTask(
    private val fragment: EpgFragment,
    private val kind: Int
) : Runnable {

    /**
     * Each kind runs a single independent action, and any value not listed (0 to 14, 20) refreshes
     * the group counts.
     */
    override fun run() {
        // The kind is a val set at construction, so an instance runs the same branch every time it
        // is posted.
        when (kind) {
            0 -> {
                // Revenir à l'heure courante uniquement si l'utilisateur est encore en vue EPG.
                if (fragment.viewMode != ViewMode.EPG) return
                // A failure in shiftTime is only logged, so the exception never leaves run().
                try {
                    fragment.channelList.shiftTime(System.currentTimeMillis())
                } catch (exception: Exception) {
                    Log.e(
                        "com.albevo.wave_iptv.EpgFragment",
                        "[EPG-FavRestore] jumpTo courant échoué après snap intempestif",
                        exception
                    )
                }
            }
            1 -> {
                fragment.resetAndRefresh()
            }
            2 -> {
                fragment.scheduleFocusRetry(0)
            }
            3 -> {
                // The map is declared outside the synchronized block so it can be used after the
                // lock is released.
                val buffered: Map<String, MutableList<Any>>
                synchronized(fragment.cacheLock) {
                    // An empty cache gives an empty map and skips the copy.
                    buffered = if (fragment.cacheMap.isEmpty()) {
                        emptyMap()
                    } else {
                        // The copy and the clear happen under one lock, so no entry written by
                        // another holder of cacheLock can fall between them. The LinkedHashMap
                        // keeps cacheMap's iteration order.
                        LinkedHashMap(fragment.cacheMap).also { fragment.cacheMap.clear() }
                    }
                }
                // When the fragment is no longer added, the drained entries are dropped, because
                // cacheMap has already been cleared.
                if (buffered.isNotEmpty() && fragment.isAdded) {
                    // The cast is unchecked: lists of Any are passed on as schedule lists, and
                    // their elements are never checked.
                    @Suppress("UNCHECKED_CAST")
                    fragment.channelList.updateSchedules(buffered as Map<String, List<com.albevo.wave_iptv.ProgramGuideSchedule<SimpleProgram>>>)
                }
            }
            4 -> {
                fragment.updateChannelAdapter(fragment.channelAdapter4)
            }
            5 -> {
                if (!fragment.isAdded || fragment.isDetached) return
                if (!fragment.isMenuVisible) {
                    fragment.showIntegratedMenu(false)
                }
                // The pending flag is cleared before the focus retry is scheduled.
                fragment.guideRefreshPending = false
                fragment.scheduleFocusRetry(0)
            }
            6 -> {
                fragment.hideHint()
            }
            7 -> {
                // Returns when the menu is hidden or when something inside it already has focus.
                // Only a visible menu without focus gets a retry.
                if (!fragment.isMenuVisible || EpgFragment.hasFocusWithin(fragment.integratedMenuContainer)) {
                    return
                }
                fragment.scheduleFocusRetry(0)
            }
            8 -> {
                // The fallback runs only when lastFocusedId is null and hasFocusTarget() is false.
                if (fragment.lastFocusedId != null || fragment.hasFocusTarget()) {
                    return
                }
                try {
                    // En mode favoris, essayer d'abord de focus sur la chaîne courante
                    if (ChannelCache.favoritesMode && fragment.epgRefreshPending) {
                        Log.d(
                            "com.albevo.wave_iptv.EpgFragment",
                            "applyFocusFallback: Mode favoris détecté, tentative de focus sur la chaîne courante"
                        )

                        // Récupérer le dernier ID de chaîne sélectionné
                        val lastChannelId = ChannelCache.getLastSelectedChannelId()
                        // A null or empty id skips straight to the general fallback below.
                        if (!lastChannelId.isNullOrEmpty()) {
                            try {
                                // Tenter de faire le focus sur cette chaîne
                                val channelNumber = EpgFragment.parseIntId(lastChannelId)
                                // When parseIntId returns null, the raw id is passed to
                                // focusChannel unchanged.
                                val channelToFocus = channelNumber?.toString() ?: lastChannelId
                                if (fragment.focusChannel(channelToFocus)) {
                                    Log.d(
                                        "com.albevo.wave_iptv.EpgFragment",
                                        "applyFocusFallback: Focus réussi sur la chaîne $channelNumber en mode favoris"
                                    )
                                    return
                                } else {
                                    Log.w(
                                        "com.albevo.wave_iptv.EpgFragment",
                                        "applyFocusFallback: Impossible de trouver la chaîne $channelNumber en mode favoris, fallback général"
                                    )
                                }
                            } catch (e: NumberFormatException) {
                                Log.e(
                                    "com.albevo.wave_iptv.EpgFragment",
                                    "applyFocusFallback: ID chaîne invalide: $lastChannelId",
                                    e
                                )
                            }
                        }

                        // Si la chaîne n'est pas trouvée, on continue avec le fallback général
                        if (fragment.lastFocusedId == null && !fragment.hasFocusTarget()) {
                            fragment.resetGridScroll()
                        }
                        // When favorites mode and a pending refresh are both set, this branch
                        // always returns, so none of the steps below run in that case.
                        return
                    }
                    // Transient focus in EPG view that is not locked shows the menu and posts
                    // EpgViewAction kind 2 after 600 ms. Nothing is focused directly in this case.
                    if (fragment.focusTransient && !fragment.focusLocked && fragment.viewMode == ViewMode.EPG) {
                        if (!fragment.isMenuVisible) {
                            fragment.showIntegratedMenu(true)
                        }
                        // If fragment.view is null, the safe call skips the post, but the branch
                        // still returns.
                        val group = fragment.view
                        group?.postDelayed(EpgViewAction(fragment, 2), 600L)
                        return
                    }
                    when {
                        // groupChanged is reset first, so a later run of kind 8 takes this branch
                        // only if the flag is set again.
                        fragment.viewMode == ViewMode.EPG && fragment.groupChanged -> {
                            fragment.groupChanged = false
                            // If selectedGroup equals today's date, EpgViewAction kind 3 is posted
                            // after 200 ms. Any other date moves focus to prevButton.
                            if (fragment.selectedGroup == LocalDate.now()) {
                                val group = fragment.view
                                group?.postDelayed(EpgViewAction(fragment, 3), 200L)
                                return
                            }
                            fragment.prevButton?.requestFocus()
                            return
                        }
                        // In grid view the transient flag is only cleared, and execution falls
                        // through to the recycler focus below.
                        fragment.focusTransient && fragment.viewMode == ViewMode.GRID -> {
                            fragment.focusTransient = false
                        }
                    }
                    val target = if (fragment.viewMode == ViewMode.GRID) {
                        fragment.channelRecycler
                    } else {
                        fragment.activeRecycler()
                    }
                    // Nothing is done when there is no recycler or when it already holds focus.
                    if (target == null || target.hasFocus()) {
                        return
                    }
                    // The first attached child gets focus when there is one. Otherwise the
                    // recycler itself is focused, for example before layout has added any rows.
                    if (target.childCount > 0) {
                        target.getChildAt(0)?.requestFocus()
                    } else {
                        target.requestFocus()
                    }
                } catch (exception: Exception) {
                    Log.e(
                        "com.albevo.wave_iptv.EpgFragment",
                        "applyFocusFallback: Erreur.",
                        exception
                    )
                }
            }
            9 -> {
                fragment.applyPendingFocus("retry")
            }
            10 -> {
                if (fragment.isAdded && !fragment.isDetached) {
                    fragment.reloadChannels()
                }
            }
            11 -> {
                // The action is sent through runOnUiThread. If activity is null, nothing is
                // scheduled.
                fragment.activity?.runOnUiThread(EpgViewAction(fragment, 27))
            }
            12 -> {
                // Place la première ligne sur le programme en cours, sinon décale la fenêtre de temps.
                try {
                    // With no channels, the branch asks for channel focus instead of positioning
                    // on the current program.
                    if (fragment.channelList.channelCount > 0) {
                        val nowMillis = System.currentTimeMillis()
                        // A negative index is treated as no program at the current time on channel
                        // 0. In that case the time window is shifted at the end and the row is not
                        // scrolled.
                        val nowRelIdx = fragment.channelList.findProgramIndexAtTime(0, nowMillis)
                        // The channel list scrolls to row 0 first, and its view holder is looked
                        // up after the next layout pass.
                        val recycler = fragment.activeRecycler()
                        recycler.scrollToPosition(0)
                        if (nowRelIdx >= 0) {
                            recycler.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    // The listener removes itself on its first call, so it scrolls
                                    // once per run rather than after every later layout.
                                    recycler.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                    val vh = recycler.findViewHolderForAdapterPosition(0)
                                    // If row 0 has no view holder after layout, or its item has no
                                    // row view, nothing is scrolled.
                                    val channelRow = if (vh != null && vh.itemView != null) vh.itemView.findViewById<RecyclerView>(R.id.row) else null
                                    if (channelRow != null) channelRow.scrollToPosition(nowRelIdx)
                                }
                            })
                        }
                        if (nowRelIdx < 0) fragment.channelList.shiftTime(nowMillis)
                    } else {
                        fragment.requestChannelsFocus()
                    }
                } catch (_: Exception) { }
            }
            13 -> {
                fragment.resetGridScroll()
            }
            14 -> {
                // The end of the return to the guide (ViewSwitchRunnable): the toggle takes clicks again.
                fragment.isLoading = false
                // A blank or missing id, an unknown channel and any exception all end in
                // resetAndRefresh.
                val channelId = ChannelCache.getLastSelectedChannelId()
                if (channelId.isNullOrBlank()) {
                    fragment.resetAndRefresh()
                    return
                }
                try {
                    val position = fragment.channelList.getChannelIndex(channelId)
                    // Only a non-null index of zero or more is scrolled to. Anything else resets
                    // the guide.
                    if (position != null && position.toInt() >= 0) {
                        fragment.activeRecycler().scrollToPosition(position)
                        // activeIndex becomes -1 when parseIntId returns null for the id.
                        fragment.activeIndex = EpgFragment.parseIntId(channelId) ?: -1
                    } else {
                        fragment.resetAndRefresh()
                    }
                } catch (exception: Exception) {
                    fragment.resetAndRefresh()
                }
            }
            20 -> {
                // The end of the switch to the grid (ViewSwitchRunnable): the toggle takes clicks again.
                fragment.isLoading = false
            }
            else -> {
                // The refresh is skipped once the fragment is detached or no longer added.
                if (fragment.isAdded && !fragment.isDetached) {
                    fragment.refreshGroupCounts()
                }
            }
        }
    }
}
