/*
 * Shows a dialog for picking a whole-hour UTC offset from -12 to +14 hours, with a "system
 * default" row on top. The public entry points resolve the system offset and its label, then hand
 * off to showInternal. showInternal builds OffsetEntry values, turns them into header and option
 * rows, and gives those rows to OffsetAdapter inside a RecyclerView. After the dialog appears, it
 * scrolls to and focuses the selected row. Clicks go to the adapter's callback, which is built
 * from the system offset, the caller's onSelected and the dialog.
 */
package com.albevo.wave_iptv.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.albevo.wave_iptv.R

import java.time.Instant
import java.time.ZoneId

import kotlin.math.roundToInt

/**
 * Stateless holder: every call builds a new dialog, adapter and item list, so nothing is shared
 * between calls.
 */
object TimeZonePickerDialog {

    /**
     * One row's raw data: offsetMinutes is a whole-hour multiple of 60, and label is the text
     * shown. The description is filled in but not copied into the rows that buildItemsForDisplay
     * produces.
     */
    data class OffsetEntry(
        val offsetMinutes: Int,
        val label: String,
        val description: String
    )

    /**
     * Rows for the adapter: Header is a section title, and Option is a selectable offset. Both are
     * data classes, so the DiffUtil content check can use plain equality.
     */
    sealed class OffsetListItem {
        data class Header(val title: String) : OffsetListItem()
        data class Option(
            val offsetMinutes: Int,
            val title: String,
            val subtitle: String?,
            val isSelected: Boolean,
            val isSystem: Boolean
        ) : OffsetListItem()
    }

    /**
     * Show timezone picker dialog with automatic system offset detection.
     * 
     * Uses the system's default timezone. To pass custom values, use showWithCustomSystem().
     * 
     * @param context Android context
     * @param selectedOffsetMinutes Currently selected timezone offset in minutes
     * @param isSystemSelection True if "System default" is currently selected
     * @param onSelected Callback when user selects a timezone
     */
    @JvmStatic
    fun show(
        context: Context,
        selectedOffsetMinutes: Int,
        isSystemSelection: Boolean,
        onSelected: (offsetMinutes: Int, isSystem: Boolean) -> Unit
    ) {
        // Use system's default timezone automatically
        val systemOffset = systemOffsetMinutes()
        // The label is formatted from the unrounded system offset, while the system row's
        // offsetMinutes is the rounded one, so the two can differ for half-hour zones.
        val systemLabel = context.getString(
            R.string.prefs_timezone_system_default_label,
            UserTimeZoneManager.formatOffsetLabel(context, systemOffset)
        )
        
        showInternal(
            context = context,
            selectedOffsetMinutes = selectedOffsetMinutes,
            isSystemSelection = isSystemSelection,
            systemOffset = systemOffset,
            systemLabel = systemLabel,
            onSelected = onSelected
        )
    }

    /**
     * Show timezone picker dialog with custom system offset specification.
     * 
     * @param context Android context
     * @param selectedOffsetMinutes Currently selected timezone offset in minutes
     * @param isSystemSelection True if "System default" is currently selected
     * @param systemOffset Custom system offset in minutes (e.g., -300 for EST, 0 for UTC)
     * @param systemLabel Custom label for system default (e.g., "EST (GMT-5)")
     * @param onSelected Callback when user selects a timezone
     */
    @JvmStatic
    fun showWithCustomSystem(
        context: Context,
        selectedOffsetMinutes: Int,
        isSystemSelection: Boolean,
        systemOffset: Int,
        systemLabel: String,
        onSelected: (offsetMinutes: Int, isSystem: Boolean) -> Unit
    ) {
        showInternal(
            context = context,
            selectedOffsetMinutes = selectedOffsetMinutes,
            isSystemSelection = isSystemSelection,
            systemOffset = systemOffset,
            systemLabel = systemLabel,
            onSelected = onSelected
        )
    }

    private fun showInternal(
        context: Context,
        selectedOffsetMinutes: Int,
        isSystemSelection: Boolean,
        systemOffset: Int,
        systemLabel: String,
        onSelected: (offsetMinutes: Int, isSystem: Boolean) -> Unit
    ) {
        // Null root with attachToRoot false: the view is attached by setView below, not by the
        // inflater.
        val dialogView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_timezone_picker, null, false)

        // Create Dialog directly with theme
        val dialog = AlertDialog.Builder(context, R.style.AlertDialogTheme)
            .setView(dialogView)
            .create()
        
        // The adapter gets the click callback here, before any items exist; rows are supplied
        // later by update.
        val adapter = OffsetAdapter(TimeZonePickerDialogShowInternalAdapterClosure(systemOffset, onSelected, dialog))

        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rvTimezoneOptions)
        
        // Setup RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Enable focus on RecyclerView and items
        recyclerView.isFocusable = true
        recyclerView.isFocusableInTouchMode = true

        // Build items list and update adapter
        val items = buildItemsForDisplay(
            context,
            loadOffsetEntries(context, systemOffset, systemLabel),
            if (isSystemSelection) roundToHourOffset(systemOffset)
            else roundToHourOffset(selectedOffsetMinutes),
            isSystemSelection
        )
        // Starting from an empty adapter, this diff results in inserts only.
        adapter.update(items)

        // Set dialog listener to focus and scroll to selected item
        dialog.setOnShowListener {
            // Falls back to the first option when nothing is marked selected. Example: with a
            // manual selection of +60 and a system offset that rounds to +60, the +60 entry is
            // only the system row. That row is unselected because isSystemSelection is false, so
            // selectedPosition is -1 and focus goes to row 0.
            val targetPosition = adapter.selectedPosition().takeIf { it >= 0 }
                ?: adapter.firstOptionPosition()
            if (targetPosition >= 0) {
                // Posted so the scroll and lookup run after the RecyclerView has been laid out
                // inside the shown dialog.
                recyclerView.post {
                    recyclerView.scrollToPosition(targetPosition)
                    val layoutManager = recyclerView.layoutManager
                    // findViewByPosition returns null if the row is not yet laid out after the
                    // scroll; focus is then simply not requested.
                    layoutManager?.findViewByPosition(targetPosition)?.let { view ->
                        view.requestFocus()
                    }
                }
            }
        }
        
        dialog.show()
    }

    private fun buildItemsForDisplay(
        context: Context,
        entries: List<OffsetEntry>,
        selectedAbsoluteOffset: Int,
        selectedIsSystem: Boolean
    ): List<OffsetListItem> {
        val result = mutableListOf<OffsetListItem>()
        
        // The first entry is always the system row, because loadOffsetEntries puts it first. The
        // header goes directly after it, so the system row is at position 0 and the header at
        // position 1.
        entries.forEachIndexed { index, entry ->
            if (index == 0) {
                // System default entry
                result.add(
                    OffsetListItem.Option(
                        offsetMinutes = entry.offsetMinutes,
                        title = entry.label,
                        subtitle = null,
                        isSelected = selectedIsSystem,
                        isSystem = true
                    )
                )
                if (entries.size > 1) {
                    // loadOffsetEntries always returns 27 entries, so this header is always added,
                    // giving 28 rows.
                    result.add(OffsetListItem.Header(context.getString(R.string.prefs_timezone_all_zones)))
                }
            } else {
                // Regular timezone entries
                val isSelected = !selectedIsSystem && entry.offsetMinutes == selectedAbsoluteOffset
                // At most one non-system row can match, because the offsets after the first are
                // distinct. While the system row is selected, none of these rows are marked.
                result.add(
                    OffsetListItem.Option(
                        offsetMinutes = entry.offsetMinutes,
                        title = entry.label,
                        subtitle = null,
                        isSelected = isSelected,
                        isSystem = false
                    )
                )
            }
        }
        
        return result
    }

    /**
     * Result: the rounded system offset first, then the other 26 whole hours in ascending order.
     * The count is always 27, because roundToHourOffset only returns values in -720..840 that are
     * multiples of 60, so it always removes exactly one whole hour.
     */
    private fun loadOffsetEntries(
        context: Context,
        systemOffset: Int,
        systemLabel: String
    ): List<OffsetEntry> {
        // Round system offset to whole hour for cleaner display
        val roundedSystemOffset = roundToHourOffset(systemOffset)

        // Generate offsets only for whole hours: -720 to +840 minutes (-12 to +14 hours)
        // This gives us clean absolute numbers like -240, -180, 0, +180, +240, etc.
        val wholeHourOffsets = (-12..14).map { it * 60 }.toMutableList()

        // Always put system default first, then add other zones that aren't duplicates
        val orderedOffsets = mutableListOf<Int>()
        // Example: a system offset of 330 (+5:30) rounds to 360, so the list starts 360, -720,
        // -660, and later skips 360.
        orderedOffsets.add(roundedSystemOffset) // System first

        // Add other offsets that don't match system
        wholeHourOffsets.forEach { offset ->
            if (!orderedOffsets.contains(offset)) {
                orderedOffsets.add(offset)
            }
        }

        return orderedOffsets.mapIndexed { index, offset ->
            val label = if (index == 0) {
                // Only the first entry uses the caller's label; the others are formatted from
                // their own offset.
                systemLabel // Use the pre-generated system label
            } else {
                UserTimeZoneManager.formatOffsetLabel(context, offset)
            }

            OffsetEntry(
                offsetMinutes = offset,
                label = label,
                description = UserTimeZoneManager.formatOffsetDescription(context, offset)
            )
        }
    }

    /**
     * Clamps to -720..840, then rounds to the nearest hour with roundToInt, where halves go toward
     * positive infinity. Examples: -270 gives -4.5, which becomes -4, so -240; 330 gives 5.5,
     * which becomes 6, so 360; 900 is clamped to 840.
     */
    private fun roundToHourOffset(minutes: Int): Int {
        val clamped = minutes.coerceIn(-12 * 60, 14 * 60)
        val rounded = (clamped.toDouble() / 60.0).roundToInt()
        val hour = rounded.coerceIn(-12, 14)
        return hour * 60
    }

    /**
     * Uses the zone rules at the current instant, so the result follows whether daylight saving
     * time is in effect now. Seconds are truncated by integer division; for example, 19800 seconds
     * gives 330.
     */
    private fun systemOffsetMinutes(): Int {
        val now = Instant.now()
        val zone = ZoneId.systemDefault()
        return zone.rules.getOffset(now).totalSeconds / 60
    }

    /**
     * Holds the current row list and reports clicks as (offsetMinutes, isSystem) to the callback
     * given at construction.
     */
    class OffsetAdapter(
        private val onItemClicked: (offsetMinutes: Int, isSystem: Boolean) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = mutableListOf<OffsetListItem>()

        override fun getItemViewType(position: Int): Int {
            return when (items[position]) {
                is OffsetListItem.Header -> VIEW_TYPE_HEADER
                is OffsetListItem.Option -> VIEW_TYPE_OPTION
            }
        }

        /**
         * Any view type other than VIEW_TYPE_OPTION gets the header layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == VIEW_TYPE_OPTION) {
                val view = inflater.inflate(R.layout.item_timezone_option, parent, false)
                OptionViewHolder(view)
            } else {
                val view = inflater.inflate(R.layout.item_timezone_header, parent, false)
                HeaderViewHolder(view)
            }
        }

        /**
         * The casts depend on getItemViewType and onCreateViewHolder agreeing on which row kind
         * gets which holder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val item = items[position]) {
                is OffsetListItem.Header -> (holder as HeaderViewHolder).bind(item)
                is OffsetListItem.Option -> (holder as OptionViewHolder).bind(item, onItemClicked)
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Replaces the rows and tells the RecyclerView only what changed.
         */
        fun update(newItems: List<OffsetListItem>) {
            val diffCallback = object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = items.size
                override fun getNewListSize(): Int = newItems.size

                // Rows are the same when they share offset and system flag, or, for headers, the
                // same title. A row whose selection changes is therefore treated as changed in
                // place, not as removed and re-inserted.
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    val oldItem = items[oldItemPosition]
                    val newItem = newItems[newItemPosition]
                    return when {
                        oldItem is OffsetListItem.Option && newItem is OffsetListItem.Option ->
                            oldItem.offsetMinutes == newItem.offsetMinutes &&
                                oldItem.isSystem == newItem.isSystem
                        oldItem is OffsetListItem.Header && newItem is OffsetListItem.Header ->
                            oldItem.title == newItem.title
                        else -> false
                    }
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return items[oldItemPosition] == newItems[newItemPosition]
                }
            }

            // The diff must be calculated while items still holds the old list, because the
            // callback reads it. Clearing first would make the old list look empty.
            val diffResult = DiffUtil.calculateDiff(diffCallback)
            items.clear()
            items.addAll(newItems)
            diffResult.dispatchUpdatesTo(this)
        }

        /**
         * Returns the first Option with isSelected set, or NO_POSITION (-1) when none is selected.
         */
        fun selectedPosition(): Int {
            items.forEachIndexed { index, item ->
                if (item is OffsetListItem.Option && item.isSelected) {
                    return index
                }
            }
            return RecyclerView.NO_POSITION
        }

        /**
         * Returns the first Option's position, or NO_POSITION when the list has no Option rows.
         */
        fun firstOptionPosition(): Int {
            items.forEachIndexed { index, item ->
                if (item is OffsetListItem.Option) {
                    return index
                }
            }
            return RecyclerView.NO_POSITION
        }

        class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * The header layout's root view must itself be a TextView, or this cast throws when
             * the holder is created.
             */
            private val title: TextView = view as TextView

            fun bind(item: OffsetListItem.Header) {
                title.text = item.title
            }
        }

        class OptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val title: TextView = view.findViewById(R.id.tvLabel)
            private val subtitle: TextView = view.findViewById(R.id.tvSubtitle)
            private val badge: TextView = view.findViewById(R.id.tvBadge)
            private val selected: View = view.findViewById(R.id.ivSelected)

            /**
             * Runs again each time the holder is recycled, so every view property and listener is
             * set on both branches to clear state left from the previous row.
             */
            fun bind(
                item: OffsetListItem.Option,
                onClick: (Int, Boolean) -> Unit
            ) {
                title.text = item.title
                
                // Set subtitle
                if (!item.subtitle.isNullOrBlank()) {
                    subtitle.visibility = View.VISIBLE
                    subtitle.text = item.subtitle
                } else {
                    subtitle.visibility = View.GONE
                }

                // Show selected state
                if (item.isSelected) {
                    selected.visibility = View.VISIBLE
                    // The view's selected state is set as well as the check view and badge, so
                    // that state-based backgrounds show the current choice.
                    itemView.isSelected = true
                    badge.visibility = View.VISIBLE
                    badge.text = itemView.context.getString(R.string.prefs_timezone_current_badge)
                } else {
                    selected.visibility = View.GONE
                    itemView.isSelected = false
                    badge.visibility = View.GONE
                }

                // Set click listener
                itemView.setOnClickListener {
                    // The click captures this bind's item, so a recycled holder reports the row it
                    // currently shows.
                    onClick(item.offsetMinutes, item.isSystem)
                }

                // Set focus change listener for visual feedback
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        itemView.isSelected = true
                    } else if (!item.isSelected) {
                        itemView.isSelected = false
                    }
                }
            }
        }

        companion object {
            /**
             * These view type values only need to differ from each other; getItemViewType and
             * onCreateViewHolder both depend on them.
             */
            private const val VIEW_TYPE_OPTION = 1
            private const val VIEW_TYPE_HEADER = 2
        }
    }
}
