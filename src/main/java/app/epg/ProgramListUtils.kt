package app.epg

import android.graphics.Rect
import android.graphics.drawable.PictureDrawable
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.framerate.DimensionSource
import app.util.StateListener
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG
import com.albevo.wave_iptv.ProgramGuideItemView
import java.util.concurrent.TimeUnit

object ProgramListUtils : ResourceTranscoder<SVG, PictureDrawable>, StateListener, DimensionSource {

    private const val TAG = "ProgramGuideUtil"

    // Gap threshold: 5 minutes
    private const val GAP_THRESHOLD_MILLIS = 5 * 60 * 1000L

    @JvmField
    var widthPerHour = 0

    @JvmField
    var currentSchedule: ProgramGuideSchedule? = null

    @JvmField
    var lastClickedSchedule: ProgramGuideSchedule? = null



    /**
     * Convert milliseconds to pixel width
     */
    fun millisToWidth(millis: Long): Int {
        // Unset or negative widthPerHour yields 0 instead of a negative width.
        if (widthPerHour <= 0) {
            Log.e(TAG, "WIDTH_PER_HOUR not initialized ($widthPerHour), returning 0 width. Call setWidthPerHour() first.")
            return 0
        }
        val widthPerHour = widthPerHour
        // Multiplies before dividing to keep precision in Long. For example, 1,800,000 ms at 600
        // px per hour gives 1,800,000 × 600 / 3,600,000 = 300 px.
        return ((millis * widthPerHour) / TimeUnit.HOURS.toMillis(1)).toInt()
    }

    /**
     * Calculate width between two times in milliseconds
     */
    fun widthBetween(startMillis: Long, endMillis: Long): Int {
        if (widthPerHour <= 0) {
            Log.e(TAG, "WIDTH_PER_HOUR not initialized ($widthPerHour), returning 0 width. Call setWidthPerHour() first.")
            return 0
        }
        // The width is the difference of two absolute positions. Widths of back-to-back items
        // therefore add up exactly to the width of their span, with no per-item rounding drift.
        return millisToWidth(endMillis) -
                millisToWidth(startMillis)
    }

    /**
     * Sorts the schedules and resolves overlaps between programs and gap entries.
     * Short breaks after a program are absorbed into it, and very small tails are merged
     * into the previous program.
     */
    fun mergeSchedules(schedules: ArrayList<ProgramGuideSchedule>): List<ProgramGuideSchedule> {
        val gapThresholdMillis = GAP_THRESHOLD_MILLIS
        val minTailMillis = TimeUnit.MINUTES.toMillis(1)

        fun ProgramGuideSchedule.withStart(startsAtMillis: Long): ProgramGuideSchedule {
            return if (startsAtMillis == this.startsAtMillis) this else copy(startsAtMillis = startsAtMillis)
        }

        fun ProgramGuideSchedule.withEnd(endsAtMillis: Long): ProgramGuideSchedule {
            return if (endsAtMillis == this.endsAtMillis) this else copy(endsAtMillis = endsAtMillis)
        }

        // An empty input is returned as the same list. Every other call returns a new list.
        if (schedules.isEmpty()) return schedules

        // Sorting by start, then end, makes equal starts arrive shortest first. Step 3 can then
        // keep the longest.
        val sorted = schedules.sortedWith(compareBy<ProgramGuideSchedule>({ it.startsAtMillis }, { it.endsAtMillis }))
        val mergedSchedules = ArrayList<ProgramGuideSchedule>(sorted.size)

        for (schedule in sorted) {
            // Entries with zero or negative duration are dropped.
            if (schedule.endsAtMillis <= schedule.startsAtMillis) continue

            val last = mergedSchedules.lastOrNull()

            // 1) Gap entries: keep only the part after the last known end
            if (schedule.isGap) {
                val gapStart = if (last != null) {
                    maxOf(schedule.startsAtMillis, last.endsAtMillis)
                } else {
                    schedule.startsAtMillis
                }
                if (gapStart < schedule.endsAtMillis) {
                    // A gap fully covered by the last entry is dropped.
                    mergedSchedules.add(schedule.withStart(gapStart))
                }
                continue
            }

            // 2) A real schedule overlapping the previous gap shortens or drops that gap
            if (last != null && last.isGap && last.endsAtMillis > schedule.startsAtMillis) {
                val gapEnd = maxOf(last.startsAtMillis, schedule.startsAtMillis)
                // The gap would start at or after the program start, so it is removed entirely.
                if (gapEnd <= last.startsAtMillis) {
                    mergedSchedules.removeAt(mergedSchedules.lastIndex)
                } else {
                    mergedSchedules[mergedSchedules.lastIndex] = last.withEnd(gapEnd)
                }
            }

            val previous = mergedSchedules.lastOrNull()
            if (previous == null) {
                mergedSchedules.add(schedule)
                continue
            }

            // 3) Same start as the previous real schedule: keep the one that ends later
            if (!previous.isGap && schedule.startsAtMillis == previous.startsAtMillis) {
                if (schedule.endsAtMillis > previous.endsAtMillis) {
                    mergedSchedules[mergedSchedules.lastIndex] = schedule
                }
                continue
            }

            // 4) Short break after a real schedule: stretch it up to this start
            if (!previous.isGap) {
                val breakLen = schedule.startsAtMillis - previous.endsAtMillis
                // Only positive breaks under 5 minutes are absorbed. For example, an end at 10:00
                // and a next start at 10:03 make the previous entry end at 10:03. Breaks of 5
                // minutes or more, and overlaps, are left alone.
                if (breakLen in 1L until gapThresholdMillis) {
                    mergedSchedules[mergedSchedules.lastIndex] = previous.withEnd(schedule.startsAtMillis)
                }
            }

            // 5) Final guard: never insert a real schedule whose start is before the last known end.
            // Keep only the visible remainder (clip its start forward).
            val last2 = mergedSchedules.lastOrNull()
            val safeStart = maxOf(schedule.startsAtMillis, last2?.endsAtMillis ?: schedule.startsAtMillis)

            if (schedule.endsAtMillis > safeStart) {
                // If the tail is very small, merge it into last instead of creating a micro entry.
                val tailMs = schedule.endsAtMillis - safeStart
                // A tail shorter than 1 minute extends a real previous entry. For example,
                // previous ends 10:30:00 and the schedule ends 10:30:40: the tail is 40 s, so
                // previous now ends 10:30:40. After a gap, even a short tail is added.
                if (last2 != null && !last2.isGap && tailMs < minTailMillis) {
                    mergedSchedules[mergedSchedules.lastIndex] = last2.withEnd(
                        maxOf(last2.endsAtMillis, schedule.endsAtMillis)
                    )
                } else {
                    mergedSchedules.add(schedule.withStart(safeStart))
                }
            }
        }

        return mergedSchedules
    }


    /**
     * Depth-first and pre-order, so the row itself comes first if it is focusable, then
     * descendants in child order.
     */
    private fun collectFocusable(view: View, list: ArrayList<View>) {
        if (view.isFocusable) {
            list.add(view)
        }
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val childAt = view.getChildAt(i)
                collectFocusable(childAt, list)
            }
        }
    }

    /**
     * Picks the item to focus in a row, in priority order: last clicked item, item airing now,
     * seven-day placement near the playing program, then geometric match with leftPx..rightPx. A
     * window bound of -1 means no window. Every return path leaves lastClickedSchedule null,
     * except a null result from step 4.
     */
    fun findFocusTarget(
        programRow: View,
        leftPx: Int,
        rightPx: Int,
        isSevenDay: Boolean,
        windowStartMillis: Long,
        windowEndMillis: Long,
        default: Boolean = false
    ): View? {
        // START - CONSTANTS
        val now = System.currentTimeMillis()

        // START - DATA
        val viewChildList = ArrayList<View>()
        collectFocusable(programRow, viewChildList)
        // A clicked gap is never used for matching or as the playing fallback.
        if (lastClickedSchedule?.isGap == true) {
            Log.d(TAG, "Ignoring lastClickedSchedule because it is a gap id=${lastClickedSchedule?.programId}")
            lastClickedSchedule = null
        }

        // currentSchedule takes precedence. lastClickedSchedule is used only when nothing is
        // current.
        val playing = currentSchedule ?: lastClickedSchedule
        // End-exclusive, so a program ending exactly at now is not active.
        val playingActive = playing != null && now in playing.startsAtMillis..<playing.endsAtMillis
        val usePlayingDefaults = default || (isSevenDay && playingActive)
        // START - STATE
        // 1) If a schedule was clicked before, try to match it
        lastClickedSchedule?.let { last ->
            viewChildList.firstOrNull { view ->
                (view as? ProgramGuideItemView)?.getSchedule()?.programId == last.programId
            }?.let { match ->
                lastClickedSchedule = null
                // Matched by programId, not by instance.
                return match
            }
        }

        // 2) In case of return to grid, focus currently playing program when we should prefer defaults
        if (usePlayingDefaults) {
            viewChildList.firstOrNull { view ->
                (view as? ProgramGuideItemView)?.getSchedule()?.let { schedule ->
                    now in schedule.startsAtMillis..<schedule.endsAtMillis
                } == true
            }?.let { nowMatch ->
                lastClickedSchedule = null
                return nowMatch
            }
        }

        // 3) Seven-day view: place focus relative to the playing program
        if (isSevenDay && playing != null) {
            if (playingActive) {
                // 3a) If we are inside the playing window, focus the item airing now.
                viewChildList.firstOrNull { view ->
                    (view as? ProgramGuideItemView)?.getSchedule()?.let { schedule ->
                        now in schedule.startsAtMillis..<schedule.endsAtMillis
                    } == true
                }?.let { nowMatch ->
                    lastClickedSchedule = null
                    return nowMatch
                }

                // 3b) If there's no active program at 'now', focus nearest future item, otherwise nearest past item.
                val futureMatch = viewChildList
                    .mapNotNull { view ->
                        val schedule = (view as? ProgramGuideItemView)?.getSchedule() ?: return@mapNotNull null
                        // Only items overlapping the window compete. The smallest non-negative
                        // start-minus-now wins.
                        if (!schedule.overlapsWindow(windowStartMillis, windowEndMillis)) return@mapNotNull null
                        val delta = schedule.startsAtMillis - now
                        if (delta >= 0L) delta to view else null
                    }
                    .minByOrNull { it.first }
                    ?.second
                if (futureMatch != null) {
                    lastClickedSchedule = null
                    return futureMatch
                }

                val pastMatch = viewChildList
                    .mapNotNull { view ->
                        val schedule = (view as? ProgramGuideItemView)?.getSchedule() ?: return@mapNotNull null
                        if (!schedule.overlapsWindow(windowStartMillis, windowEndMillis)) return@mapNotNull null
                        // Only programs already ended count. The one that ended most recently
                        // wins.
                        val delta = now - schedule.endsAtMillis
                        if (delta >= 0L) delta to view else null
                    }
                    .minByOrNull { it.first }
                    ?.second
                if (pastMatch != null) {
                    lastClickedSchedule = null
                    return pastMatch
                }
            } else {
                // 3c) If we are outside the playing window, move to the program closest to the playing start time in that range,
                // otherwise to the earliest program in that range.
                val playingStart = playing.startsAtMillis.let { start ->
                    if (windowStartMillis == -1L || windowEndMillis == -1L) start else maxOf(start, windowStartMillis)
                }
                val windowCandidates = viewChildList
                    .mapNotNull { view ->
                        val schedule = (view as? ProgramGuideItemView)?.getSchedule() ?: return@mapNotNull null
                        if (!schedule.overlapsWindow(windowStartMillis, windowEndMillis)) return@mapNotNull null
                        // Starts are clipped to the window so items beginning before it are
                        // measured from windowStartMillis.
                        val start = if (windowStartMillis == -1L || windowEndMillis == -1L) {
                            schedule.startsAtMillis
                        } else {
                            maxOf(schedule.startsAtMillis, windowStartMillis)
                        }
                        val distance = kotlin.math.abs(start - playingStart)
                        Triple(distance, view, start)
                    }
                val windowMatch = windowCandidates
                    .minByOrNull { it.first }
                    ?.second
                if (windowMatch != null) {
                    lastClickedSchedule = null
                    return windowMatch
                }
                val earliestMatch = windowCandidates
                    .minByOrNull { it.third }
                    ?.second
                if (earliestMatch != null) {
                    lastClickedSchedule = null
                    return earliestMatch
                }
            }
        }

        // 4) Default to displayed screen
        lastClickedSchedule = null
        var bestIndex = -1
        var bestWidth = Int.MIN_VALUE
        var bestOverlap = Int.MIN_VALUE

        for (index in viewChildList.indices) {
            val viewChild = viewChildList[index]
            val childRect = Rect()
            viewChild.getGlobalVisibleRect(childRect)

            // A child covering the whole interval returns at once, before any later candidates are
            // checked.
            if (childRect.left <= leftPx && rightPx <= childRect.right) {
                return viewChild // Trouve une cible qui contient l'intervalle LP-RP
            }

            // Children fully inside the interval outrank every partial overlap. The widest one
            // wins, and ties keep the earlier child.
            if (leftPx <= childRect.left && childRect.right <= rightPx) {
                // Enfant tout entier dans la plage : ranger par largeur (max)
                val w = childRect.width()
                if (w > bestWidth) {
                    bestWidth = w
                    bestIndex = index
                }
                continue
            }

            // Once a fully-inside child exists, partial overlaps are no longer scored.
            if (bestWidth != Int.MIN_VALUE) continue // Un enfant inclus a déjà été trouvé

            // Chevauchement partiel : ranger par overlap (max)
            val overlap = if (leftPx <= childRect.left) {
                // l'enfant commence dans l'intervalle => overlap = rp - bord gauche de l'enfant
                rightPx - childRect.left
            } else {
                // l'enfant commence avant l'intervalle => overlap = bord droit de l'enfant - lp
                childRect.right - leftPx
            }
            // Overlap is not clamped at zero, so with no better candidate a child that does not
            // touch the interval can still be chosen.
            if (overlap > bestOverlap) {
                bestOverlap = overlap
                bestIndex = index
            }
        }

        if (bestIndex != -1) {
            return viewChildList[bestIndex]
        }
        return null
    }


    private fun ProgramGuideSchedule.overlapsWindow(
        windowStartMillis: Long,
        windowEndMillis: Long
    ): Boolean {
        // -1 in either bound disables window filtering.
        if (windowStartMillis == -1L || windowEndMillis == -1L) return true
        return startsAtMillis < windowEndMillis && endsAtMillis > windowStartMillis
    }

    override fun width(): Int {
        return 18
    }

    override fun height(): Int {
        return 12
    }

    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<PictureDrawable> {
        // The SVG is rendered once into a Picture, and the drawable replays it at draw time.
        val picture = toTranscode.get().renderToPicture()
        val drawable = PictureDrawable(picture)
        return SimpleResource(drawable)
    }

    /**
     * No-op; this object keeps no state to pause.
     */
    override fun pause() = Unit
    override fun resume() = Unit
}
