/*
 * Shows TV cards in a RecyclerView. submitItems replaces the whole backing list and triggers a
 * full rebind, and onBindViewHolder fills each ZalvoLinViewHolder from its ZalvoLinItem. A bind
 * applies font and text scaling. It shows or hides the subtitle, meta, progress, status badge and
 * duration badge depending on whether their data is present. It loads the backdrop and channel
 * logo through Glide. Each bind also attaches click, long-click, focus and key listeners that
 * carry the holder and the constructor callbacks, and the focus listener also receives the
 * selectedPosition captured at that bind.
 */
package app.zalvolin

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.customgroups.ItemMenuHandler
import app.epg.ClickDispatcher2
import app.epg.FocusChangeListener2
import app.epg.FocusKeyListener2
import app.epg.LongClickHandler
import app.theme.ThemeColors
import app.util.AppUtils
import app.util.TextSizeCache
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.R
import com.bumptech.glide.request.RequestOptions

/**
 * ZalvoLinAdapter - RecyclerView adapter for the TV "My Wave" screen.
 *
 * <p>It owns the item list, handles binding, click/long-click, focus and key behaviors,
 * and exposes stable ids.</p>
 *
 * <p>Features:
 * <ul>
 *   <li>Shared TV card layout: channel logo + backdrop + stacked labels + status badge</li>
 *   <li>Glide program-icon loading with placeholder fallback</li>
 *   <li>[setHasStableIds] with ids derived from [ZalvoLinItem.stableId]</li>
 * </ul>
 */
class ZalvoLinAdapter(
    val onItemFocused: ItemSelectedAction,
    val onItemClicked: ListUpdateAction,
    val onItemLongClicked: ItemMenuHandler,
    val onRequestMenuFocus: ReloadAction,
    val onRequestMenuFocusPrimary: ReloadAction?,
    val onRequestMenuFocusSecondary: ReloadAction?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** Currently selected/focused position (-1 = none). */
    var selectedPosition = -1

    /** Internal item list. */
    val items = ArrayList<ZalvoLinItem>()

    init {
        // This must run before any observer registers. With stable ids, RecyclerView can match
        // holders to items by getItemId across the full rebinds that submitItems triggers.
        setHasStableIds(true)
    }

    /**
     * Replace the items and rebind the whole list.
     *
     * @param sectionId Active section id
     * @param selectedPosition Position to mark selected/focused (-1 for none)
     * @param newItems New list of items to display
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitItems(
        sectionId: ZalvoLinSectionId,
        selectedPosition: Int,
        newItems: List<ZalvoLinItem>
    ) {
        // The value is stored before notifying, so every rebind that follows captures the new
        // position for its focus listener.
        this.selectedPosition = selectedPosition
        items.clear()
        items.addAll(newItems)
        // No diff is computed, so every visible card runs onBindViewHolder again.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun getItemId(position: Int): Long {
        // Equal stableId strings give equal ids. A position outside the list yields NO_ID instead
        // of throwing.
        return items.getOrNull(position)?.stableId?.hashCode()?.toLong() ?: RecyclerView.NO_ID
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the card itself. The parent is still
        // passed so the root's layout params resolve against it.
        val view = inflater.inflate(R.layout.item_tv_my_wave_card, parent, false)
        return ZalvoLinViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ZalvoLinViewHolder.
        val viewHolder = holder as ZalvoLinViewHolder
        val item = items[position]
        val currentSelectedPosition = selectedPosition

        // This is kept on the holder so listeners read the item the card currently shows, which
        // changes as holders are recycled.
        viewHolder.boundItem = item

        // Apply font + text scaling to the root view.
        val context = viewHolder.itemView.context
        val fontId = AppUtils.getUiFontId(context)
        // A font id of 0 skips font application, leaving whatever fonts the view tree already has.
        if (fontId != 0) {
            TextSizeCache.applyFontToTree(fontId, viewHolder.itemView)
        }

        val textSize = AppUtils.getUiTextSize(viewHolder.itemView.context)
        AppUtils.applyTextScaling(viewHolder.itemView, textSize)

        // Content description for accessibility.
        viewHolder.itemView.contentDescription = item.cardTitle

        // Labels.
        viewHolder.cardTitle.text = item.cardTitle

        // Subtitle.
        val subtitle = item.cardSubtitle
        viewHolder.cardSubtitle.text = subtitle ?: ""
        // Each optional text sets both text and visibility on every bind, so a recycled holder
        // never keeps the previous card's state. Blank strings hide the view just as null does.
        viewHolder.cardSubtitle.visibility = if (subtitle.isNullOrBlank()) View.GONE else View.VISIBLE

        // Meta line.
        val meta = item.cardMeta
        viewHolder.cardMeta.text = meta ?: ""
        viewHolder.cardMeta.visibility = if (meta.isNullOrBlank()) View.GONE else View.VISIBLE

        // Progress affordance.
        // The progress label is always cleared and hidden.
        viewHolder.progressLabel.text = ""
        viewHolder.progressLabel.visibility = View.GONE

        val progress = item.progressPercent
        if (progress != null) {
            viewHolder.progressBar.visibility = View.VISIBLE
            // Out-of-range values are clamped, for example 130 shows as 100 and -5 as 0.
            viewHolder.progressBar.progress = progress.coerceIn(0, 100)
        } else {
            viewHolder.progressBar.visibility = View.GONE
            // This resets to 0 so a recycled holder does not carry another card's progress into a
            // later bind.
            viewHolder.progressBar.progress = 0
        }

        // Status badge.
        val badgeKind = item.badgeKind
        val badgeText = item.badgeText
        if (badgeText.isNullOrBlank()) {
            // When the badge is hidden, its earlier text and tint stay on the view until the next
            // bind that shows a badge.
            viewHolder.badgeView.visibility = View.GONE
        } else {
            viewHolder.badgeView.visibility = View.VISIBLE
            viewHolder.badgeView.text = badgeText

            // Tint follows the declaration order of the badge kinds.
            val tintRes = when (badgeKind.ordinal) {
                // The mapping depends on enum declaration order. Ordinals 1 and 2 share the accent
                // color, 3 and 5 share the error color, and reordering ZalvoLinBadgeKind changes
                // which tint each kind gets.
                0 -> R.color.glass_bg
                1, 2 -> R.color.colorAccent
                3 -> R.color.colorError
                4 -> R.color.secondary
                5 -> R.color.colorError
                else -> throw NoWhenBranchMatchedException()
            }
            viewHolder.badgeView.backgroundTintList = ColorStateList.valueOf(
                ThemeColors.resolveColor(tintRes, viewHolder.itemView.context)
            )
        }

        // Duration badge: only show on successful recordings when a usable
        // recorded duration is available.
        val durationText = if (badgeKind == ZalvoLinBadgeKind.SUCCESS) {
            // Duration is floored to whole minutes with a minimum of 1. For example, 5,400,000 ms
            // gives 90 minutes, shown as 1 hour 30 minutes; 7,200,000 ms gives 120 minutes, shown
            // hours-only as 2. 30,000 ms gives 0, raised to 1, shown minutes-only. A null or
            // non-positive duration gives null.
            item.recordedDurationMillis?.takeIf { it > 0L }?.let { durationMillis ->
                val minutes = (durationMillis / 60_000L).coerceAtLeast(1L)
                val hours = minutes / 60L
                val remainingMinutes = minutes % 60L
                when {
                    hours > 0L && remainingMinutes > 0L -> {
                        context.getString(
                            R.string.tv_my_wave_recording_duration_hours_minutes,
                            hours.toString(),
                            remainingMinutes.toString()
                        )
                    }
                    hours > 0L -> {
                        context.getString(
                            R.string.tv_my_wave_recording_duration_hours_only,
                            hours.toString()
                        )
                    }
                    else -> {
                        context.getString(
                            R.string.tv_my_wave_recording_duration_minutes_only,
                            minutes.toString()
                        )
                    }
                }
            }
        } else {
            null
        }

        // durationText is null for every kind except SUCCESS and whenever no usable duration
        // exists, so in those cases the badge is hidden.
        if (durationText.isNullOrBlank()) {
            viewHolder.durationBadge.visibility = View.GONE
        } else {
            viewHolder.durationBadge.visibility = View.VISIBLE
            viewHolder.durationBadge.text = durationText
            viewHolder.durationBadge.backgroundTintList = ColorStateList.valueOf(
                ThemeColors.resolveColor(R.color.glass_bg, viewHolder.itemView.context)
            )
        }

        // Backdrop loading (program icon) + placeholder.
        val iconUrl = item.detailProgramIconUrl
        // Both branches start from empty options. The placeholder, error and crop added below
        // apply to every load.
        val requestOptions = if (iconUrl.isNullOrBlank()) {
            RequestOptions()
        } else {
            RequestOptions()
        }
        // Placeholder and error share one drawable, so a null, blank or failing URL leaves the
        // placeholder as the backdrop.
        val requestOptions2 = requestOptions
            .placeholder(R.drawable.tv_my_wave_card_backdrop_placeholder)
            .error(R.drawable.tv_my_wave_card_backdrop_placeholder)
            .centerCrop()
        // Glide.with(view) ties the request to the view's lifecycle. into() on a recycled
        // ImageView cancels any load still pending from its previous card.
        Glide.with(viewHolder.itemView)
            .load(iconUrl)
            .apply(requestOptions2)
            .into(viewHolder.backdropImage)

        // Channel logo: hidden for create-recording action cards and when no logo URL exists.
        val showChannelLogo = item.kind != ZalvoLinItemKind.ACTION_CREATE_RECORDING &&
            !item.channelLogoUrl.isNullOrBlank()
        if (showChannelLogo) {
            viewHolder.channelLogo.visibility = View.VISIBLE
            // fitCenter keeps the whole logo visible inside its bounds, unlike the backdrop, which
            // is center-cropped.
            Glide.with(viewHolder.itemView)
                .load(item.channelLogoUrl)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.programguide_icon_placeholder)
                        .error(R.drawable.programguide_icon_placeholder)
                        .fitCenter()
                )
                .into(viewHolder.channelLogo)
        } else {
            // Hidden logos start no Glide load. This covers create-recording action cards and
            // cards whose logo URL is null or blank.
            viewHolder.channelLogo.visibility = View.GONE
        }

        // Click listener.
        viewHolder.itemView.setOnClickListener(
            ClickDispatcher2(viewHolder, onItemClicked, 23)
        )

        // Long-click listener.
        viewHolder.itemView.setOnLongClickListener(
            LongClickHandler(viewHolder, onItemLongClicked, 14)
        )

        // Focus change listener.
        viewHolder.itemView.setOnFocusChangeListener(
            FocusChangeListener2(viewHolder, currentSelectedPosition, onItemFocused, item, 3)
        )

        // Key listener.
        viewHolder.itemView.setOnKeyListener(
            FocusKeyListener2(
                2,
                viewHolder,
                onRequestMenuFocus,
                viewHolder.adapter,
                onRequestMenuFocusSecondary
            )
        )
    }
}
