package app.epg

import android.os.SystemClock
import android.text.TextUtils

import androidx.fragment.app.Fragment

import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.ProgramGuideFragment

/**
 * One runnable type serves three owners, chosen by mode: 0 is the channel assignment search, 1 is
 * the films focus check, and any other value is the program guide timeline scroll.
 */
internal class DispatchRunnable private constructor(
    private val mode: Int,
    private val owner: Any?,
    private val position: Int,
    private val flag: Boolean
) : Runnable {
    /**
     * The last argument becomes the mode, so it must match the fragment type that mode casts to,
     * or run throws a ClassCastException.
     */
    internal constructor(
        fragment: Fragment,
        i: Int,
        z: Boolean,
        i2: Int
    ) : this(i2, fragment, i, z)

    internal constructor(activity: FilmsActivity, flag: Boolean, position: Int) : this(1, activity, position, flag)
    override fun run() {
        when (mode) {
            0 -> {
                val fragment = owner as EpgChannelAssignmentEditorFragment
                val selectedIndex = position
                val restoreSelection = flag
                fragment.pendingSearch = null
                val text = fragment.searchInput
                val rawQuery = if (text != null && text.text != null) fragment.searchInput!!.text.toString() else ""
                val query = EpgChannelAssignmentEditorFragment.normalizeQuery(rawQuery)
                // A search runs when a selection restore is asked for, when the normalized query
                // differs from the last one, or when there are no results yet; otherwise the
                // current results are kept.
                val queryChanged = restoreSelection || !TextUtils.equals(fragment.lastQuery, query) || fragment.results.isEmpty()
                if (queryChanged) {
                    val startedAt = SystemClock.elapsedRealtime()
                    fragment.setLoading(true)
                    // An empty query waits 120 ms and a non-empty one 200 ms before the background
                    // task runs, measured from startedAt.
                    val delayMillis = if (TextUtils.isEmpty(query)) 120 else 200
                    val scheduledFuture = fragment.executor.submit(
                        BackgroundTask2(
                            fragment,
                            selectedIndex,
                            query,
                            delayMillis,
                            startedAt,
                            restoreSelection
                        )
                    )
                    // The future is stored under searchLock so that code holding the same lock
                    // sees either the old future or this one, never a torn update.
                    synchronized(fragment.searchLock) {
                        fragment.searchFuture = scheduledFuture
                    }
                }
            }

            1 -> {
                val activity = owner as FilmsActivity
                val anchorRef = activity.focusAnchorRef
                val anchor = anchorRef?.get()
                // The work is dropped when the anchor was collected, has lost focus, or the
                // activity has switched between history and normal mode since this was posted.
                if (anchor == null || !anchor.hasFocus() || flag != activity.isHistoryMode()) {
                    return
                }
                val targetHistory = flag
                val size = if (targetHistory) {
                    activity.historyAdapter?.getHistorySize() ?: 0
                } else {
                    activity.adapter?.items?.size ?: 0
                }
                // The position is checked against the list that matches the mode, since either
                // adapter may have shrunk after posting.
                if (position < 0 || position >= size) {
                    return
                }
                val item = if (targetHistory) {
                    activity.historyAdapter?.getItemAt(position)
                } else {
                    activity.adapter?.getItem(position)
                }
                val itemKey = activity.getItemKey(item)
                // Only the item whose key is still the current title is applied, so a stale post
                // cannot select a different entry.
                if (itemKey != activity.currentTitle) {
                    return
                }
                activity.activeGroupFilter = itemKey
                item?.let {
                    // History items are reported with index -1 rather than their position.
                    activity.handleItemSelected(if (targetHistory) -1 else position, it)
                }
                activity.updateCountIndicator(position)
                activity.dataLoader = null
                activity.focusAnchorRef = null
            }

            else -> {
                val fragment = owner as ProgramGuideFragment
                val timeline = fragment.getTimelineRow() ?: return
                val delta = position - timeline.getCurrentScrollOffset()
                // Offsets of 3 px or less are ignored to avoid jitter.
                if (Math.abs(delta) <= 3) {
                    return
                }
                val magnitude = Math.abs(delta)
                val stepSize = if (delta > 0) 2000 else -2000
                // A smooth jump of more than 100000 px is split into 2000 px steps. For example, a
                // delta of 100500 gives 50 steps of 2000 and then a final 500.
                if (magnitude > 100000 && flag) {
                    var remainingDelta = delta
                    androidx.media3.common.util.g_2.q(
                        delta,
                        "scrollTo: Gros saut erratique détecté (dx=",
                        ") avec smoothScroll=true, division en plusieurs scrolls",
                        "ProgramGuideTimelineRow"
                    )
                    val chunkCount = Math.abs(remainingDelta) / 2000
                    var index = 0
                    while (index < chunkCount) {
                        val step = stepSize
                        // A layoutDirection of 0 means left to right; otherwise the sign is
                        // flipped so that the same delta moves toward the same content.
                        if (timeline.layoutDirection == 0) {
                            timeline.smoothScrollBy(step, 0, null)
                        } else {
                            timeline.smoothScrollBy(-step, 0, null)
                        }
                        remainingDelta -= step
                        index++
                    }
                    // The leftover is sent only when it exceeds the same 3 px threshold.
                    if (Math.abs(remainingDelta) > 3) {
                        if (timeline.layoutDirection == 0) {
                            timeline.smoothScrollBy(remainingDelta, 0, null)
                        } else {
                            timeline.smoothScrollBy(-remainingDelta, 0, null)
                        }
                    }
                    return
                }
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
