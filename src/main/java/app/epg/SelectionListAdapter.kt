/*
 * Binds one list of untyped items to rows whose layout, holder, binding and stable id all depend
 * on the mode fixed by the public constructor that was used. A full bind sets every view of a row.
 * In modes 0 and 3, a bind that carries that mode's SELECTION payload only repaints the selection
 * marker, and setSelectedPosition sends exactly that payload for the old and new rows.
 * updateSelection asks for full rebinds instead. selectedPosition is read by every bind: in modes
 * 0 to 3 it is a row index, while modes 4 and 5 compare it with an option id or value.
 */
package app.epg

import android.graphics.drawable.GradientDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat as ContextResources
import app.dialog.CompoundCheckListener
import app.theme.ThemeColors
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.StaticMenuPreferencesFragment

/**
 * Shared adapter for several settings lists. [mode] selects the row type:
 * 0 channel visibility, 1 tab groups, 2 selector dialog, 3 static menu sections,
 * 4 subtitle colors, 5 subtitle text options.
 */
class SelectionListAdapter private constructor(
    @JvmField val mode: Int,
    @JvmField val items: ArrayList<Any>,
    @JvmField var selectedPosition: Int,
    @JvmField val listener: Any
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Selector dialog rows (mode 2): the click callback is stored as listener, and stable ids stay
     * off, so getItemId uses the base default.
     */
    constructor(
        items: ArrayList<Any>,
        selectedPosition: Int,
        onItemClick: (Int) -> Unit
    ) : this(2, items, selectedPosition, onItemClick)

    /**
     * Tab group rows (mode 1) start with row 0 selected; their stable ids come from each TimeRange
     * start.
     */
    constructor(
        items: ArrayList<Any>,
        listener: ChannelVisibilityManagementFragment
    ) : this(1, items, 0, listener) {
        setHasStableIds(true)
    }

    /**
     * Channel visibility rows (mode 0) start with nothing selected, marked by -1, which
     * setSelectedPosition treats as no row to refresh.
     */
    constructor(
        items: ArrayList<Any>,
        listener: ChannelVisibilityListFragment
    ) : this(0, items, -1, listener) {
        setHasStableIds(true)
    }

    /**
     * Static menu sections (mode 3) also start unselected at -1; their ids are hash codes of each
     * item key.
     */
    constructor(
        items: ArrayList<Any>,
        listener: StaticMenuPreferencesFragment
    ) : this(3, items, -1, listener) {
        setHasStableIds(true)
    }

    // The trailing byte only distinguishes this overload (subtitle text options) from the color one.
    constructor(
        items: ArrayList<Any>,
        selectedPosition: Int,
        listener: PlayerOverlayState,
        marker: Byte
    ) : this(5, items, selectedPosition, listener) {
        // The id comes from the IntPair option's first value. That same id is what gets compared with
        // selectedPosition.
        setHasStableIds(true)
    }

    /**
     * Subtitle color rows (mode 4): selectedPosition here holds the id of the chosen option, and
     * the same id serves as the stable id.
     */
    constructor(
        items: ArrayList<Any>,
        selectedPosition: Int,
        listener: PlayerOverlayState
    ) : this(4, items, selectedPosition, listener) {
        setHasStableIds(true)
    }

    /**
     * Sets every view a row owns, because a recycled holder still shows whatever the row it last
     * displayed left in it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                // The cast holds because onCreateViewHolder picks the holder class by the same
                // mode.
                holder as ChannelViewHolder4
                val item = items[position] as app.epg.ChannelEntry
                val isSelected = position == selectedPosition
                holder.nameView.text = item.displayName
                holder.statusView.visibility =
                    if (item.hidden) android.view.View.VISIBLE else android.view.View.GONE
                holder.statusView.text =
                    holder.itemView.context.getString(com.albevo.wave_iptv.R.string.channel_status_hidden)
                // The old listener is detached before isChecked is set; otherwise the listener
                // left from the holder's previous row would fire for a change made by binding
                // rather than by the user.
                holder.visibilitySwitch.setOnCheckedChangeListener(null)
                // The switch shows visibility, so it is on when the channel is not hidden.
                holder.visibilitySwitch.isChecked = !item.hidden
                holder.visibilitySwitch.setOnCheckedChangeListener(app.dialog.CompoundCheckListener(holder, 1))
                holder.itemView.setOnClickListener(com.google.android.material.datepicker.l_2(holder, 4))
                holder.itemView.setOnLongClickListener(app.epg.LongClickListener(holder, 0))
                holder.itemView.setOnKeyListener(app.epg.KeyHandler(holder, 3))
                holder.itemView.setOnFocusChangeListener(app.epg.FocusHandler(holder, 4))
                holder.selectionView.visibility =
                    if (isSelected) android.view.View.VISIBLE else android.view.View.GONE
                holder.itemView.isSelected = isSelected

                // Hidden channels get the secondary text color, visible ones the primary.
                val isHidden = item.hidden

                val primary = app.theme.ThemeColors.resolveColor(
                    com.albevo.wave_iptv.R.color.Settings_text_primary,
                    holder.itemView.context
                )
                val secondary = app.theme.ThemeColors.resolveColor(
                    com.albevo.wave_iptv.R.color.Settings_text_secondary,
                    holder.itemView.context
                )
                holder.nameView.setTextColor(
                    if (isHidden) secondary
                    else primary
                )
            }
            1 -> {
                holder as TabViewHolder
                // A position outside the list leaves the holder as it was.
                if (position >= 0 && position < items.size) {
                    val item = items[position] as app.epg.TimeRange
                    holder.tabText.text = item.label
                    val isSelected = position == selectedPosition
                    if (isSelected) {
                        // The selected tab gets the indicator drawable and the accent color; the
                        // else branch clears both, since a recycled view may still carry them.
                        holder.tabText.foreground =
                            ContextResources.getDrawable(holder.itemView.context,
                                com.albevo.wave_iptv.R.drawable.selected_indicator
                            )
                        holder.tabText.setTextColor(
                            app.theme.ThemeColors.resolveColor(
                                com.albevo.wave_iptv.R.color.Settings_accent_color,
                                holder.itemView.context
                            )
                        )
                    } else {
                        holder.tabText.foreground = null
                        holder.tabText.setTextColor(
                            app.theme.ThemeColors.resolveColor(
                                com.albevo.wave_iptv.R.color.Settings_text_secondary,
                                holder.itemView.context
                            )
                        )
                    }
                    holder.itemView.isSelected = isSelected
                    holder.itemView.setOnClickListener(app.epg.ClickDispatcher(this, holder, 5))
                    holder.itemView.setOnFocusChangeListener(
                        app.epg.FocusChangeListener3(
                            this,
                            holder,
                            1
                        )
                    )
                }
            }
            2 -> {
                holder as CompositeViewHolder2
                holder.labelView.text = items[position] as CharSequence
                holder.itemView.isFocusable = true
                holder.itemView.isFocusableInTouchMode = true
                if (position == selectedPosition) {
                    holder.radioIcon.setImageResource(R.drawable.ic_radio_button_checked_wave)
                } else {
                    holder.radioIcon.setImageResource(R.drawable.ic_radio_button_unchecked_wave)
                }
                // Each bind builds a new listener holding the position of this bind.
                holder.itemView.setOnClickListener(SourceRowClickListener(this, position, 3))
            }
            3 -> {
                holder as SectionViewHolder3
                val item = items[position] as StaticMenuItem
                val isSelected = position == selectedPosition
                var title: CharSequence = item.title
                val subtitle = item.subtitle
                // Append the subtitle in a slightly smaller size after the title.
                if (subtitle != null && subtitle.trim { it <= ' ' }.isNotEmpty()) {
                    // A subtitle made only of characters up to the space code counts as empty, so
                    // the title shows alone.
                    val builder = SpannableStringBuilder()
                    builder.append(title)
                    builder.append(" ")
                    // start points just past the space: for the title "News" (4 chars), the
                    // subtitle span begins at 5 and runs to the end, drawn at 85% size.
                    val start = builder.length
                    builder.append(item.subtitle)
                    builder.setSpan(RelativeSizeSpan(0.85f), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    title = builder
                }
                holder.nameView.text = title
                holder.statusView.visibility = if (item.hidden) View.VISIBLE else View.GONE
                holder.statusView.text = holder.itemView.context.getString(R.string.channel_status_hidden)
                holder.visibilitySwitch.setOnCheckedChangeListener(null)
                holder.visibilitySwitch.isChecked = !item.hidden
                // An item that cannot be toggled keeps its switch disabled and dimmed to 40%
                // alpha.
                val canToggle = item.toggleable
                holder.visibilitySwitch.isEnabled = canToggle
                holder.visibilitySwitch.alpha = if (canToggle) 1.0f else 0.4f
                holder.visibilitySwitch.setOnCheckedChangeListener(CompoundCheckListener(holder, 5))
                // The handle view may be absent from the layout, hence the null check; INVISIBLE
                // rather than GONE keeps its space in the row.
                val badge = holder.reorderHandle
                if (badge != null) {
                    val showBadge = item.movable
                    badge.visibility = if (showBadge) View.VISIBLE else View.INVISIBLE
                    badge.alpha = if (showBadge) 1.0f else 0.4f
                }
                holder.itemView.setOnClickListener(com.google.android.material.datepicker.l_2(holder, 21))
                holder.itemView.setOnKeyListener(KeyHandler(holder, 19))
                holder.itemView.setOnFocusChangeListener(FocusHandler(holder, 14))
                holder.selectionView.visibility = if (isSelected) View.VISIBLE else View.GONE
                holder.itemView.isSelected = isSelected
                val primary = ThemeColors.resolveColor(R.color.Settings_text_primary, holder.itemView.context)
                val secondary = ThemeColors.resolveColor(R.color.Settings_text_secondary, holder.itemView.context)
                holder.nameView.setTextColor(if (item.hidden) secondary else primary)
            }
            4 -> {
                holder as ColorSwatchViewHolder
                val option = items[position] as SubtitleColorOption
                // Selection here compares option ids, not positions.
                val isSelected = option.id == selectedPosition
                holder.label.setText(option.labelRes)
                val swatch = holder.swatch
                // mutate() gives this swatch its own drawable state, so setting the color does not
                // change other views that share the same background resource.
                if (swatch.background is GradientDrawable) {
                    (swatch.background.mutate() as GradientDrawable).setColor(option.color)
                } else {
                    swatch.setBackgroundColor(option.color)
                }
                holder.checkmark.visibility = if (isSelected) View.VISIBLE else View.GONE
                // A focused row also draws as selected.
                holder.itemView.isSelected = isSelected || holder.itemView.isFocused
            }
            else -> {
                holder as SubtitleOptionViewHolder
                // A subtitle text option is an IntPair: first is the stored value, second the label.
                val option = items[position] as app.theme.IntPair
                val isSelected = option.first == selectedPosition
                holder.label.setText(option.second)
                holder.checkmark.visibility = if (isSelected) View.VISIBLE else View.GONE
                holder.itemView.isSelected = isSelected || holder.itemView.isFocused
            }
        }
    }

    /**
     * In modes 0 and 3, a payload list holding that mode's SELECTION marker only toggles the
     * selection view and the selected state. Any other payload or mode goes to the base class,
     * which does a full bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        when (mode) {
            0 -> {
                holder as ChannelViewHolder4
                if (payloads.isNotEmpty() && payloads.contains(app.epg.SelectionMode2.SELECTION)) {
                    val isSelected = position == selectedPosition
                    holder.selectionView.visibility =
                        if (isSelected) android.view.View.VISIBLE else android.view.View.GONE
                    holder.itemView.isSelected = isSelected
                } else {
                    super.onBindViewHolder(holder, position, payloads)
                }
            }
            3 -> {
                holder as SectionViewHolder3
                if (payloads.isNotEmpty() && payloads.contains(app.epg.ListSelectionMode.SELECTION)) {
                    val isSelected = position == selectedPosition
                    holder.selectionView.visibility =
                        if (isSelected) android.view.View.VISIBLE else android.view.View.GONE
                    holder.itemView.isSelected = isSelected
                } else {
                    super.onBindViewHolder(holder, position, payloads)
                }
            }
            else -> {
                super.onBindViewHolder(holder, position, payloads)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The channel id gives the stable id in mode 0, the range start in mode 1, the hash of the
     * item key in mode 3, and the option id or first value in modes 4 and 5. Modes 0, 1 and 3
     * return NO_ID for a position outside the list, and mode 2 uses the base default.
     */
    override fun getItemId(position: Int): Long {
        return when (mode) {
            0 -> if (position >= 0 && position < items.size) (items[position] as app.epg.ChannelEntry).channelId.toLong() else RecyclerView.NO_ID
            1 -> if (position >= 0 && position < items.size) (items[position] as TimeRange).start else RecyclerView.NO_ID
            3 -> if (position >= 0 && position < items.size)
                (items[position] as StaticMenuItem).key.hashCode().toLong()
                else RecyclerView.NO_ID
            4 -> (items[position] as SubtitleColorOption).id.toLong()
            5 -> (items[position] as app.theme.IntPair).first.toLong()
            else -> super.getItemId(position)
        }
    }

    /**
     * viewType is not used; the mode alone picks layout and holder, and every mode above 4 gets
     * the subtitle text option row.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (mode) {
            0 -> ChannelViewHolder4(this, inflater.inflate(R.layout.item_channel_visibility, parent, false))
            1 -> TabViewHolder(inflater.inflate(R.layout.item_tab_group_management, parent, false))
            2 -> CompositeViewHolder2(inflater.inflate(R.layout.dialog_selector_item, parent, false))
            3 -> SectionViewHolder3(this, inflater.inflate(R.layout.item_static_menu_section, parent, false))
            4 -> ColorSwatchViewHolder(this, inflater.inflate(R.layout.item_subtitle_color_option, parent, false))
            else -> SubtitleOptionViewHolder(this, inflater.inflate(R.layout.item_subtitle_text_option, parent, false))
        }
    }

    /**
     * Moves the marker with a payload, so only the old and new rows repaint their selection state,
     * and -1 on either side means no row. Moving from 2 to 5 notifies rows 2 and 5; moving from 2
     * to -1 notifies row 2 only. Mode 0 sends SelectionMode2's marker and the others
     * ListSelectionMode's, matching what the partial binds of modes 0 and 3 look for.
     */
    fun setSelectedPosition(position: Int) {
        when (mode) {
            0 -> {
                val oldPosition = selectedPosition
                selectedPosition = position
                if (oldPosition != -1) {
                    notifyItemChanged(oldPosition, app.epg.SelectionMode2.SELECTION)
                }
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition, app.epg.SelectionMode2.SELECTION)
                }
            }
            else -> {
                val oldPosition = selectedPosition
                selectedPosition = position
                if (oldPosition != -1) {
                    notifyItemChanged(oldPosition, app.epg.ListSelectionMode.SELECTION)
                }
                if (selectedPosition != -1) {
                    notifyItemChanged(selectedPosition, app.epg.ListSelectionMode.SELECTION)
                }
            }
        }
    }

    /**
     * Ignores positions outside the list. With no payload, each notified row gets a full rebind:
     * going from 1 to 3 rebinds rows 1 and 3, and choosing 3 again rebinds row 3 once.
     */
    fun updateSelection(position: Int) {
        if (position >= 0 && position < items.size) {
            val oldPosition = selectedPosition
            selectedPosition = position

            if (oldPosition != position) {
                notifyItemChanged(oldPosition)
                notifyItemChanged(selectedPosition)
            } else {
                notifyItemChanged(position)
            }
        }
    }
}
