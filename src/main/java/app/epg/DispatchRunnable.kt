/*
 * Runs one deferred UI action, chosen at construction, when posted to a view or handler. The
 * primary constructor stores a target and a type code, and run casts the target to the class that
 * type's branch needs, so a mismatched pair throws ClassCastException only when the action runs.
 * The two secondary constructors pass type -1 and set mode, position and flag instead, and run
 * sends any mode of 0 or more to runWithPosition. Type codes with no branch do nothing.
 */
package app.epg

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.recording.FavoriteCallback
import app.dao.AnimationCallback
import app.remotesync.HashUtils
import text.StringFormatter
import com.google.android.material.carousel.CarouselLayoutManager
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupVisibilityFragment
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.QRConnectionFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SynopsisAutoScrollView
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView
import android.os.SystemClock
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.ProgramGuideFragment

class DispatchRunnable(private val target: Any, private val type: Int) :
    Runnable {
    // The channel assignment search, films focus check and guide timeline scroll (mode 0, 1 and
    // any other value) take a position and a flag; mode stays -1 for the actions chosen by type.
    private var mode = -1
    private var position = 0
    private var flag = false

    /**
     * mode is taken from i2: 0 is the channel assignment search, and any value other than 0 and 1
     * is the guide timeline scroll. A negative i2 leaves run on the type branches, where -1
     * matches none.
     */
    constructor(fragment: Fragment, i: Int, z: Boolean, i2: Int) : this(fragment, -1) {
        mode = i2
        position = i
        flag = z
    }

    /**
     * flag is true for the history list and false for the main adapter when the focus check runs.
     */
    constructor(activity: FilmsActivity, flag: Boolean, position: Int) : this(activity, -1) {
        mode = 1
        this.position = position
        this.flag = flag
    }

    override fun run() {
        // mode is tested before type because the secondary constructors leave type at -1.
        if (mode >= 0) {
            runWithPosition()
            return
        }
        when (this.type) {
            0 -> (target as FocusFallbackLambda).invoke()

            1 -> {
                target as PreviewDotsLoadingView
                // Alpha is reset while the view is hidden so that a later show starts fully
                // opaque.
                target.visibility = View.GONE
                target.alpha = 1.0f
            }

            4 -> {
                val animationCallback = target as AnimationCallback
                // The callback's own target must be a FilmsActivity. Its list is laid out again
                // before focus is restored with no explicit view.
                val activity = animationCallback.target as FilmsActivity
                activity.recyclerView?.requestLayout()
                activity.restoreFocus(null)
            }

            5 -> {
                target as MediaViewHolder
                // The selected state is what lets a TextView with marquee ellipsizing scroll its
                // text.
                target.titleView.isSelected = true
            }

            7 -> (target as GridChannelAdapter).notifyDataSetChanged()

            8 -> {
                val groupAdapter2 = target as GroupAdapter2
                // An empty adapter is skipped; otherwise every item from 0 is rebound.
                if (groupAdapter2.items.size > 0) {
                    groupAdapter2.notifyItemRangeChanged(0, groupAdapter2.items.size)
                }
            }

            10 -> {
                val adapter = target as GroupNavigatorAdapter
                val mNavRecycler = adapter.recyclerView
                // A missing RecyclerView is reported as not focused; otherwise its current
                // hasFocus() is passed on.
                if (mNavRecycler == null) {
                    adapter.setRecyclerHasFocus(false)
                } else {
                    adapter.setRecyclerHasFocus(mNavRecycler.hasFocus())
                }
            }

            11 -> {
                val groupVisibilityFragment = target as GroupVisibilityFragment
                // The first tab is focused only if one is laid out. helpState is set before
                // updateHelpText so that the text matches state 1.
                if (groupVisibilityFragment.tabsRecyclerView.childCount > 0) {
                    groupVisibilityFragment.tabsRecyclerView.getChildAt(0).requestFocus()
                }
                groupVisibilityFragment.helpState = 1
                groupVisibilityFragment.updateHelpText()
            }

            12 -> {
                // ZalriRixSectionHolder.scrollToStart: once the row is back at its start, its first
                // card takes focus (as scrollToPosition does for its target card).
                (target as app.zalririx.ZalriRixSectionHolder).itemsList.layoutManager?.findViewByPosition(0)?.requestFocus()
            }

            14 -> {
                // EditEpgSourceDialogFragment.onStart: the dialog is shown, its pending field takes focus.
                val fragment = target as com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
                // Nothing happens when no field is pending.
                fragment.pendingFocusField?.let { fragment.requestFocusOn(it) }
            }

            13 -> {
                val focusTracker = target as FocusTracker
                val focusedView = focusTracker.recyclerView
                if (focusedView == null) {
                    focusTracker.setRecyclerFocused(false)
                } else {
                    focusTracker.setRecyclerFocused(focusedView.hasFocus())
                }
            }

            15 -> {
                val qRConnectionFragment = target as QRConnectionFragment
                Log.w("QRConnectionFragment", "QR Code timeout - stopping listener")
                // The listener is stopped before the status text changes. The timeout message is
                // shown only when the status view exists.
                qRConnectionFragment.stopListening()
                val statusText = qRConnectionFragment.qrStatusText
                if (statusText != null) {
                    statusText.setText(R.string.qr_status_timeout)
                }
            }

            16 -> (target as PlaylistSettingsFragment).refreshUpdateState()

            18 -> {
                (target as ListView).requestLayout()
                target.invalidateViews()
            }

            19 -> (target as LinearLayout).visibility = View.GONE

            20 -> (target as VideoRenderersFactory).activity.refreshAudioState()

            21 -> {
                val listener = target as ControlsAnimationListener
                val activity = listener.player
                val relatedAdapter = activity.relatedAdapter
                if (relatedAdapter != null) {
                    val relatedRecyclerView = activity.relatedList
                    if (relatedRecyclerView != null) {
                        // -1 means there is no current item, in which case only the list takes
                        // focus.
                        val index = relatedAdapter.selectedIndex
                        if (index != -1) {
                            val layoutManager = relatedRecyclerView.layoutManager as LinearLayoutManager?
                            if (layoutManager != null) {
                                val view = layoutManager.findViewByPosition(index)
                                val itemHeight = if (view != null) view.height else 0
                                // The offset centers the item: a 600 px list and a 100 px row give
                                // 300 - 50 = 250. If the row is not laid out, its height counts as
                                // 0 and its top lands at the list's middle.
                                layoutManager.scrollToPositionWithOffset(index, relatedRecyclerView.height / 2 - itemHeight / 2)
                                StringFormatter.logWithIndex(
                                    index,
                                    "[RelatedContent] Scroll vers l'index courant ",
                                    " avec offset",
                                    "VideoPlayerActivity"
                                )
                                // A follow-up with the listener, layout manager, index and code 23
                                // goes onto the list's queue, so it runs after this callback
                                // returns.
                                relatedRecyclerView.post(androidx.activity.o_2(listener, layoutManager, index, 23))
                            } else {
                                // Without a LinearLayoutManager there is no offset: the list does
                                // a plain scroll and then takes focus.
                                relatedRecyclerView.scrollToPosition(index)
                                Log.d(
                                    "VideoPlayerActivity",
                                    "[RelatedContent] Scroll (fallback) vers l'index courant $index"
                                )
                                relatedRecyclerView.requestFocus()
                            }
                        } else {
                            Log.d(
                                "VideoPlayerActivity",
                                "[RelatedContent] Pas d'index courant, focus sur RecyclerView"
                            )
                            relatedRecyclerView.requestFocus()
                        }
                    }
                }
            }

        }
    }

    /**
     * Handles the secondary-constructor actions. Mode 0 starts a channel candidate search. Mode 1
     * confirms a films selection if focus is still where it was. Any other mode scrolls the guide
     * timeline by the distance to position.
     */
    private fun runWithPosition() {
        when (mode) {
            0 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val selectedIndex = position
                val restoreSelection = flag
                // The pending reference is dropped on entry, whether or not a search is started.
                fragment.pendingSearchRunnable = null
                val text = fragment.candidateSearchInput
                // A missing input or null text reads as the empty string before trimming.
                val rawQuery = if (text != null && text.text != null) fragment.candidateSearchInput!!.text.toString() else ""
                val query = EpgChannelAssignmentEditorFragment.trimOrEmpty(rawQuery)
                // A search starts when restoreSelection forces it, the trimmed query differs from
                // the last one, nothing was rendered yet, or the last render key is "empty". For
                // example, repeating "news" after an empty result still searches.
                val queryChanged = restoreSelection || !TextUtils.equals(fragment.lastCandidateQuery, query) || fragment.lastRenderedKey == null || fragment.lastRenderedKey == "empty"
                if (queryChanged) {
                    val startedAt = SystemClock.elapsedRealtime()
                    fragment.setAutoCandidatesLoading(true)
                    // An empty query waits 120 ms and any other query 200 ms. That delay and the
                    // start time go to BackgroundTask2.
                    val delayMillis = if (TextUtils.isEmpty(query)) 120 else 200
                    val scheduledFuture = fragment.searchExecutor.submit(
                        BackgroundTask2(
                            fragment,
                            selectedIndex,
                            query,
                            delayMillis,
                            startedAt,
                            restoreSelection
                        )
                    )
                    synchronized(fragment.lock) {
                        fragment.searchTask = scheduledFuture
                    }
                }
            }

            1 -> {
                val activity = target as FilmsActivity
                val anchorRef = activity.focusedViewRef
                val anchor = anchorRef?.get() as View?
                if (anchor == null || !anchor.hasFocus() || flag != activity.isAdapterShowing()) {
                    return
                }
                val targetHistory = flag
                val size = if (targetHistory) {
                    activity.historyAdapter?.getHistorySize() ?: 0
                } else {
                    activity.adapter?.items?.size ?: 0
                }
                // A null adapter counts as size 0, so any position is then out of range and the
                // run ends.
                if (position < 0 || position >= size) {
                    return
                }
                val item = if (targetHistory) {
                    activity.historyAdapter?.getItemAt(position)
                } else {
                    activity.adapter?.getItem(position)
                }
                val itemKey = activity.getItemKey(item)
                // The item's key must still equal currentTitle; otherwise nothing is selected.
                if (itemKey != activity.currentTitle) {
                    return
                }
                activity.activeGroupFilter = itemKey
                item?.let {
                    // History selections pass -1 as the index. A null item skips
                    // handleItemSelected, but the count indicator is still updated.
                    activity.handleItemSelected(if (targetHistory) -1 else position, it)
                }
                activity.updateCountIndicator(position)
                // With focusedViewRef cleared, a repeat run of this check fails the anchor test
                // and returns at once.
                activity.dataLoader = null
                activity.focusedViewRef = null
            }

            else -> {
                val fragment = target as ProgramGuideFragment
                val timeline = fragment.getTimelineRow() ?: return
                val delta = position - timeline.currentScrollOffset
                // Distances of 3 px or less are ignored, and without a timeline row nothing
                // scrolls.
                if (Math.abs(delta) <= 3) {
                    return
                }
                val magnitude = Math.abs(delta)
                val stepSize = if (delta > 0) 2000 else -2000
                // Smooth jumps over 100000 px are split: whole 2000 px steps are applied at once
                // and only the rest is animated. For delta 104500, 52 steps cover 104000 and 500
                // px is smooth-scrolled. For -104500 the step is -2000 and -500 remains.
                if (magnitude > 100000 && flag) {
                    var remainingDelta = delta
                    Log.w(
                        "ProgramGuideTimelineRow",
                        "scrollTo: Gros saut erratique détecté (dx=" + delta +
                            ") avec smoothScroll=true, division en plusieurs scrolls"
                    )
                    val chunkCount = Math.abs(remainingDelta) / 2000
                    var index = 0
                    while (index < chunkCount) {
                        val step = stepSize
                        // Layout direction 0 is left-to-right; in right-to-left the step is
                        // negated.
                        if (timeline.layoutDirection == 0) {
                            timeline.scrollBy(step, 0)
                        } else {
                            timeline.scrollBy(-step, 0)
                        }
                        remainingDelta -= step
                        index++
                    }
                    if (Math.abs(remainingDelta) > 3) {
                        if (timeline.layoutDirection == 0) {
                            timeline.smoothScrollBy(remainingDelta, 0, null)
                        } else {
                            timeline.smoothScrollBy(-remainingDelta, 0, null)
                        }
                    }
                    return
                }
                // Otherwise flag chooses an animated scroll over an instant one, with the same
                // sign flip for right-to-left.
                if (flag) {
                    if (timeline.layoutDirection == 0) {
                        timeline.smoothScrollBy(delta, 0, null)
                    } else {
                        timeline.smoothScrollBy(-delta, 0, null)
                    }
                } else if (timeline.layoutDirection == 0) {
                    timeline.scrollBy(delta, 0)
                } else {
                    timeline.scrollBy(-delta, 0)
                }
            }
        }
    }
}
