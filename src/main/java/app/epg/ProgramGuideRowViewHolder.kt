/*
 * Binds one program guide row, made of a channel cell (name, logo, timeshift indicator) beside a
 * horizontal program grid. bind first applies the channel data and swaps in the row adapter. It
 * then scrolls the grid so the program airing at the timeline's current scroll time lines up with
 * the shared horizontal offset. Focus, hover, playing and selected flags all feed
 * updateBackground. updateBackground caches the last drawable and view states it applied, so the
 * container is only touched when one of them changes.
 */
package app.epg

import android.text.TextUtils
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.theme.BaseThemeMode
import ui.UiModeHelper
import app.util.AppUtils
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.R

import java.util.concurrent.TimeUnit

class ProgramGuideRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        const val INITIAL_VALUE = 0
    }
    val itemContainer: ViewGroup = itemView as ViewGroup
    val programRow = itemContainer.findViewById<ProgramGuideRowGridView>(R.id.row)
    val channelNameView = itemContainer.findViewById<TextView>(R.id.programguide_channel_name)
    val channelLogoView = itemContainer.findViewById<ImageView>(R.id.programguide_channel_logo)
    val timeshiftIndicator = itemContainer.findViewById<ImageView>(R.id.timeshift_indicator)
    val channelContainer = itemContainer.findViewById<FrameLayout>(R.id.programguide_channel_container)
    /**
     * The theme mode is read once, when the holder is built, so a reused holder keeps the theme it
     * was created under.
     */
    val isClassicTheme: Boolean = UiModeHelper.getThemeMode(itemView.context) == BaseThemeMode.CLASSIC
    /**
     * Starts false, so a first applySelectedState(false) returns early and leaves the name view as
     * inflated.
     */
    var isSelected = false
    var isPlaying: Boolean = false
    var isFocused: Boolean = false
    var isHovered: Boolean = false
    /**
     * This flag, isActivated and backgroundRes mirror what was last pushed to channelContainer, so
     * updateBackground can skip redundant view calls.
     */
    var isSelectedView: Boolean = false
    var isActivated: Boolean = false

    /**
     * A value of 0 matches no real resource id, so the first updateBackground call always sets a
     * drawable.
     */
    var backgroundRes: Int = 0

    /**
     * Registered as a global focus listener in init, and called directly at the end of bind with
     * the row's current focused descendant.
     */
    internal val focusChangeListener: FocusChangeListener4 = FocusChangeListener4(this, 3)
    var currentChannelId: String? = null

    /**
     * The listeners are attached once per holder, not on each bind, so they stay in place while
     * the holder is rebound to other channels.
     */
    init {
        itemContainer.viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
        itemContainer.addOnAttachStateChangeListener(ViewAttachListener(this, 0))
        channelContainer.onFocusChangeListener = FocusHandler(this, 12)
    }

    /**
     * When selected, the name shows in full on up to two lines with an end ellipsis. When not
     * selected, it becomes a single-line marquee that repeats without limit.
     */
    fun applySelectedState(selected: Boolean) {
        if (isSelected == selected) return
        isSelected = selected
        if (selected) {
            channelNameView.isSelected = false
            channelNameView.setHorizontallyScrolling(false)
            channelNameView.ellipsize = TextUtils.TruncateAt.END
            channelNameView.isSingleLine = false
            channelNameView.maxLines = 2
        } else {
            channelNameView.setHorizontallyScrolling(true)
            channelNameView.ellipsize = TextUtils.TruncateAt.MARQUEE
            channelNameView.marqueeRepeatLimit = -1
            channelNameView.isSingleLine = true
            channelNameView.maxLines = 1
        }
        // The TextView's selected flag is what runs the marquee, so the name scrolls only when the
        // row is not selected and the cell is focused or hovered.
        channelNameView.isSelected = !selected && (isFocused || isHovered)
        updateBackground()
    }

    /**
     * Heights of zero or less are ignored. Layout params are only reassigned when the height
     * differs, so a call with the current height (for example 120 when already 120) triggers no
     * relayout.
     */
    fun setRowHeight(rowHeight: Int) {
        if (rowHeight <= 0) return
        val rowParams = programRow.layoutParams
        if (rowParams != null && rowParams.height != rowHeight) {
            rowParams.height = rowHeight
            programRow.layoutParams = rowParams
        }
        val layoutParams = channelContainer.layoutParams
        if (layoutParams != null && layoutParams.height != rowHeight) {
            layoutParams.height = rowHeight
            channelContainer.layoutParams = layoutParams
        }
    }

    /**
     * Passing a null channel hides the name, logo and indicator and clears the focus, hover and
     * playing flags. Swapping in a null adapter detaches the previous row adapter from the grid.
     */
    fun unbind(scaleFactor: Float, isSelected: Boolean) {
        applyChannelData(null, isSelected, null, scaleFactor)
        programRow.setLayoutFrozen(false)
        programRow.swapAdapter(null, true)
        programRow.setHasFixedSize(true)
        programRow.requestLayout()
        currentChannelId = null
    }

    /**
     * The order matters: applyChannelData sets currentChannelId before isPlaying is computed from
     * it, and the adapter must be in place before the grid is scrolled to an item index.
     */
    fun bind(channel: com.albevo.wave_iptv.ProgramGuideChannel, rowAdapter: ProgramGuideAdapter2, programGuideHolder: ProgramGuideFragment, isSelected: Boolean, channelName: String?, scaleFactor: Float) {
        applyChannelData(channel, isSelected, channelName, scaleFactor)
        rowAdapter.onReset()
        programRow.setLayoutFrozen(false)
        // Passing true makes RecyclerView remove and recycle the views built by the previous
        // adapter instead of reusing them.
        programRow.swapAdapter(rowAdapter, true)
        programRow.setHasFixedSize(true)
        programRow.requestLayout()
        programRow.setProgramGuideFragment(programGuideHolder)
        programRow.setChannel(channel)

        // The time under the timeline's current scroll offset is derived, so every row can show
        // the program at that same moment.
        val rowState = programGuideHolder.getTimelineRow()
        val scrollX = rowState?.currentScrollOffset ?: 0
        val rowChannel = programRow.currentChannel
        val visibleHourX = scrollX
        val widthPerHour = ProgramListUtils.widthPerHour
        // Example: with widthPerHour 600 and scrollX 300, utcMillis = 3,600,000 × 300 / 600 =
        // 1,800,000, which is 30 minutes after the guide start. A width of zero or less falls back
        // to 0 and avoids dividing by zero.
        val utcMillis = if (widthPerHour <= 0) {
            Log.w(
                "ProgramGuideUtil",
                "WIDTH_PER_HOUR not initialized (" + widthPerHour +
                    "), returning 0. Call setWidthPerHour() first."
            )
            0L
        } else {
            // The Long hour length is multiplied before dividing, so the result keeps sub-hour
            // precision.
            TimeUnit.HOURS.toMillis(1L) * visibleHourX / ProgramListUtils.widthPerHour
        }
        val epgStartMillis = programRow.programGuideManager.startTime
        val selectionTimeMillis = utcMillis + epgStartMillis

        // Without a channel there is nothing to look up. A negative index sends the grid back to
        // its first item.
        val selectionIndex = if (rowChannel == null) {
            -1
        } else {
            programRow.programGuideManager.getProgramIndexAtTime((rowChannel as SimpleChannel).channelId, selectionTimeMillis)
        }

        if (selectionIndex < 0) {
            programRow.layoutManager?.scrollToPosition(0)
        } else {
            val channelId = (rowChannel as SimpleChannel?)?.channelId
            if (channelId != null) {
                val rowIndex = selectionIndex
                val offsetMillis = programRow.programGuideManager.getScheduleForChannelIdAndIndex(channelId, rowIndex)
                val startOffsetMillis = offsetMillis.startsAtMillis
                val programMinutes = programRow.programGuideManager.startTime
                // widthBetween gives the pixel distance from the guide start to the program's
                // start. Subtracting scrollX places that item relative to the visible edge. For
                // example, a program starting at pixel 200 with scrollX 300 gets offset -100, so
                // its first 100 px sit off screen, in line with the other rows.
                val startMillis2 = ProgramListUtils.widthBetween(programMinutes, startOffsetMillis)
                val relMillis = startMillis2 - scrollX
                val visibleHour2 = relMillis
                (programRow.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(selectionIndex, visibleHour2)
                // Register the row's global layout listener only once.
                if (!programRow.isLayoutListenerRegistered && programRow.viewTreeObserver.isAlive) {
                    programRow.isLayoutListenerRegistered = true
                    programRow.viewTreeObserver.addOnGlobalLayoutListener(programRow.globalLayoutListener)
                }
            }
        }
        // isPlaying is true only when the guide holder is a Marker6 whose matchesChannel accepts
        // the channel just bound. Otherwise it is false.
        isPlaying = (programGuideHolder as? Marker6)?.let { (it as EpgFragment).matchesChannel(currentChannelId) } ?: false
        updateBackground()
        // This refreshes the focus-driven state for a reused holder without waiting for the next
        // real focus change.
        focusChangeListener.onGlobalFocusChanged(null, itemContainer.findFocus())
    }

    /**
     * Every margin and size is a base dimension scaled by scaleFactor. Layout params are only
     * written back when a value changed, to avoid extra layout passes.
     */
    fun applyChannelData(channel: com.albevo.wave_iptv.ProgramGuideChannel?, isSelected: Boolean, channelName: String?, scaleFactor: Float) {
        applySelectedState(isSelected)
        currentChannelId = (channel as SimpleChannel?)?.channelId
        channelLogoView.let { view ->
            val layoutParams = view.layoutParams as? FrameLayout.LayoutParams
            if (layoutParams != null) {
                val resources = view.resources
                val baseMarginStart = resources.getDimensionPixelOffset(R.dimen.programguide_channel_logo_list_margin_start)
                val baseMarginVertical = resources.getDimensionPixelOffset(R.dimen.programguide_channel_logo_list_margin_vertical)
                val marginStart = AppUtils.scaleDimension(scaleFactor, baseMarginStart)
                val marginVertical = AppUtils.scaleDimension(scaleFactor, baseMarginVertical)
                // The relative and absolute margins are both kept equal, so the result is the same
                // whichever one the layout resolves.
                if (layoutParams.marginStart != marginStart
                    || layoutParams.leftMargin != marginStart
                    || layoutParams.topMargin != marginVertical
                    || layoutParams.bottomMargin != marginVertical
                ) {
                    layoutParams.marginStart = marginStart
                    layoutParams.leftMargin = marginStart
                    layoutParams.topMargin = marginVertical
                    layoutParams.bottomMargin = marginVertical
                    view.layoutParams = layoutParams
                }
            }
        }

        (timeshiftIndicator.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
            val displayMetrics = timeshiftIndicator.resources.displayMetrics
            // Here 2 dp is converted to pixels before scaling. For example, at density 2.0 it
            // becomes 4 px, then scaleDimension applies scaleFactor.
            val baseTopMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                displayMetrics
            ).toInt()
            val baseEndMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2f,
                displayMetrics
            ).toInt()
            val topMargin = AppUtils.scaleDimension(scaleFactor, baseTopMargin)
            val endMargin = AppUtils.scaleDimension(scaleFactor, baseEndMargin)
            if (layoutParams.topMargin != topMargin
                || layoutParams.marginEnd != endMargin
                || layoutParams.rightMargin != endMargin
            ) {
                layoutParams.topMargin = topMargin
                layoutParams.marginEnd = endMargin
                layoutParams.rightMargin = endMargin
                timeshiftIndicator.layoutParams = layoutParams
            }
        }

        channel?.let { item ->
            item as SimpleChannel
            // Whether a logo exists also chooses the name's start margin further down.
            val hasLogo = item.logoUrl != null
            if (item.logoUrl == null) {
                channelLogoView.visibility = View.GONE
            } else {
                val logoSizeBase = channelLogoView.resources.getDimensionPixelSize(R.dimen.programguide_channel_logo_list_size)
                val logoSize = AppUtils.scaleDimension(scaleFactor, logoSizeBase)

                AppUtils.scaleViewSize(channelLogoView, scaleFactor)
                // Glide decodes the logo at the scaled square size and fits it inside the view.
                Glide.with(channelLogoView)
                    .load(item.logoUrl)
                    .override(logoSize, logoSize)
                    .fitCenter()
                    .into(channelLogoView)
                channelLogoView.visibility = View.VISIBLE
            }

            (channelNameView.layoutParams as? FrameLayout.LayoutParams)?.let { layoutParams ->
                val resources = channelNameView.resources
                val baseMarginStartWithLogo = resources.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_start_with_logo)
                val baseMarginStartWithoutLogo = resources.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_start_without_logo)
                val baseMarginEnd = resources.getDimensionPixelOffset(R.dimen.programguide_channel_name_margin_end)
                val baseMarginStart = if (hasLogo) baseMarginStartWithLogo else baseMarginStartWithoutLogo
                val marginStart = AppUtils.scaleDimension(scaleFactor, baseMarginStart)
                val marginEnd = AppUtils.scaleDimension(scaleFactor, baseMarginEnd)

                // Only the relative margins are compared. The absolute left and right margins are
                // written along with them, to stay in step.
                if (layoutParams.marginStart != marginStart
                    || layoutParams.marginEnd != marginEnd
                ) {
                    layoutParams.marginStart = marginStart
                    layoutParams.marginEnd = marginEnd
                    layoutParams.leftMargin = marginStart
                    layoutParams.rightMargin = marginEnd
                    channelNameView.layoutParams = layoutParams
                }
            }

            // A non-null channelName overrides the channel's own name.
            channelNameView.text = channelName ?: item.name
            channelNameView.visibility = View.VISIBLE
            AppUtils.applyScaledTextSize(channelNameView, scaleFactor, 4)
            // This keeps the name TextView out of focus traversal.
            channelNameView.isFocusable = false
            channelNameView.isFocusableInTouchMode = false

            AppUtils.scaleViewSize(timeshiftIndicator, scaleFactor)
            // The indicator is shown only for channels whose hasTimeshift is true.
            timeshiftIndicator.visibility = if (item.hasTimeshift) {
                View.VISIBLE
            } else {
                View.GONE
            }
            updateBackground()
        } ?: let {
            channelNameView.visibility = View.GONE
            channelLogoView.visibility = View.GONE
            timeshiftIndicator.visibility = View.GONE
            isFocused = false
            isHovered = false
            isPlaying = false
            updateBackground()
        }
    }

    /**
     * There are three cases. The classic theme keeps one drawable and expresses playing through
     * the selected state and focus through the activated state. Otherwise, a playing row swaps
     * between two dedicated drawables by focus and clears both states. A row that is not playing
     * uses the default drawable, with activated following focus or hover and selected cleared.
     */
    fun updateBackground() {
        val isFocusedOrHovered = (isFocused || isHovered)
        if (isClassicTheme) {
            if (backgroundRes != R.drawable.programguide_channel_item_background_classic) {
                channelContainer.setBackgroundResource(R.drawable.programguide_channel_item_background_classic)
                backgroundRes = R.drawable.programguide_channel_item_background_classic
            }
            if (isSelectedView != isPlaying) {
                channelContainer.isSelected = isPlaying
                isSelectedView = isPlaying
            }
            if (isActivated != isFocusedOrHovered) {
                channelContainer.isActivated = isFocusedOrHovered
                isActivated = isFocusedOrHovered
            }
            return
        }
        // Outside the classic theme, playing takes precedence, so focus only changes which playing
        // drawable is shown.
        if (isPlaying) {
            val newBackground = if (isFocusedOrHovered) {
                R.drawable.programguide_channel_item_playing_focused_background
            } else {
                R.drawable.programguide_channel_item_playing_background
            }
            if (backgroundRes != newBackground) {
                channelContainer.setBackgroundResource(newBackground)
                backgroundRes = newBackground
            }
            if (isActivated) {
                channelContainer.isActivated = false
                isActivated = false
            }
            if (isSelectedView) {
                channelContainer.isSelected = false
                isSelectedView = false
            }
            return
        }
        if (backgroundRes != R.drawable.programguide_channel_item_background) {
            channelContainer.setBackgroundResource(R.drawable.programguide_channel_item_background)
            backgroundRes = R.drawable.programguide_channel_item_background
        }
        if (isActivated != isFocusedOrHovered) {
            channelContainer.isActivated = isFocusedOrHovered
            isActivated = isFocusedOrHovered
        }
        if (isSelectedView) {
            channelContainer.isSelected = false
            isSelectedView = false
        }
    }
}
