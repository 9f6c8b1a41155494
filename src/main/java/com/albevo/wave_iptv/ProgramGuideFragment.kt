package com.albevo.wave_iptv

import android.animation.ValueAnimator
import android.view.View
import androidx.fragment.app.Fragment
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Base of the program guide screen: it owns the guide's [programScheduler] (channels and their
 * schedules for the selected day) and the pulse on the focus indicator. [EpgFragment] is the app's
 * guide.
 */
abstract class ProgramGuideFragment : Fragment() {

    /** Channels and per-channel schedules of the displayed day. */
    @JvmField val programScheduler: ProgramGuideManager<app.epg.SimpleProgram> = ProgramGuideManager()

    /** The time line the rows scroll along; the same manager as [programScheduler]. */
    val timeline: ProgramGuideManager<app.epg.SimpleProgram> get() = programScheduler

    @JvmField var pulseAnimator: ValueAnimator? = null
    @JvmField var showProgress: Boolean = true
    @JvmField var selectedDate: LocalDate = LocalDate.now()
    @JvmField var displayZone: ZoneId = ZoneId.systemDefault()
    @JvmField var currentSchedule: ProgramGuideSchedule<app.epg.SimpleProgram>? = null

    /** The row holding the time labels, or null before the view exists. */
    open fun getTimelineRow(): ProgramGuideTimelineRow? = view?.findViewById(R.id.programguide_time_row)

    /** The view that pulses under the focused program, when the layout has one. */
    open fun focusIndicatorView(): View? = view?.findViewById(R.id.programguide_focus_indicator)

    /** Called when a program gets focus (or null when focus leaves the rows). */
    open fun onScheduleSelected(schedule: ProgramGuideSchedule<app.epg.SimpleProgram>?) {
        currentSchedule = schedule
    }

    /** Redraws the rows from the schedules already held. */
    open fun refreshSchedule() {
        view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.programguide_grid)?.adapter?.notifyDataSetChanged()
    }

    /** Asks for the schedules of the selected day again. */
    open fun reloadPrograms() {
        requestingProgramGuideFor(selectedDate)
    }

    /** Rebinds the guide to [zone]; with [reload] the selected day is loaded again. */
    open fun bindRepository(zone: ZoneId, reload: Boolean) {
        displayZone = zone
        if (reload) reloadPrograms()
    }

    /** Loads the guide of [date]; the app's guide fills [programScheduler]. */
    abstract fun requestingProgramGuideFor(date: LocalDate)

    override fun onDestroyView() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        super.onDestroyView()
    }

    /** Set while the grid slides in after a day change; cleared when the animation ends. */
    @JvmField var isGridAnimating: Boolean = false

    /** The grid of channel rows. */
    open fun getProgramGrid(): androidx.recyclerview.widget.RecyclerView =
        requireView().findViewById(R.id.programguide_grid)

    /** The grid finished sliding in: it takes the focus unless something inside it already has it. */
    open fun onGridAnimationEnd() {
        val grid = view?.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.programguide_grid) ?: return
        if (!grid.hasFocus()) grid.requestFocus()
    }

    /** A program was clicked: it becomes the selected schedule; the app's guide plays or details it. */
    open fun openSchedule(schedule: ProgramGuideSchedule<*>) {
        @Suppress("UNCHECKED_CAST")
        onScheduleSelected(schedule as ProgramGuideSchedule<app.epg.SimpleProgram>)
    }

    /** Index of the chosen entry in the day filter and in the time-of-day filter. */
    @JvmField var selectedDateIndex: Int = 0
    @JvmField var selectedFilterIndex: Int = 0

    /** True while the guide shows its default day. */
    @JvmField var isDefaultDate: Boolean = true

    /** Format of the day filter's values (FilterOption.value), e.g. "2026-12-14". */
    @JvmField val dateFormatter: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE

    /** Shows [date] in the guide: it becomes the selected day and its schedules are requested. */
    open fun loadDate(date: LocalDate) {
        selectedDate = date
        requestingProgramGuideFor(date)
    }

    /**
     * Drops the focused program and redraws the rows before another day loads; with [keepFocus]
     * the focused program is kept.
     */
    open fun refreshGuide(keepFocus: Boolean) {
        if (!keepFocus) currentSchedule = null
        refreshSchedule()
    }

    companion object {
        const val TAG = "ProgramGuideFragment"

        /** A single-choice list titled [title]; a pick closes it and hands its index to [onSelected]. */
        @JvmStatic
        fun showSelectorDialog(
            context: android.content.Context,
            title: String,
            labels: List<String>,
            selectedIndex: Int,
            anchor: View,
            onSelected: (Int) -> Unit,
        ) {
            androidx.appcompat.app.AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(labels.toTypedArray(), selectedIndex) { dialog, which ->
                    dialog.dismiss()
                    onSelected(which)
                    anchor.requestFocus()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
