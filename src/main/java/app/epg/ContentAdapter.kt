/*
 * Turns one list of items into rows, in one of seven row kinds fixed by viewType for the adapter's
 * whole life: switch cards, selectable options, playlist rows, theme swatches, channel and content
 * previews, groups with a colour dot, and icon action rows. The secondary constructors set the
 * mode and store a callback in listener. onCreateViewHolder inflates the layout for that mode; in
 * mode 4 it also picks one of two layouts from the item type given by getItemViewType.
 * onBindViewHolder casts items[position] and listener to the types its mode expects, so both must
 * match the mode or binding throws ClassCastException. items is a public var read on every call,
 * so a caller can swap it and then notify the adapter.
 */
package app.epg

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ChannelKeyListener
import app.customgroups.GroupActionHandler
import app.grouppreview.ChannelEntry
import app.grouppreview.ChannelPreviewViewHolder
import app.grouppreview.ContentPreviewViewHolder
import app.grouppreview.ItemClickListener
import app.theme.ChoiceItem
import app.theme.SwatchViewHolder
import app.theme.ThemeColors
import app.util.AppUtils
import app.util.TextSizeCache
import app.helpers.LayoutInflaterHelper
import com.bumptech.glide.Glide
import com.google.android.material.datepicker.l_2
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity
import obrafen.ui.ActionViewHolder
import obrafen.ui.ObraFenActionItem
import obrafen.ui.GroupViewHolder
import java.text.DateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Adapter serving several lists; [viewType] picks the layout and binding used.
 */
class ContentAdapter(
    val viewType: Int,
    var listener: Any?,
    var items: List<Any?>?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mode 0 with no listener and no items; items must be assigned before the list is laid out,
     * because every path dereferences it with !!.
     */
    constructor() : this(0, null, null)
    /**
     * Mode 6: the lambda is stored as listener and cast back in onBindViewHolder, and row ids come
     * from each item's stableId through getItemId.
     */
    constructor(items: ArrayList<Any>, onItemSelected: (Any?) -> Unit) : this(6, onItemSelected, items) {
        setHasStableIds(true)
    }
    /**
     * Mode 4 starts with an empty mutable list, and stable ids are built in getItemId from each
     * entry's category, channel number and stream id.
     */
    constructor(onAddClicked: GroupActionHandler) : this(4, onAddClicked, ArrayList<Any>()) {
        setHasStableIds(true)
    }
    /**
     * Mode 5 does not enable stable ids, so getItemId falls through to the RecyclerView default,
     * NO_ID.
     */
    constructor(items: List<GroupEntity>, onGroupSelected: (GroupEntity) -> Unit) : this(5, onGroupSelected, items)

    /**
     * Scans from the front and returns the first selected option's index, or -1 for an empty list
     * or no selection; for example, flags [false, true, true] give 1. It only works on mode 1
     * lists, since any other item type fails the cast.
     */
    fun indexOfSelected(): Int {
        for (i in items!!.indices) {
            if ((items!![i] as PresetOption).selected) return i
        }
        return -1
    }

    /**
     * All modes report the plain list size, so a null items list throws here.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> items!!.size
            1 -> items!!.size
            2 -> items!!.size
            3 -> items!!.size
            4 -> items!!.size
            5 -> items!!.size
            else -> items!!.size
        }
    }

    override fun getItemId(position: Int): Long {
        if (viewType == 4) {
            val item = items!![position] as ChannelEntry
            // For example, category "LIVE", channel number 7 and stream id 42 give the key
            // "LIVE:7@42". Its Int hash is widened to Long, so ids can be negative.
            return "${item.category}:${item.channelNumber}@${item.streamId}".hashCode().toLong()
        }
        if (viewType == 6) {
            return (items!![position] as ObraFenActionItem).stableId.toLong()
        }
        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {
        if (viewType == 4) {
            val item = items!![position] as ChannelEntry
            // Entries with category exactly "LIVE", case-sensitive, get item type 1 and the
            // channel layout; all others get 0 and the content layout, matching the itemType check
            // in onCreateViewHolder.
            return if (item.category == "LIVE") 1 else 0
        }
        // Modes other than 4 use the default type 0, which onCreateViewHolder ignores.
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> run {
                val vh = holder as SwitchCardViewHolder
                val item = items!![position] as RecordHolder
                vh.card.setCardBackgroundColor(ThemeColors.resolveColor(R.color.Settings_card_background, vh.itemView.getContext()))
                vh.card.setCardElevation(2f)
                vh.titleView.setText(item.name)
                // A count of 0 still shows "0"; any negative count, such as -1, hides the
                // subtitle.
                if (item.count >= 0) {
                    vh.subtitleView.text = item.count.toString()
                    vh.subtitleView.visibility = View.VISIBLE
                } else {
                    vh.subtitleView.visibility = View.GONE
                }
                vh.iconView.visibility = if (item.active) View.VISIBLE else View.GONE
                // The old listener is removed before isChecked is set, so the new state does not
                // fire a recycled holder's handler for another row.
                vh.toggle.setOnCheckedChangeListener(null)
                vh.toggle.isChecked = item.flagged
                // The handler is attached again only after the toggle shows this item's flag.
                vh.toggle.setOnCheckedChangeListener(CheckedChangeHandler(this, vh, 0))
                vh.itemView.setOnFocusChangeListener(FocusChangeListener3(this, vh, 7))
                vh.itemView.setOnKeyListener(KeyHandler(vh, 11))
                vh.itemView.setOnClickListener(l_2(vh, 9))
                vh.itemView.setOnLongClickListener(LongClickHandler(this, vh, 7))
            }
            1 -> run {
                val vh = holder as OptionViewHolder
                val option = items!![position] as PresetOption
                vh.label.setText(option.label)
                val subtitle = option.subtitle
                // The subtitle and badge are hidden when null or empty, so a recycled row never
                // shows the previous option's text.
                if (!subtitle.isNullOrEmpty()) {
                    vh.subtitle.visibility = View.VISIBLE
                    vh.subtitle.setText(subtitle)
                } else {
                    vh.subtitle.visibility = View.GONE
                }
                val badge = option.badge
                if (!badge.isNullOrEmpty()) {
                    vh.badge.visibility = View.VISIBLE
                    vh.badge.setText(badge)
                } else {
                    vh.badge.visibility = View.GONE
                }
                vh.selectedIcon.visibility = if (option.selected) View.VISIBLE else View.GONE
                vh.itemView.isSelected = option.selected
                // The UI font is looked up from the context and applied to every text view, so
                // rows follow the current font setting.
                val font = AppUtils.getUiFontId(vh.itemView.context)
                TextSizeCache.applyFont(vh.label, font)
                TextSizeCache.applyFont(vh.subtitle, font)
                if (vh.badge != null) {
                    TextSizeCache.applyFont(vh.badge, AppUtils.getUiFontId(vh.badge.getContext()))
                }
                // In mode 1 the listener must be a ResultCallback; the click handler is built with
                // the option bound at this position.
                vh.itemView.setOnClickListener(RowClickListener(listener as ResultCallback, option, 1))
                vh.itemView.setOnFocusChangeListener(OptionFocusListener(option, 11))
            }
            2 -> run {
                val vh = holder as DetailViewHolder
                val item = items!![position] as PlaylistEntity
                vh.titleText.text = item.name
                val type = item.type
                if (type != null) {
                    vh.subtitleText.text = vh.itemView.context.getString(R.string.playlist_type_format, type)
                    vh.subtitleText.visibility = View.VISIBLE
                } else {
                    vh.subtitleText.visibility = View.GONE
                }
                if (item.addedDate != null) {
                    // The date is formatted in the default locale's date style before being placed
                    // in the format string.
                    val formatted = DateFormat.getDateInstance().format(item.addedDate)
                    vh.durationText.text = vh.itemView.context.getString(R.string.playlist_added_format, formatted)
                    vh.durationText.visibility = View.VISIBLE
                    vh.durationText.setTextColor(ThemeColors.resolveColor(R.color.text_secondary, vh.itemView.context))
                } else {
                    vh.durationText.visibility = View.GONE
                }
                // In mode 2 the listener must be a ProfileSelectionState; clicks go to the row
                // container, not the whole item view.
                vh.itemRoot.setOnClickListener(ClickDispatcher2(listener as ProfileSelectionState, item, 4))
            }
            3 -> run {
                val vh = holder as SwatchViewHolder
                val choice = items!![position] as ChoiceItem
                vh.titleView.setText(choice.label)
                vh.itemView.setActivated(choice.selected)
                vh.itemView.setSelected(choice.selected)
                // INVISIBLE, not GONE, keeps the check mark's space, so titles stay aligned
                // whether or not the choice is selected.
                vh.checkView.setVisibility(if (choice.selected) View.VISIBLE else View.INVISIBLE)
                if (choice.color != null) {
                    vh.swatchView.setVisibility(View.VISIBLE)
                    // A new oval drawable is made on each bind, filled with the choice colour and
                    // ringed by a 2-pixel white stroke at alpha 160.
                    val shape = GradientDrawable()
                    shape.setShape(GradientDrawable.OVAL)
                    shape.setColor(choice.color!!)
                    shape.setStroke(2, ColorStateList.valueOf(Color.argb(160, 255, 255, 255)))
                    vh.swatchView.setBackground(shape)
                } else {
                    vh.swatchView.setVisibility(View.GONE)
                }
                vh.itemView.setOnClickListener(ClickDispatcher2(this, choice, 21))
            }
            4 -> run {
                val entry = items!![position] as ChannelEntry
                val isChannel = holder is ChannelPreviewViewHolder
                if (holder is ContentPreviewViewHolder) run {
                    val cvh = holder as ContentPreviewViewHolder
                    cvh.titleView.setText(entry.title.uppercase(Locale.getDefault()))
                    // The subtitle uses displayName, falls back to name when displayName is null
                    // or blank, and is hidden when both are; for example, displayName "  " and
                    // name "News" give "NEWS".
                    var subtitle = entry.displayName
                    if (subtitle != null && subtitle.isBlank()) subtitle = null
                    if (subtitle == null) {
                        subtitle = entry.name
                        if (subtitle != null && subtitle.isBlank()) subtitle = null
                    }
                    if (!subtitle.isNullOrBlank()) {
                        cvh.subtitleView.visibility = View.VISIBLE
                        cvh.subtitleView.setText(subtitle.uppercase(Locale.getDefault()))
                    } else {
                        cvh.subtitleView.visibility = View.GONE
                    }
                    val url = entry.imageUrl
                    if (!url.isNullOrEmpty()) {
                        Glide.with(cvh.posterView.getContext())
                            .load(url)
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(cvh.posterView)
                    } else {
                        // Clearing first cancels any Glide load still pending for a recycled
                        // holder, so it cannot later replace the default image.
                        Glide.with(cvh.posterView.getContext()).clear(cvh.posterView)
                        cvh.posterView.setImageResource(R.drawable.default_image)
                    }
                    val proxyChecked = entry.checked
                    val btn = cvh.actionIcon
                    val btnCtx = btn.getContext()
                    if (proxyChecked) {
                        btn.setImageResource(R.drawable.ic_check)
                        btn.setImageTintList(ColorStateList.valueOf(ThemeColors.resolveColor(R.color.custom_group_success_green, btnCtx)))
                    } else {
                        btn.setImageResource(R.drawable.ic_add)
                        btn.setImageTintList(ColorStateList.valueOf(ThemeColors.resolveColor(R.color.white, btnCtx)))
                    }
                    // Checked entries show a green check and mark the row selected; unchecked
                    // entries show a white add icon.
                    cvh.itemView.setSelected(proxyChecked)
                    // Focus is read only at bind time, so the mark and title selection show the
                    // state at that moment and are not updated by this code when focus moves.
                    val focused = cvh.itemView.hasFocus()
                    cvh.selectionMark.setVisibility(if (focused) View.VISIBLE else View.GONE)
                    cvh.titleView.setSelected(focused)
                    cvh.subtitleView.setSelected(focused)
                }
                else if (isChannel) {
                    val cvh = holder as ChannelPreviewViewHolder
                    val title = entry.title.uppercase(Locale.getDefault())
                    cvh.titleView.setText(title)
                    var resolvedName = entry.displayName
                    if (resolvedName != null && resolvedName.isBlank()) resolvedName = null
                    if (resolvedName == null) {
                        // Unlike the content layout, name is taken here without a blank check; the
                        // isNullOrBlank test below still hides a blank result.
                        resolvedName = entry.name
                    }
                    if (!resolvedName.isNullOrBlank()) {
                        cvh.subtitleView.visibility = View.VISIBLE
                        cvh.subtitleView.setText(resolvedName.uppercase(Locale.getDefault()))
                    } else {
                        cvh.subtitleView.visibility = View.GONE
                    }
                    var detailText = entry.subtitle
                    // The detail line is dropped when it repeats the shown name, ignoring case;
                    // for example, subtitle "news" with name "News" hides the detail view.
                    if (!detailText.isNullOrBlank() && detailText.equals(resolvedName, ignoreCase = true)) {
                        detailText = null
                    }
                    if (!detailText.isNullOrBlank()) {
                        cvh.detailView.visibility = View.VISIBLE
                        cvh.detailView.setText(detailText.uppercase(Locale.getDefault()))
                    } else {
                        cvh.detailView.visibility = View.GONE
                    }
                    val url = entry.imageUrl
                    if (!url.isNullOrEmpty()) {
                        // Posters loaded from a URL fill the frame; the default image below is
                        // drawn centered and not cropped.
                        cvh.posterView.setScaleType(ImageView.ScaleType.CENTER_CROP)
                        Glide.with(cvh.posterView.getContext())
                            .load(url)
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(cvh.posterView)
                    } else {
                        Glide.with(cvh.posterView.getContext()).clear(cvh.posterView)
                        cvh.posterView.setImageResource(R.drawable.default_image)
                        cvh.posterView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                    }
                    val proxyChecked = entry.checked
                    val btn = cvh.actionIcon
                    if (proxyChecked) {
                        btn.setImageResource(R.drawable.ic_check)
                        btn.setImageTintList(ColorStateList.valueOf(ThemeColors.resolveColor(R.color.custom_group_success_green, btn.getContext())))
                    } else {
                        btn.setImageResource(R.drawable.ic_add)
                        btn.setImageTintList(ColorStateList.valueOf(ThemeColors.resolveColor(R.color.white, btn.getContext())))
                    }
                    cvh.itemView.setSelected(proxyChecked)
                    val focused = cvh.itemView.hasFocus()
                    cvh.titleView.setSelected(focused)
                    cvh.subtitleView.setSelected(focused)
                }
                // One listener instance serves both the action icon and the whole row, so both
                // taps act the same way.
                val clickListener = ItemClickListener(this, entry, 0)
                when (holder) {
                    is ContentPreviewViewHolder -> {
                        (holder as ContentPreviewViewHolder).actionIcon.setOnClickListener(clickListener)
                        holder.itemView.setOnClickListener(clickListener)
                    }
                    is ChannelPreviewViewHolder -> {
                        (holder as ChannelPreviewViewHolder).actionIcon.setOnClickListener(clickListener)
                        holder.itemView.setOnClickListener(clickListener)
                    }
                }
            }
            5 -> run {
                val vh = holder as GroupViewHolder
                val item = items!![position] as GroupEntity
                @Suppress("UNCHECKED_CAST")
                val onClick = listener as (GroupEntity) -> Unit
                // The name is the custom name if set, else the original name, else the string
                // resource.
                val displayName = item.customName
                    ?: item.originalName
                    ?: vh.itemView.context.getString(R.string.custom_groups_header_title)
                vh.groupName.text = displayName
                val colorHex = item.accentColor
                if (!colorHex.isNullOrBlank()) {
                    try {
                        // Color.parseColor accepts forms such as "#FF0000" and throws
                        // IllegalArgumentException for text it cannot read; the catch below then
                        // hides the dot.
                        val color = Color.parseColor(colorHex.trim())
                        val bg = vh.colorIndicator.getBackground()
                        if (bg is GradientDrawable) {
                            // mutate() gives this row its own drawable state, so setting the
                            // colour does not tint other views that share the drawable from the
                            // same resource.
                            val dot = bg.mutate() as GradientDrawable
                            dot.setColor(color)
                            vh.colorIndicator.setBackground(dot)
                        } else {
                            // Backgrounds that are not a GradientDrawable are replaced by a plain
                            // colour fill.
                            vh.colorIndicator.setBackgroundColor(color)
                        }
                        vh.colorIndicator.visibility = View.VISIBLE
                    } catch (_: IllegalArgumentException) {
                        vh.colorIndicator.visibility = View.GONE
                    }
                } else {
                    vh.colorIndicator.visibility = View.GONE
                }
                // The lambda captures the item bound at this position, so a recycled row reports
                // its current group.
                vh.itemView.setOnClickListener { onClick(item) }
            }
            else -> run {
                val vh = holder as ActionViewHolder
                val item = items!![position] as ObraFenActionItem
                // This is an unchecked cast. The listener passed in for this mode must accept an
                // ObraFenActionItem.
                val onItemSelected = listener as Function1<ObraFenActionItem?, Unit>
                // The icon's tint comes from a color state list resolved per item, so it can
                // change with the row's state.
                vh.icon.setImageResource(item.iconResId)
                vh.icon.setImageTintList(ThemeColors.resolveColorStateList(item.iconTintResId, vh.itemView.getContext()))
                vh.label.setText(item.label)
                vh.itemView.setOnClickListener(ItemClickListener(onItemSelected, item, 5))
                // A key listener is attached to the row as well as the click handler.
                vh.itemView.setOnKeyListener(ChannelKeyListener(vh, 1))
            }
        }
    }

    /**
     * The adapter's own viewType picks the layout family; itemType from getItemViewType matters
     * only in mode 4.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, itemType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val root = LayoutInflaterHelper.inflate(
                    viewGroup, R.layout.item_group_visibility,
                    viewGroup, false
                )
                val vh = SwitchCardViewHolder(root)
                // The inflated root must itself be a CardView, since the bind step sets card
                // background and elevation on it.
                vh.card = root as CardView
                vh.titleView = root.findViewById(R.id.tvGroupNameVisibility)
                vh.subtitleView = root.findViewById(R.id.tvItemCountVisibility)
                vh.iconView = root.findViewById(R.id.ivLockIndicator)
                vh.toggle = root.findViewById(R.id.switchVisibility)
                return vh
            }
            1 -> return OptionViewHolder(
                LayoutInflaterHelper.inflate( viewGroup, R.layout.item_timezone_option,  viewGroup, false)
            )
            2 -> {
                val root = LayoutInflaterHelper.inflate(
                    viewGroup, R.layout.item_multiple_playlist_selection,
                    viewGroup, false
                )
                val vh = DetailViewHolder(root)
                vh.titleText = root.findViewById(R.id.tvPlaylistName)
                vh.subtitleText = root.findViewById(R.id.tvPlaylistInfo)
                vh.durationText = root.findViewById(R.id.tvExpirationDate)
                vh.itemRoot = root.findViewById(R.id.playlistContainer)
                return vh
            }
            3 -> return SwatchViewHolder(
                LayoutInflaterHelper.inflate( viewGroup, R.layout.item_theme_dialog_option,  viewGroup, false)
            )
            4 -> {
                val layoutInflater = LayoutInflater.from(viewGroup.getContext())
                // Item type 1, used for entries with category "LIVE", gets the channel layout;
                // every other type gets the content layout.
                return if (itemType == 1) {
                    ChannelPreviewViewHolder(layoutInflater.inflate(R.layout.item_custom_group_channel_preview, viewGroup, false))
                } else {
                    ContentPreviewViewHolder(layoutInflater.inflate(R.layout.item_custom_group_content_preview, viewGroup, false))
                }
            }
            5 -> return GroupViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_custom_group_picker_option, viewGroup, false)
            )
            else -> return ActionViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_epg_option_action, viewGroup, false)
            )
        }
    }
}
