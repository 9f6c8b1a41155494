/*
 * Holds a TV guide's channels and per-channel program rows, rebuilds each row for one selected
 * calendar day, and tracks the visible time window that the grid scrolls through. setData replaces
 * channels and rows under two locks; updateChannelsTimeRange then clips each row to the day, fills
 * holes with one-hour gap entries, resolves overlaps, joins same-titled neighbours, fixes entries
 * that are too short, and resets the window to the start of the day. The window
 * (fromUtcMillis..toUtcMillis) changes only through setTimeRange, which jumpTo, shiftTime and
 * updateInitialTimeRange call and which notifies listeners. A separate schedules map fed by
 * updateSchedules is thinned out under memory pressure by the inner memory manager, which also
 * pools views and clears Glide's memory cache. Lookup methods read channelEntriesMap by channel id
 * or row index and return null, -1 or a placeholder gap when out of range.
 */
package com.albevo.wave_iptv

import android.content.Context
import android.util.LruCache
import android.view.View
import com.bumptech.glide.Glide
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.util.HashMap
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

class ProgramGuideManager<T> {
    /**
     * Channel id to schedule list, filled only by updateSchedules and thinned out by
     * convertToLightweight; it is a separate map from channelEntriesMap, which all the grid
     * lookups read.
     */
    private val schedules: MutableMap<String, List<ProgramGuideSchedule<T>>> = LinkedHashMap()
    /**
     * Group name to channels; getChannelsForGroup reads it and onDestroy clears it.
     */
    private val channelsByGroup: MutableMap<String, List<ProgramGuideChannel>> = LinkedHashMap()
    /**
     * Receivers of the three notify methods, called in list order on the thread that made the
     * change.
     */
    val listeners: MutableList<Listener> = ArrayList()

    /**
     * Must be set through setProgramGuideGrid before it is read; a lateinit property read before
     * assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var programGuideGrid: View

    /**
     * Set by initialize; while it is null, gap titles fall back to the literal "No program" and
     * clearCaches skips Glide.
     */
    private var context: Context? = null

    // Holds the configured time day ends, defaulted to 0 (midnight)
    private var dayEndsNextDayAtHourConfig: Int = 0

    /**
     *
     * LIVE CHANNELS STUFF
     *
     */
    val channels = mutableListOf<ProgramGuideChannel>()
    /**
     * Start of the whole scrollable range; after updateChannelsTimeRange it is midnight of the
     * selected day in the given zone, and shiftTime keeps the window start from going below it.
     */
    private var startUtcMillis: Long = 0
    /**
     * End of the scrollable range; shiftTime keeps toUtcMillis from passing it, and
     * updateInitialTimeRange only ever raises it.
     */
    private var endUtcMillis: Long = 0
    /**
     * Visible window start; together with toUtcMillis it changes only through setTimeRange, and
     * their difference is the viewport length that updateChannelsTimeRange carries over to a new
     * day.
     */
    var fromUtcMillis: Long = 0
        private set
    var toUtcMillis: Long = 0
        private set

    /**
     * Channel id to the row of entries the grid shows; updateChannelsTimeRange and updateProgram
     * replace a row as a whole list instead of editing it in place.
     */
    private val channelEntriesMap = mutableMapOf<String, List<ProgramGuideSchedule<T>>>()
    /**
     * setData takes channelsLock and then entriesLock; getChannel holds only channelsLock and the
     * index-based schedule getters hold only entriesLock.
     */
    private val channelsLock = Object()
    private val entriesLock = Object()

    // Memory manager
    inner class ProgramGuideMemoryManager {
        // Per view type pools of up to 50 detached views; all pools are emptied when memory
        // pressure is detected.
        private val recycledViews = HashMap<Int, Queue<View>>()
        // Time of the last periodic check, starting at 0 so the first call always runs a check.
        private var lastMemoryCheck = 0L
        private val MEMORY_CHECK_INTERVAL = 30000L // 30 seconds
        private val MEMORY_PRESSURE_THRESHOLD = 75 // percent

        // Reports whether more than 75 percent of the heap limit is in use, and at most every 30
        // seconds also runs checkMemoryUsage to free pools and caches.
        fun isUnderMemoryPressure(): Boolean {
            val now = System.currentTimeMillis()
            if (now - lastMemoryCheck > MEMORY_CHECK_INTERVAL) {
                // Set before checkMemoryUsage runs: that call re-enters this method, which then
                // sees a fresh timestamp and skips this branch, so the mutual recursion stops
                // after one nested level.
                lastMemoryCheck = now
                checkMemoryUsage()
            }

            val runtime = Runtime.getRuntime()
            val usedMemory = runtime.totalMemory() - runtime.freeMemory()
            val maxMemory = runtime.maxMemory()
            // Percent of the heap limit in use; e.g. 300 MB used of a 384 MB maximum gives about
            // 78, above the threshold of 75.
            val memoryUsage = (usedMemory.toDouble() / maxMemory.toDouble()) * 100

            return memoryUsage > MEMORY_PRESSURE_THRESHOLD
        }

        // Frees the view pools, the entity cache and Glide's memory cache only while usage is
        // above the threshold; System.gc is only a request the runtime may ignore.
        fun checkMemoryUsage() {
            if (isUnderMemoryPressure()) {
                clearRecycledViews()
                clearCaches()
                System.gc() // Suggest garbage collection
            }
        }

        fun clearRecycledViews() {
            recycledViews.clear()
        }

        fun clearCaches() {
            lightEntitiesCache.evictAll()
            context?.let {
                // Glide requires clearMemory to run on the main thread, so this path must be
                // reached from it.
                Glide.get(it).apply {
                    this.clearMemory()
                }
            }
        }

        // Keeps the view for later reuse by getRecycledView; once a type holds 50 views, further
        // ones are dropped instead of queued.
        fun recycleView(view: View, viewType: Int) {
            if (!recycledViews.containsKey(viewType)) {
                recycledViews[viewType] = LinkedList()
            }
            val queue = recycledViews[viewType]
            if (queue != null && queue.size < 50) {
                queue.offer(view)
            }
        }

        fun getRecycledView(viewType: Int): View? {
            // Returns the oldest pooled view of that type, or null when the type has none or was
            // never pooled.
            return recycledViews[viewType]?.poll()
        }

    }

    companion object {
        private const val DAY_ENDS_NEXT_DAY_AT_HOUR = 0
        private const val DAY_STARTS_AT_HOUR = 0 // Note: Day always conceptually starts at 00:00 for filtering
        /**
         * Non-gap entries shorter than this are merged into a neighbour, stretched or dropped by
         * the time correction pass.
         */
        internal val ENTRY_MIN_DURATION = TimeUnit.MINUTES.toMillis(1L) // 1 minutos
        /**
         * Largest hole between two same-titled entries that the merge pass still joins into one.
         */
        private val MAX_GAP_DURATION = TimeUnit.MINUTES.toMillis(10L)   // 10 minutos: Gap máximo toleado
        private val MIN_GAP_DURATION = TimeUnit.MINUTES.toMillis(5L)    // 5 minutos: Gap mínimo a considerar
        /**
         * Length a short entry is stretched to when it sits before a gap or at the end of its row.
         */
        private val MIN_VISIBLE_DURATION = TimeUnit.MINUTES.toMillis(1L) // 1 minuto: Duración mínima visible
        /**
         * Length of each gap segment that addSegmentedGaps emits.
         */
        private const val ONE_HOUR_IN_MILLIS = 60L * 60L * 1000L // Constant for 1 hour in milliseconds
        private val HOUR_IN_MILLIS = TimeUnit.HOURS.toMillis(1L)             // 1 hora
        /**
         * Half of the one-hour window placed on each side of the current time by
         * updateInitialTimeRange.
         */
        private val HALF_HOUR_IN_MILLIS = HOUR_IN_MILLIS / 2             // 30 min centrados en “ahora”
        private val DEFAULT_UNAVAILABLE_PROGRAM_DURATION =
            TimeUnit.HOURS.toMillis(2L) // 2 hour
        /**
         * Window length updateInitialTimeRange falls back to when now lies outside the range and
         * no earlier window exists.
         */
        private val DEFAULT_VIEWPORT_WHEN_OUTSIDE_RANGE =
            TimeUnit.HOURS.toMillis(2L) // 2 hours

        private val TAG: String = ProgramGuideManager::class.java.name
    }

    /**
     * Stores the context that gap titles and clearCaches rely on.
     */
    fun initialize(context: Context) {
        this.context = context
    }

    fun setProgramGuideGrid(grid: View) {
        programGuideGrid = grid
    }

    /**
     * Funcion para crear entradas de TV por defecto
     *
     * Crea automaticamente entries nulos cuando no existe un current program
     */
    private fun createDefaultUnavailablePrograms(
        entries: MutableList<ProgramGuideSchedule<T>>,
        channel: ProgramGuideChannel,
        rangeStart: Long,
        rangeEnd: Long
    ) {
        // Any entries already in the list are discarded, so the row becomes gaps only; an empty or
        // inverted range leaves it empty.
        entries.clear()
        if (rangeEnd - rangeStart <= 0) return
        addSegmentedGaps(entries, rangeStart, rangeEnd, channel.logoUrl, channel.videoUrl)
    }

    /**
     * Adds a series of 1-hour gaps to fill a given time range.
     *
     * @param entries The list to add the new gaps to.
     * @param gapStartTime The start of the entire range.
     * @param gapEndTime The end of the entire range.
     * @param channelLogoUrl The logo URL for the gaps.
     * @param videoUrl The video URL for the gaps.
     */
    private fun addSegmentedGaps(
        entries: MutableList<ProgramGuideSchedule<T>>,
        gapStartTime: Long,
        gapEndTime: Long,
        channelLogoUrl: String?,
        videoUrl: String?,
    ) {
        // Every segment added by one call shares this title.
        val noProgramText =
            context?.getString(R.string.btn_programme_indisponible) ?: "No program"
        var currentSegmentStart = gapStartTime

        // Each step advances to the end of the segment just added, so the loop ends; e.g. 22:15 to
        // 00:40 gives 22:15–23:15, 23:15–00:15 and 00:15–00:40, while an empty or inverted range
        // adds nothing.
        while (currentSegmentStart < gapEndTime) {
            val potentialSegmentEnd = currentSegmentStart + ONE_HOUR_IN_MILLIS
            // The last segment is cut at gapEndTime, so no segment passes the range end.
            val currentSegmentEnd = min(potentialSegmentEnd, gapEndTime)

            if (currentSegmentStart < currentSegmentEnd) {
                entries.add(
                    ProgramGuideSchedule.createGap(
                        start = currentSegmentStart,
                        end = currentSegmentEnd,
                        logoUrl = channelLogoUrl,
                        videoUrl = videoUrl,
                        title = noProgramText,
                    )
                )
            }
            currentSegmentStart = currentSegmentEnd
        }
    }

    /**
     * Called by setTimeRange whenever the visible window actually moves.
     */
    private fun notifyTimeRangeUpdated() {
        for (listener in listeners) {
            listener.onTimeRangeUpdated()
        }
    }

    /**
     * Called by setData after the channels, rows and time range have been rebuilt.
     */
    private fun notifySchedulesUpdated() {
        for (listener in listeners) {
            listener.onSchedulesUpdated()
        }
    }

    /**
     * Called by updateSchedules after the schedules map changes.
     */
    private fun notifySchedulesChanged() {
        for (listener in listeners) {
            listener.onSchedulesChanged()
        }
    }

    /**
     * Create schedules for range
     */
    private fun updateChannelsTimeRange(selectedDate: LocalDate, effectiveTimeZone: ZoneId) {
        // First pass: the earliest first-entry start and latest last-entry end across all
        // channels; each row's first and last entries are taken as its bounds, and channels with
        // empty or missing rows are skipped.
        var minScheduleStart: Long? = null
        var maxScheduleEnd: Long? = null

        for (channel in channels) {
            val channelId = channel.id
            val programs = channelEntriesMap[channelId] ?: emptyList()

            if (programs.isNotEmpty()) {
                val lastProgram = programs.last()
                val firstProgram = programs.first()

                if (minScheduleStart == null || maxScheduleEnd == null) {
                    minScheduleStart = firstProgram.startsAtMillis
                    maxScheduleEnd = lastProgram.endsAtMillis
                } else {
                    minScheduleStart = minOf(minScheduleStart, firstProgram.startsAtMillis)
                    maxScheduleEnd = maxOf(maxScheduleEnd, lastProgram.endsAtMillis)
                }
            }
        }
        // With no entries at all the range falls back to the current window, which is 0..0 on the
        // first call.
        startUtcMillis = minScheduleStart ?: fromUtcMillis
        endUtcMillis = maxScheduleEnd ?: toUtcMillis

        // The day starts at midnight of the selected date in the given zone.
        val selectedDayStartZoned =
            selectedDate.atStartOfDay(effectiveTimeZone)
                .withHour(DAY_STARTS_AT_HOUR) // Represents 00:00 of the selected day
        // Example: with the hour set to 6, a day of the 10th runs from 00:00 on the 10th to 06:00
        // on the 11th, a 30-hour span; with the default 0 it ends at the next midnight.
        val dayEndsNextDayTimeZoned = selectedDayStartZoned
            .plusDays(1)
            .withHour(dayEndsNextDayAtHourConfig)
            .withMinute(0)
            .withSecond(0)
            .withNano(0) // This is the true calendar end

        // Seconds times 1000; both bounds fall on whole seconds, so nothing is lost.
        val selectedDayStartZonedMillis = selectedDayStartZoned.toInstant().epochSecond * 1000L
        val dayEndsNextDayTimeZonedMillis = dayEndsNextDayTimeZoned.toInstant().epochSecond * 1000L

        // The actual end of the day's visible programs
        val calculatedDayEndForProgramProcessing =
            min(endUtcMillis, dayEndsNextDayTimeZonedMillis)

        // Rows are padded only up to the latest schedule end across channels, not to the calendar
        // end; e.g. if the latest program anywhere ends at 23:00, shorter rows get gaps up to
        // 23:00. When that end is not after the day start, one millisecond past the start is used
        // so gap filling still sees a positive span.
        val finalDayEndMillisLogic =
            if (calculatedDayEndForProgramProcessing <= selectedDayStartZonedMillis) {
                selectedDayStartZonedMillis + 1
            } else {
                calculatedDayEndForProgramProcessing
            }

        // Rows are rebuilt only when the first pass found a positive span; otherwise
        // channelEntriesMap keeps the rows exactly as given.
        if (endUtcMillis > startUtcMillis) {
            for (channel in channels) {
                val channelId = channel.id
                val currentLoopProcessedEntries =
                    (channelEntriesMap[channelId] ?: emptyList()).toMutableList()

                if (currentLoopProcessedEntries.isNotEmpty()) {
                    val entryIterator = currentLoopProcessedEntries.listIterator()
                    while (entryIterator.hasNext()) {
                        val currentEntryFromLoop = entryIterator.next()
                        var effectiveStart = currentEntryFromLoop.startsAtMillis
                        var effectiveEnd = currentEntryFromLoop.endsAtMillis

                        // Keeps entries overlapping the half-open day span; e.g. with the day
                        // ending at midnight, an entry from 23:30 to 01:00 passes and is clipped
                        // to 23:30–00:00 below, while one ending exactly at 00:00 of the selected
                        // day is dropped.
                        val entryIsWithinDay =
                            effectiveEnd > selectedDayStartZonedMillis && effectiveStart < dayEndsNextDayTimeZonedMillis

                        if (!entryIsWithinDay) {
                            entryIterator.remove()
                            continue
                        }

                        var entryChanged = false
                        if (effectiveStart < selectedDayStartZonedMillis) {
                            effectiveStart = selectedDayStartZonedMillis
                            entryChanged = true
                        }
                        if (effectiveEnd > dayEndsNextDayTimeZonedMillis) {
                            effectiveEnd = dayEndsNextDayTimeZonedMillis
                            entryChanged = true
                        }

                        // When clipping leaves no positive length the entry is removed rather than
                        // kept with zero duration.
                        if (entryChanged) {
                            if (effectiveEnd > effectiveStart) {
                                entryIterator.set(
                                    currentEntryFromLoop.copy(
                                        startsAtMillis = effectiveStart,
                                        endsAtMillis = effectiveEnd,
                                    )
                                )
                            } else {
                                entryIterator.remove()
                            }
                        }
                    }

                    // 2. Fill gap at the END of the day if necessary
                    val lastProcessedEntry =
                        currentLoopProcessedEntries.lastOrNull()
                    // If clipping removed every entry, the gap runs from the day start, and the
                    // beginning pass below then finds the row already starting there.
                    if (lastProcessedEntry == null || finalDayEndMillisLogic > lastProcessedEntry.endsAtMillis) {
                        val gapStartTime =
                            lastProcessedEntry?.endsAtMillis ?: selectedDayStartZonedMillis
                        if (gapStartTime < finalDayEndMillisLogic) {
                            addSegmentedGaps(
                                currentLoopProcessedEntries,
                                gapStartTime,
                                finalDayEndMillisLogic,
                                channel.logoUrl,
                                channel.videoUrl
                            )
                        }
                    }

                    // 3. Fill gap at the BEGINNING of the day if necessary
                    val firstProcessedEntry =
                        currentLoopProcessedEntries.firstOrNull()
                    // Gaps are built in a separate list and inserted at index 0 so they precede
                    // the first entry.
                    if (firstProcessedEntry == null || selectedDayStartZonedMillis < firstProcessedEntry.startsAtMillis) {
                        val gapEndTime =
                            firstProcessedEntry?.startsAtMillis
                                ?: finalDayEndMillisLogic
                        if (selectedDayStartZonedMillis < gapEndTime) {
                            val tempPrependList =
                                mutableListOf<ProgramGuideSchedule<T>>()
                            addSegmentedGaps(
                                tempPrependList,
                                selectedDayStartZonedMillis,
                                gapEndTime,
                                channel.logoUrl,
                                channel.videoUrl
                            )
                            currentLoopProcessedEntries.addAll(0, tempPrependList)
                        }
                    }

                    // 4. Fix overlaps after the loop
                    val entriesAfterOverlapFix =
                        currentLoopProcessedEntries
                    val iteratorForOverlap =
                        entriesAfterOverlapFix.listIterator()
                    // Overlap pass over neighbouring non-gap pairs; the shorter of two overlapping
                    // programs is trimmed or removed, and the iterator is stepped back so the
                    // survivor is compared with its new neighbour.
                    while (iteratorForOverlap.hasNext()) {
                        val prevEntry =
                            iteratorForOverlap.next()
                        if (!iteratorForOverlap.hasNext()) break
                        val nextEntry = entriesAfterOverlapFix[
                            iteratorForOverlap.nextIndex()
                        ] // Obtener el siguiente elemento

                        // Solo procesamos si ambos no son gaps
                        if (!prevEntry.isGap && !nextEntry.isGap) {
                            // Si hay solapamiento
                            if (nextEntry.startsAtMillis < prevEntry.endsAtMillis) {
                                val prevDuration =
                                    prevEntry.endsAtMillis - prevEntry.startsAtMillis
                                val nextDuration =
                                    nextEntry.endsAtMillis - nextEntry.startsAtMillis

                                // Here the earlier program is not longer, so it yields: it is cut
                                // to end where the next starts, e.g. 10:00–10:40 then 10:30–11:30
                                // gives 10:00–10:30; if both start together, previous() returns it
                                // again and remove() deletes it, leaving the cursor before the
                                // longer entry.
                                if (prevDuration <= nextDuration) {
                                    // El siguiente programa es más largo o igual, ajustamos el anterior
                                    if (nextEntry.startsAtMillis > prevEntry.startsAtMillis) {
                                        // Hay tiempo suficiente para ajustar el actual
                                        iteratorForOverlap.set(
                                            prevEntry.copy(endsAtMillis = nextEntry.startsAtMillis)
                                        )
                                    } else {
                                        // Si el siguiente empieza antes que cualquier programa existente
                                        iteratorForOverlap.previous() // Retrocedemos
                                        iteratorForOverlap.remove()   // Eliminamos el anterior
                                    }
                                } else {
                                    // El programa actual es más largo, conservamos el siguiente
                                    if (prevEntry.endsAtMillis < nextEntry.endsAtMillis) {
                                        // Hay tiempo suficiente para ajustar el actual
                                        try {
                                            // The later, shorter program is moved to start where
                                            // the earlier one ends, e.g. 10:00–11:30 then
                                            // 11:00–11:45 gives 11:30–11:45; previous() then steps
                                            // back so the moved entry is compared with its own
                                            // follower.
                                            iteratorForOverlap.next() // Mover al siguiente
                                            iteratorForOverlap.set(
                                                nextEntry.copy(startsAtMillis = prevEntry.endsAtMillis)
                                            )
                                            // Retroceder al programa actual
                                            if (iteratorForOverlap.hasPrevious()) {
                                                iteratorForOverlap.previous()
                                            }
                                        } catch (e: IllegalStateException) {
                                            // Reiniciar la posición del iterador
                                            while (iteratorForOverlap.hasPrevious()) {
                                                iteratorForOverlap.previous()
                                            }
                                        }
                                    } else {
                                        // Si el actual termina después que cualquier programa existente
                                        // Eliminamos el siguiente, que queda cubierto por el actual
                                        try {
                                            // The later program lies wholly inside the earlier one
                                            // and is removed; previous() returns the earlier entry
                                            // again so it is compared with its new follower.
                                            iteratorForOverlap.next() // Mover al siguiente
                                            iteratorForOverlap.remove()  // Eliminar el siguiente

                                            // Retroceder al punto correcto si no estamos al final
                                            if (iteratorForOverlap.hasPrevious()) {
                                                iteratorForOverlap.previous()
                                            }
                                        } catch (e: IllegalStateException) {
                                            while (iteratorForOverlap.hasPrevious()) {
                                                iteratorForOverlap.previous() // Asegurar estado válido
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    //Merge entries with the same title and no gaps of more than 10 minutes.
                    val entriesForMergePass =
                        currentLoopProcessedEntries
                    val iteratorForMerge = entriesForMergePass.listIterator()
                    // Adjacent non-gap entries with the same title, ignoring case, are joined when
                    // the hole between them is at most 10 minutes; an overlap counts as a negative
                    // hole and joins too. Example: News 10:00–10:30 and News 10:35–11:00 become
                    // one entry 10:00–11:00.
                    while (iteratorForMerge.hasNext()) {
                        // Ignorar programas que sean gap
                        val prevEntry = iteratorForMerge.next()
                        if (prevEntry.isGap || !iteratorForMerge.hasNext()) continue
                        val nextEntry = entriesForMergePass[iteratorForMerge.nextIndex()]

                        // No fusionar si el siguiente es un gap
                        if (nextEntry.isGap) continue

                        val titlesMatch =
                            prevEntry.displayTitle.equals(nextEntry.displayTitle, ignoreCase = true)
                        val effectiveGapAllowed = MAX_GAP_DURATION
                        val timeBetweenPrograms =
                            nextEntry.startsAtMillis - prevEntry.endsAtMillis
                        val withinAllowedGap = timeBetweenPrograms <= effectiveGapAllowed

                        if (titlesMatch && withinAllowedGap) {
                            iteratorForMerge.set(
                                prevEntry.copy(
                                    endsAtMillis = maxOf(prevEntry.endsAtMillis, nextEntry.endsAtMillis)
                                )
                            )
                            // Steps over and removes the absorbed entry, then steps back so the
                            // merged entry is compared with the next one and a run of three or
                            // more collapses into one.
                            iteratorForMerge.next()
                            iteratorForMerge.remove()
                            if (iteratorForMerge.hasPrevious()) iteratorForMerge.previous()
                        }
                    }

                    // Extend each program up to the start of the following one
                    val finalEntriesListForConsecutiveAdjustment =
                        currentLoopProcessedEntries
                    val consecutiveIterator =
                        finalEntriesListForConsecutiveAdjustment
                            .listIterator()

                    // Each non-gap entry is stretched to the start of a later-starting follower,
                    // e.g. 10:00–10:50 before an entry at 11:00 becomes 10:00–11:00; gap entries
                    // are never stretched.
                    while (consecutiveIterator.hasNext()) {
                        // Solo actualizar si _no_ es un gap y si hay un siguiente elemento.
                        val currentEntry = consecutiveIterator.next()
                        if (currentEntry.isGap) continue
                        if (consecutiveIterator.hasNext()) {
                            val nextEntry =
                                finalEntriesListForConsecutiveAdjustment[
                                    consecutiveIterator.nextIndex()
                                ]

                            val gap =
                                nextEntry.startsAtMillis - currentEntry.endsAtMillis
                            val needsAdjustmentResult = gap > 0

                            if (needsAdjustmentResult) {
                                consecutiveIterator.set(
                                    currentEntry.copy(
                                        endsAtMillis = nextEntry.startsAtMillis,
                                    )
                                )
                            }
                        }
                    }

                    // 6. Corregir problema de duración mínima con ajuste de startsAt cuando hay gap
                    val finalEntriesListForTimeCorrection =
                        currentLoopProcessedEntries
                    val timeCorrectionIterator =
                        finalEntriesListForTimeCorrection
                            .listIterator()

                    // Final pass: removes entries without positive length and resolves non-gap
                    // entries under one minute by merging into the previous entry, else into the
                    // next, else stretching or dropping them.
                    eachCurrenStart@ while (timeCorrectionIterator.hasNext()) {
                        val currentEntry = timeCorrectionIterator.next()
                        if (!finalEntriesListForTimeCorrection.contains(
                                currentEntry
                            )
                        ) continue

                        val duration = currentEntry.endsAtMillis - currentEntry.startsAtMillis
                        // Entries with no positive length are removed outright, gaps included.
                        if (duration <= 0) {
                            timeCorrectionIterator.remove()
                            continue
                        }

                        // Si el programa ya es un gap, no necesitamos ajustar su duración
                        if (duration < ENTRY_MIN_DURATION && !currentEntry.isGap) {
                            // Example: a non-gap entry lasting 30 seconds falls under the
                            // one-minute minimum and is absorbed into a neighbour, stretched to
                            // one minute, or removed.
                            var mergedAdjustmentPrev = false
                            // Prefer fusionar previous (ya lógico)
                            if (timeCorrectionIterator.hasPrevious()) {
                                // previous() returns the short entry again, so previousIndex() now
                                // points at the entry before it.
                                timeCorrectionIterator.previous()
                                val potentialPrevIndex =
                                    timeCorrectionIterator.previousIndex()
                                val prevEntryToMerge =
                                    finalEntriesListForTimeCorrection.getOrNull(
                                        potentialPrevIndex
                                    )

                                // Solo fusionar con el previo si no es un gap
                                if (prevEntryToMerge != null && !prevEntryToMerge.isGap) {
                                    val updatedPrevEnd =
                                        maxOf(
                                            prevEntryToMerge.endsAtMillis,
                                            currentEntry.endsAtMillis,
                                        )
                                    // Moves onto the previous entry to extend it, then forward
                                    // twice to land on the short entry and remove it; the final
                                    // previous() puts the cursor before the extended entry so the
                                    // loop visits it again.
                                    timeCorrectionIterator.previous()
                                    timeCorrectionIterator.set(
                                        prevEntryToMerge.copy(
                                            endsAtMillis = updatedPrevEnd
                                        )
                                    )
                                    timeCorrectionIterator.next()
                                    timeCorrectionIterator.next()
                                    timeCorrectionIterator.remove()
                                    if (timeCorrectionIterator.hasPrevious()) timeCorrectionIterator.previous()
                                    mergedAdjustmentPrev = true
                                } else {
                                    // The previous entry is a gap: next() returns the short entry
                                    // again so a remove() below still targets it.
                                    if (timeCorrectionIterator.hasNext()) timeCorrectionIterator.next()
                                }
                            }

                            var mergedAdjustmentNext = false
                            if (!mergedAdjustmentPrev && timeCorrectionIterator.hasNext()) {
                                val potentialNextIndex =
                                    timeCorrectionIterator.nextIndex()
                                val nextEntryToMerge =
                                    finalEntriesListForTimeCorrection.getOrNull(
                                        potentialNextIndex
                                    )

                                // Solo fusionar con el siguiente si no es un gap
                                if (nextEntryToMerge != null && !nextEntryToMerge.isGap) {
                                    // The short entry is removed and the following one is moved to
                                    // start at its start, e.g. 10:00:00–10:00:30 then
                                    // 10:00:30–10:45 gives 10:00:00–10:45; stepping back lets the
                                    // loop recheck that entry.
                                    timeCorrectionIterator.remove()
                                    timeCorrectionIterator.next()
                                    timeCorrectionIterator.set(
                                        nextEntryToMerge.copy(
                                            startsAtMillis = currentEntry.startsAtMillis
                                        )
                                    )
                                    if (timeCorrectionIterator.hasPrevious()) timeCorrectionIterator.previous()
                                    mergedAdjustmentNext = true
                                    continue@eachCurrenStart
                                }
                            }

                            if (!mergedAdjustmentPrev && !mergedAdjustmentNext) {
                                // Extend to the minimum visible duration when followed by a gap or at the end,
                                // otherwise drop the entry
                                val nextIsGapOrEnd = if (timeCorrectionIterator.hasNext()) {
                                    finalEntriesListForTimeCorrection.getOrNull(
                                        timeCorrectionIterator.nextIndex()
                                    )?.isGap == true
                                } else {
                                    true
                                }

                                if (nextIsGapOrEnd) {
                                    // Capped at the row's padded end; e.g. a start at 23:59:30
                                    // with an end of 00:00 yields 00:00, and if the cap is not
                                    // after the start the entry is removed.
                                    val minVisibleEnd = min(currentEntry.startsAtMillis + MIN_VISIBLE_DURATION, finalDayEndMillisLogic)
                                    if (minVisibleEnd > currentEntry.startsAtMillis) {
                                        timeCorrectionIterator.set(currentEntry.copy(endsAtMillis = minVisibleEnd))
                                    } else {
                                        timeCorrectionIterator.remove()
                                    }
                                } else {
                                    timeCorrectionIterator.remove()
                                }
                            }
                        }
                    }

                } else {
                    // Channels with no entries get gaps over the full calendar day, not just up to
                    // the padded end used for the other rows.
                    createDefaultUnavailablePrograms(
                        currentLoopProcessedEntries,
                        channel,
                        selectedDayStartZonedMillis,
                        dayEndsNextDayTimeZonedMillis
                    )
                }
                // The rebuilt row replaces the stored one in a single assignment.
                channelEntriesMap[channelId] = currentLoopProcessedEntries
            }
        }

        // Set overall start and end times for the day based on the final processed entries
        var overallDayFirstProgramStart = Long.MAX_VALUE
        var overallDayLastProgramEnd = Long.MIN_VALUE
        for (processedChannel in channels) {
            val entries = channelEntriesMap[processedChannel.id]
            if (entries != null && entries.isNotEmpty()) {
                overallDayFirstProgramStart = min(
                    overallDayFirstProgramStart,
                    entries.first().startsAtMillis
                )
                overallDayLastProgramEnd = max(
                    overallDayLastProgramEnd,
                    entries.last().endsAtMillis
                )
            }
        }

        // The scrollable range becomes the calendar day, wherever the rows end.
        startUtcMillis = selectedDayStartZonedMillis // Day always starts at 00:00 of selected date
        endUtcMillis = dayEndsNextDayTimeZonedMillis

        if (endUtcMillis <= startUtcMillis) {
            endUtcMillis = startUtcMillis + 1
        }

        // Keep the current viewport length, starting at the beginning of the day
        var viewportDuration = toUtcMillis - fromUtcMillis
        // Keeps the old window length, or two hours on the first load; e.g. a 3-hour window shows
        // 00:00–03:00 of the new day, or less if the day is shorter.
        if (viewportDuration <= 0L) viewportDuration = TimeUnit.HOURS.toMillis(2) // fallback

        // Clamp 'toUtcMillis' to day end.
        val initTo = min(startUtcMillis + viewportDuration, endUtcMillis)

        // setTimeRange notifies listeners only if the window actually changed.
        setTimeRange(startUtcMillis, initTo)
    }

    fun setData(
        newChannels: List<ProgramGuideChannel>,
        newChannelEntries: Map<String, List<ProgramGuideSchedule<T>>>,
        selectedDate: LocalDate,
        timeZone: ZoneId,
    ) {
        // Both locks stay held while rows are rebuilt and while onSchedulesUpdated runs, so
        // listeners are called with them held.
        synchronized(channelsLock) {
            synchronized(entriesLock) {
                channels.clear()
                channelEntriesMap.clear()

                channels.addAll(newChannels)
                channelEntriesMap.putAll(newChannelEntries)

                updateChannelsTimeRange(
                    selectedDate,
                    timeZone
                )
                notifySchedulesUpdated()
            }
        }
    }

    /**
     * Clamped to 0..23, e.g. 25 becomes 23; read only by updateChannelsTimeRange, so it takes
     * effect on the next setData.
     */
    fun setDayEndsNextDayHour(hour: Int) {
        dayEndsNextDayAtHourConfig = hour.coerceIn(0, 23)
    }

    private fun getVisibleChannelIds(): List<String> {
        // The first ten channels in list order.
        return channels.take(10).map { it.id }
    }

    val channelCount: Int
        get() = channels.size

    fun getChannel(channelIndex: Int): ProgramGuideChannel? {
        synchronized(channelsLock) {
            // Any index outside the list yields null, so callers can pass raw adapter positions.
            if (channelIndex < 0 || channelIndex >= channels.size) {
                return null
            }
            return channels[channelIndex]
        }
    }

    /** How many entries (programs and gaps) the row of [channelId] holds. */
    fun getProgramCount(channelId: String): Int = channelEntriesMap[channelId]?.size ?: 0

    /**
     * The entry at [position] of the row of [channelId]; past the row's end (the row changed since
     * the count was read) a not clickable gap over the next hour stands in for it.
     */
    fun getProgramOrPlaceholder(position: Int, channelId: String): ProgramGuideSchedule<T> {
        channelEntriesMap[channelId]?.getOrNull(position)?.let { return it }
        val now = System.currentTimeMillis()
        return ProgramGuideSchedule.createGap(now, now + 60 * 60 * 1000L)
    }

    /**
     * An unknown group yields an empty list.
     */
    fun getChannelsForGroup(group: String): List<ProgramGuideChannel> {
        return channelsByGroup[group] ?: emptyList()
    }

    /**
     * Returns the start time of the current programs in the day.
     */
    internal val startTime: Long
        get() = startUtcMillis

    /**
     * Returns the end time of the current programs in the day.
     */
    internal val endTime: Long
        get() = endUtcMillis

    fun updateSchedules(updatedSchedules: Map<String, List<ProgramGuideSchedule<T>>>) {
        // Runs the periodic check first, which may clear pooled views and caches before the new
        // data is stored.
        memoryManager.checkMemoryUsage()

        // Replaces the list of each given channel and keeps channels absent from the map.
        this.schedules.putAll(updatedSchedules)

        // Still under pressure: channels outside the first ten get their long descriptions
        // stripped by convertToLightweight.
        if (memoryManager.isUnderMemoryPressure()) {
            optimizeMemoryUsage()
        }

        notifySchedulesChanged()
    }

    /**
     * Finds the first entry with the program's id, searching rows in map order, and replaces it in
     * a copy of its row.
     */
    fun updateProgram(program: ProgramGuideSchedule<T>): ProgramGuideSchedule<T>? {
        var updatedProgram: ProgramGuideSchedule<T>? = null
        for (channelId in channelEntriesMap.keys) {
            val programs = channelEntriesMap[channelId]
            var modifications: MutableList<ProgramGuideSchedule<T>>? = null

            if (programs != null && updatedProgram == null) {
                for (existingProgram in programs) {
                    // Only the first program with the same id is updated
                    if (existingProgram.id == program.id && updatedProgram == null) {
                        // Lazy initialization of modifications list
                        if (modifications == null) {
                            modifications = programs.toMutableList()
                        }

                        val index = programs.indexOf(existingProgram)
                        // Keeps the entry's times and id and takes clickability, title and payload
                        // from the argument.
                        val updated =
                            existingProgram.copy(
                                isClickable = program.isClickable,
                                displayTitle = program.displayTitle,
                                program = program.program
                            )
                        modifications[index] = updated
                        updatedProgram = updated
                    }
                }
            }
            if (modifications != null) {
                // Writes back a fresh list; the old list object is left unchanged.
                channelEntriesMap[channelId] = modifications
            }
        }
        // Null when no row holds an entry with that id.
        return updatedProgram
    }

    internal val shiftedTime: Long
        get() {
            // Example: a range start of 00:00 and a window start of 02:00 give 2 hours.
            return fromUtcMillis - startUtcMillis
        }

    /**
     * Sets the initial time range: centered on the current time when it lies within the range,
     * otherwise starting at the range start.
     */
    internal fun updateInitialTimeRange(startUtcMillis: Long, endUtcMillis: Long) {
        this.startUtcMillis = startUtcMillis
        // The range end only grows here.
        if (endUtcMillis > this.endUtcMillis) {
            this.endUtcMillis = endUtcMillis
        }
        val now = System.currentTimeMillis()
        // Example: now at 14:10 inside the range gives a window of 13:40–14:40.
        if (now in startUtcMillis..endUtcMillis) {
            setTimeRange(now - HALF_HOUR_IN_MILLIS, now + HALF_HOUR_IN_MILLIS)
        } else {
            // Outside the range: the old window length, or two hours, capped at the range length;
            // e.g. a 1-hour range with a 3-hour window gives start..start+1h, and a zero-length
            // range gives start..end.
            val viewportDuration = (toUtcMillis - fromUtcMillis).takeIf { it > 0L }
                ?: DEFAULT_VIEWPORT_WHEN_OUTSIDE_RANGE
            val availableDuration = (endUtcMillis - startUtcMillis).coerceAtLeast(0L)
            val duration = viewportDuration.coerceAtMost(availableDuration).takeIf { it > 0L }
                ?: availableDuration
            setTimeRange(startUtcMillis, if (duration > 0L) startUtcMillis + duration else endUtcMillis)
        }
    }

    /**
     * Jumps to the specified timestamp.
     */
    internal fun jumpTo(
        timeMillis: Long
    ): Boolean {
        // Returns true whenever a move was requested, even if shiftTime clamps it to nothing.
        val moveBy = (timeMillis - fromUtcMillis)
        shiftTime(moveBy)
        return moveBy != 0L
    }

    /**
     * Move the current time by the specified amount of time.
     */
    internal fun shiftTime(timeMillisToScroll: Long) {
        // These locals shadow the properties: endUtcMillis here is the new window end, not the
        // range end.
        var fromUtcMillis = this.fromUtcMillis + timeMillisToScroll
        var endUtcMillis = this.toUtcMillis + timeMillisToScroll
        var timeMillisToScroll = timeMillisToScroll
        // Past the range end the move is cut so the window ends on it; e.g. range end 24:00,
        // window 21:00–23:00 and a shift of +2h give overflow 1h and a window 22:00–24:00. If the
        // window already ends past the range and a forward move was asked, the move becomes 0.
        if (endUtcMillis > this.endUtcMillis) {
            val overflowMillis = this.endUtcMillis - this.toUtcMillis
            timeMillisToScroll = if (overflowMillis < 0 && 0 < timeMillisToScroll) {
                0L
            } else {
                overflowMillis
            }
            fromUtcMillis = this.fromUtcMillis + timeMillisToScroll
            endUtcMillis = this.toUtcMillis + timeMillisToScroll
        } else if (fromUtcMillis < startUtcMillis) {
            // Before the range start the move is cut so the window starts on it; e.g. start 00:00,
            // window 00:30–02:30 and a shift of -1h give -30 min and a window 00:00–02:00. If the
            // window already starts before the range and a backward move was asked, the move
            // becomes 0.
            val underflowMillis = startUtcMillis - this.fromUtcMillis
            timeMillisToScroll = if (0 < underflowMillis && timeMillisToScroll < 0) {
                0L
            } else {
                underflowMillis
            }
            fromUtcMillis = this.fromUtcMillis + timeMillisToScroll
            endUtcMillis = this.toUtcMillis + timeMillisToScroll
        }
        // setTimeRange itself skips the notification when the window ends up where it was.
        if (0L != timeMillisToScroll || this.fromUtcMillis != fromUtcMillis || this.toUtcMillis != endUtcMillis) {
            setTimeRange(fromUtcMillis, endUtcMillis)
        }
    }

    private fun setTimeRange(
        fromUtcMillis: Long,
        toUtcMillis: Long
    ) {
        // Listeners hear only real changes.
        if (this.fromUtcMillis != fromUtcMillis || this.toUtcMillis != toUtcMillis) {
            this.fromUtcMillis = fromUtcMillis
            this.toUtcMillis = toUtcMillis
            notifyTimeRangeUpdated()
        }
    }

    fun getCurrentProgram(specificChannelId: String? = null): ProgramGuideSchedule<T>? {
        val now = System.currentTimeMillis()
        // If a channelId is provided, search only that channel
        if (specificChannelId != null) {
            // Unknown channel id yields null.
            val programs = channelEntriesMap[specificChannelId] ?: return null
            if (programs != null) {
                // First check for exact timing match - best precision
                for (program in programs) {
                    if (program.startsAtMillis <= now && now < program.endsAtMillis) {
                        return program
                    }
                }

                // If no exact match, find the most recent program
                // that started before now
                val iterator = programs.listIterator(programs.size)
                // Falls back to the last entry that started at or before now, e.g. when now falls
                // in a hole between entries or after the row ends; null if every entry lies in the
                // future.
                while (iterator.hasPrevious()) {
                    val program = iterator.previous()
                    if (program.startsAtMillis <= now) {
                        return program
                    }
                }

                // No program found for specified channel
                return null
            }
        }

        // Otherwise search across all channels
        for (channelId in channels.map { it.id }) {
            val programs = channelEntriesMap[channelId]
            if (programs != null) {
                for (program in programs) {
                    if (program.startsAtMillis <= now && now < program.endsAtMillis) {
                        return program
                    }
                }
            }
        }
        return null
    }

    /**
     * Resolves the row index to a channel and delegates; -1 when the index is out of range.
     */
    internal fun findProgramIndexAtTime(
        channelIndex: Int,
        time: Long,
    ): Int {
        val channel = getChannel(channelIndex) ?: return -1
        return getProgramIndexAtTime(channel.id, time)
    }

    /**
     * Linear scan for the entry whose half-open span contains time; -1 when the row is missing or
     * no entry contains it.
     */
    internal fun getProgramIndexAtTime(
        channelId: String,
        time: Long,
    ): Int {
        val programs = channelEntriesMap[channelId]
        var pos = 0
        if (programs != null) {
            for (program in programs) {
                if (program.startsAtMillis <= time && time < program.endsAtMillis) {
                    return pos
                }
                pos++
            }
        }
        return -1
    }

    /**
     * Null for a bad channel index, a negative or too large program index, or a missing row.
     */
    internal fun getSchedule(
        channelIndex: Int,
        programIndex: Int
    ): ProgramGuideSchedule<T>? {
        val channel = getChannel(channelIndex) ?: return null
        if (programIndex < 0) {
            return null
        }
        val programs = channelEntriesMap[channel.id] ?: return null
        if (programIndex >= programs.size) {
            return null
        }
        return programs[programIndex]
    }

    internal fun getScheduleForChannelIdAndIndex(
        channelId: String,
        index: Int,
    ): ProgramGuideSchedule<T> {
        // Under entriesLock; a missing row or bad index yields a gap spanning the current window
        // with no logo or video.
        synchronized(entriesLock) {
            val programs =
                channelEntriesMap[channelId]
                    ?: return ProgramGuideSchedule.createGap(
                        fromUtcMillis,
                        toUtcMillis,
                        null,
                        null
                    )

            if (index < 0 || index >= programs.size) {
                return ProgramGuideSchedule.createGap(
                    fromUtcMillis,
                    toUtcMillis,
                    null,
                    null
                )
            }

            return programs[index]
        }
    }

    /**
     * Same count as getProgramCount but read under entriesLock.
     */
    internal fun getSchedulesCount(channelId: String): Int {
        synchronized(entriesLock) {
            return channelEntriesMap[channelId]?.size ?: 0
        }
    }

    /**
     * Matches the schedule id, as text, against each channel's id or tvgId; with no match it
     * returns 0, the first row.
     */
    fun getChannelPosition(schedule: ProgramGuideSchedule<T>): Int {
        val uiId = channels.indexOfFirst {
            it.id == schedule.id.toString() || it.tvgId == schedule.id.toString()
        }
        return if (uiId >= 0) uiId else 0
    }

    /**
     * Null rather than -1 when the id is absent.
     */
    fun getChannelIndex(channelId: String): Int? {
        val index = channels.indexOfFirst { it.id == channelId }
        return if (index >= 0) index else null
    }

    private val memoryManager = ProgramGuideMemoryManager()
    /**
     * Android LruCache counts entries by default, so it holds up to 500 items; clearCaches and
     * onDestroy empty it.
     */
    private val lightEntitiesCache =
        LruCache<Any, Any>(500) // Cache for lightweight entities
    // computo: optimizar memoria
    private fun optimizeMemoryUsage() {
        // The channels counted as visible are the first ten in list order.
        val visibleChannels = getVisibleChannelsFromGrid()

        // Convertir solo los schedules que no están visibles
        schedules.keys
            .filter { id -> id !in visibleChannels }
            .forEach { channelId -> convertToLightweight(channelId) }
    }

    private fun getVisibleChannelsFromGrid(): List<String> {
        val visibleChannels = mutableListOf<String>()
        try {
            // Index of the last of at most ten channels; with no channels the range 0..-1 is
            // empty.
            val lastVisible = minOf(channelCount - 1, 9)
            for (i in 0..lastVisible) {
                getChannel(i)?.id?.let { visibleChannels.add(it) }
            }
        } catch (e: Exception) {
            // Fallback en caso de error
            val maxVisibleIndex = minOf(channelCount, 5)
            // The fallback takes up to five channels.
            for (i in 0 until maxVisibleIndex) {
                getChannel(i)?.id?.let { visibleChannels.add(it) }
            }
        }
        return visibleChannels
    }

    private fun convertToLightweight(channelId: String) {
        val schedulesList = schedules[channelId] ?: return
        val lightweightSchedules = schedulesList.map { schedule ->
            // Solo se aligeran los programas con descripciones de más de 1000 caracteres
            if ((schedule.program as? SimpleProgram)?.description?.length?.let { it > 1000 } == true) {
                // Example: a 1500-character description becomes an empty one while id and metadata
                // carry over, and the schedule's own description is set to null.
                val lightProgram =
                    SimpleProgram(
                        (schedule.program as? SimpleProgram)?.id ?: "",
                        "",
                        (schedule.program as? SimpleProgram)?.metadata ?: ""
                    )

                // Establecer explícitamente description: null con la copia
                // para eliminar cualquier posible bloque de descripción problematica
                schedule.copy(program = lightProgram as T, description = null)
            } else {
                schedule
            }
        }

        // Replaces the channel's list in schedules only; channelEntriesMap is not touched.
        this.schedules[channelId] = lightweightSchedules
    }

    /**
     * Payload type convertToLightweight recognizes and rebuilds with an empty description.
     */
    data class SimpleProgram(val id: String, val description: String, val metadata: String)

    /**
     * All three callbacks run synchronously on the thread that made the change, in listener order.
     */
    interface Listener {
        /**
         * Called after a data update has been completed.
         */
        fun onSchedulesChanged()

        /**
         * Called when the start or end time has changed.
         */
        fun onTimeRangeUpdated()

        /**
         * Called when the schedule list has been updated.
         */
        fun onSchedulesUpdated()
    }

    /**
     * Clears pools, caches, schedules and groups; channels, rows and the time range stay as they
     * are.
     */
    fun onDestroy() {
        memoryManager.clearRecycledViews()
        memoryManager.clearCaches()
        // Clear data
        schedules.clear()
        channelsByGroup.clear()
        lightEntitiesCache.evictAll()
    }

    // --- focus state the guide's focus tasks set (leaf-epg) ---------------------------------------
    /** The time the focused programme row should show; the row looks up the programme airing then. */
    var focusTime: Long = 0L
        private set
    /**
     * Stored as given, with no check against the range.
     */
    fun setFocusTime(time: Long) { focusTime = time }

    /** The channel row that is selected in the guide. */
    var selectedPosition: Int = -1
        private set
    fun selectPosition(position: Int) {
        // Clamped to a valid row, e.g. 9 with five channels becomes 4; -1 when there are no
        // channels.
        selectedPosition = if (channels.isEmpty()) -1 else position.coerceIn(0, channels.size - 1)
    }
}
