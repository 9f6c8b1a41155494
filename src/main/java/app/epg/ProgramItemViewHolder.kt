/*
 * Binds one program guide schedule to its item view. It wires the click and long-click handlers,
 * sizes the title and the row height from the configured card and text sizes, and sets the width
 * from the schedule's start and end times. For non-classic themes, the state-dependent background,
 * title colours and progress tints are built once from theme attributes. They are stored in
 * DialogHelper's shared cache under a theme key and reused by every later bind until the key
 * changes. Classic mode uses drawable resources instead. Last, it sets the title, the future flag,
 * the progress and the title prefix width, then refreshes layout and drawable state.
 */
package app.epg

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.database2.ItemBackgroundCache
import app.theme.BaseThemeMode
import app.theme.IntPair
import app.theme.ThemeColors
import app.util.AppUtils
import app.util.OffsetKey
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideItemView
import com.albevo.wave_iptv.R
import androidx.core.content.ContextCompat
import app.color.ColorBlender
import app.dialog.DialogHelper
import ui.UiModeHelper
import app.logging.DebugLogger

class ProgramItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Reassigned on every bind to this holder's itemView, so it is null only before the first
     * bindSchedule.
     */
    var guideItemView: ProgramGuideItemView? = null

    /**
     * gapTitle replaces the title when the schedule is a gap. channelId and eventListener are
     * passed only to the long-click handler.
     */
    fun bindSchedule(
        schedule: ProgramGuideSchedule,
        programGuideHolder: ProgramGuideFragment,
        gapTitle: String,
        eventListener: ViewActionListener?,
        channelId: String
    ) {
        val scheduler = programGuideHolder.timeline
        // Unchecked cast: the holder must be built around a ProgramGuideItemView, or binding
        // throws ClassCastException.
        val itemView = itemView as ProgramGuideItemView
        guideItemView = itemView
        if (itemView != null) {
            // The click handler is built with the fragment and this schedule. A recycled view gets
            // a new one on every bind, so it never keeps an old schedule.
            itemView.setOnClickListener(ClickDispatcher2(programGuideHolder, schedule, 5))
        }
        (guideItemView)?.setOnLongClickListener(LongClickHandler2(eventListener, channelId, schedule, 1))
        (guideItemView)?.let {
            val windowStart = scheduler.startTime
            val windowEnd = scheduler.endTime
            // When showProgress is false, the progress bar is hidden instead of updated.
            val isSettings = programGuideHolder.showProgress
            it.schedule = schedule
            val descriptor = AppUtils.getCardSize(it.context)
            OffsetKey(descriptor)
            val textSizeConfig = AppUtils.getUiTextSize(it.context)
            val scale = DebugLogger.densityScale(descriptor)
            // The configured text size is multiplied by a density factor taken from the card size.
            // For example, 16 with a scale of 1.25 gives 20.
            val scaledTextSize = textSizeConfig.textSize * scale
            val titleView = it.titleView
            // Forces one ellipsized line, so a long title ends in an ellipsis instead of wrapping
            // inside the fixed-height cell.
            titleView.setHorizontallyScrolling(false)
            titleView.setEllipsize(TextUtils.TruncateAt.END)
            titleView.setSingleLine(true)
            titleView.setMaxLines(1)
            AppUtils.applyScaledTextSize(titleView, scaledTextSize, 3)
            val lp = it.getLayoutParams()
            if (lp != null) {
                // The height follows the scaled text. It is written only when positive and
                // different, so an unchanged rebind does not trigger a new layout pass.
                val newHeight = AppUtils.scaleDimension(scaledTextSize, it.baseHeight)
                if (newHeight > 0 && lp.height != newHeight) {
                    lp.height = newHeight
                    it.setLayoutParams(lp)
                }
            }
            it.titleView.setVisibility(View.VISIBLE)
            it.titleView.setAlpha(1.0f)
            // Padding is restored only when it differs from the view's stored values. The
            // try/finally makes sure suppressLayout is cleared even if setting the padding throws.
            if (it.titleView.getPaddingStart() != it.titlePaddingStart || it.titleView.getPaddingEnd() != it.titlePaddingEnd || it.titleView.getPaddingTop() != it.titlePaddingTop || it.titleView.getPaddingBottom() != it.titlePaddingBottom) {
                it.isUpdatingPadding = true
                val titleView = it.titleView
                titleView.suppressLayout = true
                try {
                    it.titleView.setPaddingRelative(it.titlePaddingStart, it.titlePaddingTop, it.titlePaddingEnd, it.titlePaddingBottom)
                    // forceLayout flags only the title itself, unlike requestLayout, which also
                    // walks up the parents. It is skipped when a layout is already pending.
                    if (!titleView.isLayoutRequested()) titleView.forceLayout()
                } finally {
                    titleView.suppressLayout = false
                }
                it.isUpdatingPadding = false
            }
            val lp2 = it.getLayoutParams()
            if (lp2 != null) {
                val spacing = it.getResources().getDimensionPixelSize(R.dimen.programguide_item_spacing)
                // The width is the time span converted to pixels, minus the spacing on both sides.
                // For example, a span of 300 px with 4 px spacing gives 292. Very short schedules
                // are clamped to 1, because 0 would collapse the item and negative values such as
                // -1 or -2 mean MATCH_PARENT or WRAP_CONTENT.
                lp2.width = ProgramListUtils.widthBetween(schedule.startsAtMillis, schedule.endsAtMillis) - spacing * 2
                if (lp2.width < 1) lp2.width = 1
                it.setLayoutParams(lp2)
            }
            // Read back from the schedule just assigned to the view, so it is this entry's
            // displayTitle.
            var titleText = it.schedule?.displayTitle
            // Clears tints left by a previous bind, so a classic-mode bind of a recycled view does
            // not keep the themed tints.
            it.progressBar.setProgressTintList(null)
            it.progressBar.setProgressBackgroundTintList(null)
            val ctx = it.getContext()
            val titleLabel = it.titleView
            val progressBar = it.progressBar
            var bgData: ItemBackgroundCache? = null
            // Classic mode skips the shared cache entirely and leaves bgData null.
            if (UiModeHelper.getThemeMode(ctx) != BaseThemeMode.CLASSIC) {
                // The key pairs the identity of the Theme object with a hash computed from the
                // context. A new Theme instance, or a different hash, therefore rebuilds the
                // cache.
                val themeKey = IntPair(
                    System.identityHashCode(ctx.getTheme()),
                    ThemeColors.computeThemeHash(ctx)
                )
                bgData = DialogHelper.cachedBackground
                // Rebuilds only on the first bind or after the key changes. Every other bind
                // reuses the cache instead of resolving about twenty attributes per item.
                if (bgData == null || themeKey != DialogHelper.cachedKey) {
                    val selectedScheduleColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideSelectedSchedule, ctx)
                    val defaultScheduleColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideDefaultSchedule, ctx)
                    val pastScheduleColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuidePastSchedule, ctx)
                    val focusedButtonColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideButtonFocused, ctx)
                    val progressForegroundColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideProgressForeground, ctx)
                    val channelSelectedBorderColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideChannelSelectedBorder, ctx)
                    val channelGradientStartColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideChannelGradientStart, ctx)
                    val channelGradientCenterColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideChannelGradientCenter, ctx)
                    val channelGradientEndColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideChannelGradientEnd, ctx)
                    val channelSelectedGradientStartColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideChannelSelectedGradientStart, ctx)
                    val channelSelectedGradientCenterColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideChannelSelectedGradientCenter, ctx)
                    val channelSelectedGradientEndColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideChannelSelectedGradientEnd, ctx)
                    val timeBadgeBackgroundCenterColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideTimeBadgeCenter, ctx)
                    val timeBadgeEndColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideTimeBadgeEnd, ctx)
                    val timeBadgeBorderColor = ThemeColors.resolveThemeColor(R.attr.waveColorProgramGuideTimeBadgeBorder, ctx)
                    val textPrimaryColor = ThemeColors.resolveThemeColor(R.attr.waveColorTextPrimary, ctx)
                    val textSecondaryColor = ThemeColors.resolveThemeColor(R.attr.waveColorTextSecondary, ctx)
                    val cardBackgroundColor = ThemeColors.resolveThemeColor(R.attr.waveColorCardBackground, ctx)
                    ThemeColors.resolveThemeColor(R.attr.waveColorCardBackgroundDark, ctx)
                    val cardSelectedColor = ThemeColors.resolveThemeColor(R.attr.waveColorCardSelected, ctx)
                    val cardHighlightColor = ThemeColors.resolveThemeColor(R.attr.waveColorCardBackgroundHighlight, ctx)
                    val settingsFocusHighlightColor = ThemeColors.resolveThemeColor(R.attr.waveColorSettingsFocusHighlight, ctx)
                    // Every blended colour here is forced to alpha 255, so a translucent theme
                    // colour cannot make these gradients see-through.
                    val idleTextColor = ColorBlender.setAlpha(ColorBlender.blend(0.18f, timeBadgeEndColor, textPrimaryColor), 255)
                    val idleSegmentColor = ColorBlender.setAlpha(ColorBlender.blend(0.3f, progressForegroundColor, timeBadgeBackgroundCenterColor), 255)
                    val gradient1 = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.34f, selectedScheduleColor, timeBadgeEndColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.24f, selectedScheduleColor, timeBadgeBackgroundCenterColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.12f, selectedScheduleColor, cardHighlightColor), 255)
                    )
                    val gradient2 = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.42f, defaultScheduleColor, selectedScheduleColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.48f, defaultScheduleColor, cardSelectedColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.52f, defaultScheduleColor, cardHighlightColor), 255)
                    )
                    val gradient3 = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.62f, pastScheduleColor, cardSelectedColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.56f, pastScheduleColor, cardHighlightColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.12f, cardBackgroundColor, textPrimaryColor), 255)
                    )
                    // The three focused gradients mix the stops of gradient1, gradient2 and
                    // gradient3, so those must be computed first.
                    val focusedSelectedGradient = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.42f, gradient1[0], focusedButtonColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.34f, gradient1[1], timeBadgeEndColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.24f, gradient1[2], channelSelectedGradientStartColor), 255)
                    )
                    val focusedFutureGradient = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.44f, gradient2[0], focusedButtonColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.32f, gradient2[1], channelSelectedGradientCenterColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.28f, gradient2[2], timeBadgeBackgroundCenterColor), 255)
                    )
                    val focusedGradient = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.34f, gradient3[0], focusedButtonColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.24f, gradient3[1], channelSelectedGradientCenterColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.2f, gradient3[2], timeBadgeBackgroundCenterColor), 255)
                    )
                    val baseGradient = intArrayOf(
                        ColorBlender.setAlpha(channelGradientStartColor, 255),
                        ColorBlender.setAlpha(channelGradientCenterColor, 255),
                        ColorBlender.setAlpha(channelGradientEndColor, 255)
                    )
                    val selectedFutureGradient = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.34f, channelGradientStartColor, selectedScheduleColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.28f, channelGradientCenterColor, timeBadgeBackgroundCenterColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.22f, channelGradientEndColor, cardSelectedColor), 255)
                    )
                    val selectedGradient = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.28f, channelSelectedGradientStartColor, focusedButtonColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.24f, channelSelectedGradientCenterColor, timeBadgeBackgroundCenterColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.16f, channelSelectedGradientEndColor, selectedScheduleColor), 255)
                    )
                    val overlayGradient = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.26f, selectedScheduleColor, channelSelectedGradientStartColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.24f, channelGradientCenterColor, timeBadgeBackgroundCenterColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.1f, channelGradientEndColor, gradient1[2]), 255)
                    )
                    val userBaseGradient = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.28f, overlayGradient[0], selectedScheduleColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.26f, overlayGradient[1], timeBadgeEndColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.2f, overlayGradient[2], cardSelectedColor), 255)
                    )
                    val userOverlayGradient = intArrayOf(
                        ColorBlender.setAlpha(ColorBlender.blend(0.32f, overlayGradient[0], focusedButtonColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.28f, overlayGradient[1], timeBadgeEndColor), 255),
                        ColorBlender.setAlpha(ColorBlender.blend(0.24f, overlayGradient[2], channelSelectedGradientCenterColor), 255)
                    )
                    val selectedBorderBlend = ColorBlender.blend(0.38f, channelSelectedBorderColor, focusedButtonColor)
                    // Alpha is raised to a minimum, never lowered. A blend with alpha 80 becomes
                    // 118, while one with alpha 200 stays 200.
                    val selectedBorderColor = ColorBlender.setAlpha(selectedBorderBlend, maxOf(Color.alpha(selectedBorderBlend), 118))
                    val hoverBorderBlend = ColorBlender.blend(0.36f, focusedButtonColor, settingsFocusHighlightColor)
                    val hoverBorderColor = ColorBlender.setAlpha(hoverBorderBlend, maxOf(Color.alpha(hoverBorderBlend), 56))
                    val focusedBorderBlend = ColorBlender.blend(0.34f, channelSelectedBorderColor, focusedButtonColor)
                    val focusedBorderColor = ColorBlender.setAlpha(focusedBorderBlend, maxOf(Color.alpha(focusedBorderBlend), 104))
                    val hoverColor = DialogHelper.colorWithAlpha(focusedButtonColor, 26)
                    val idleBorderBlend = ColorBlender.blend(0.28f, channelSelectedBorderColor, timeBadgeBorderColor)
                    val idleBorderColor = ColorBlender.setAlpha(idleBorderBlend, maxOf(Color.alpha(idleBorderBlend), 122))
                    val subtleHoverColor = DialogHelper.colorWithAlpha(focusedButtonColor, 26)
                    // A StateListDrawable uses the first state set the view matches, so order
                    // matters. Focused and activated must come before focused alone, and the empty
                    // set last is the default. A focused future item gets focusedFutureGradient,
                    // an unfocused future item gets gradient2, and an item with no matching state
                    // gets gradient3.
                    val backgroundState = StateListDrawable().apply {
                        addState(intArrayOf(android.R.attr.state_focused, android.R.attr.state_activated), DialogHelper.buildStateDrawable(focusedSelectedGradient, selectedBorderColor, 4.0f, hoverBorderColor))
                        addState(intArrayOf(android.R.attr.state_focused, R.attr.state_is_future), DialogHelper.buildStateDrawable(focusedFutureGradient, selectedBorderColor, 4.0f, hoverBorderColor))
                        addState(intArrayOf(android.R.attr.state_focused), DialogHelper.buildStateDrawable(focusedGradient, selectedBorderColor, 4.0f, hoverBorderColor))
                        addState(intArrayOf(android.R.attr.state_selected, android.R.attr.state_activated), DialogHelper.buildStateDrawable(gradient1, focusedBorderColor, 4.0f, hoverColor))
                        addState(intArrayOf(android.R.attr.state_selected), DialogHelper.buildStateDrawable(gradient2, focusedBorderColor, 4.0f, hoverColor))
                        addState(intArrayOf(android.R.attr.state_activated), DialogHelper.buildStateDrawable(gradient1, 0, 4.0f, DialogHelper.colorWithAlpha(0, 24)))
                        addState(intArrayOf(R.attr.state_is_future), DialogHelper.buildStateDrawable(gradient2, 0, 4.0f, DialogHelper.colorWithAlpha(0, 18)))
                        addState(intArrayOf(), DialogHelper.buildStateDrawable(gradient3, 0, 4.0f, 0))
                    }
                    val configuredBackground = DialogHelper.buildLayerDrawable(
                        baseGradient,
                        selectedFutureGradient,
                        selectedGradient,
                        idleBorderColor,
                        selectedBorderColor,
                        subtleHoverColor,
                        DialogHelper.colorWithAlpha(hoverBorderColor, 22)
                    )
                    val userBackground = DialogHelper.buildLayerDrawable(
                        overlayGradient,
                        userBaseGradient,
                        userOverlayGradient,
                        idleBorderColor,
                        selectedBorderColor,
                        DialogHelper.colorWithAlpha(subtleHoverColor, 2),
                        DialogHelper.colorWithAlpha(hoverBorderColor, 30)
                    )
                    // The first matching state wins here too. Focused, selected and activated
                    // titles use the primary colour. Future titles and all others use blends of
                    // primary and secondary at 0.1 and 0.18.
                    val textColorList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_focused),
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf(android.R.attr.state_activated),
                            intArrayOf(R.attr.state_is_future),
                            intArrayOf()
                        ),
                        intArrayOf(
                            textPrimaryColor,
                            textPrimaryColor,
                            textPrimaryColor,
                            ColorBlender.blend(0.1f, textPrimaryColor, textSecondaryColor),
                            ColorBlender.blend(0.18f, textPrimaryColor, textSecondaryColor)
                        )
                    )
                    // Focused items use idleTextColor, activated or selected items use
                    // idleSegmentColor, and all others use the plain progress foreground colour.
                    val progressTintList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_focused),
                            intArrayOf(android.R.attr.state_activated),
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf()
                        ),
                        intArrayOf(idleTextColor, idleSegmentColor, idleSegmentColor, progressForegroundColor)
                    )
                    // Stored in the cache's fourth slot, which the apply branch below sets as the
                    // progress background tint. Alphas run from 22 to 54 depending on state.
                    val borderTintList = ColorStateList(
                        arrayOf(
                            intArrayOf(android.R.attr.state_focused),
                            intArrayOf(android.R.attr.state_activated),
                            intArrayOf(android.R.attr.state_selected),
                            intArrayOf()
                        ),
                        intArrayOf(
                            DialogHelper.colorWithAlpha(channelSelectedBorderColor, 54),
                            DialogHelper.colorWithAlpha(timeBadgeBorderColor, 34),
                            DialogHelper.colorWithAlpha(timeBadgeBorderColor, 44),
                            DialogHelper.colorWithAlpha(textSecondaryColor, 22)
                        )
                    )
                    // Only the constant state is cached. Each item can then create its own
                    // drawable from it instead of sharing one drawable object between views.
                    val backgroundConstantState = backgroundState.constantState
                    configuredBackground.constantState
                    userBackground.constantState
                    ColorBlender.blend(0.22f, textPrimaryColor, textSecondaryColor)
                    ColorBlender.blend(0.04f, textPrimaryColor, textSecondaryColor)
                    bgData = ItemBackgroundCache(
                        backgroundConstantState,
                        textColorList,
                        progressTintList,
                        borderTintList
                    )
                    // The key and the value are written together, so a later bind under the same
                    // theme finds a matching cache.
                    DialogHelper.cachedKey = themeKey
                    DialogHelper.cachedBackground = bgData
                }
            }
            // Reached only in classic mode, because every other mode has set bgData by this point.
            if (bgData == null) {
                val isClassic = UiModeHelper.getThemeMode(ctx) == BaseThemeMode.CLASSIC
                val bgRes = if (isClassic)
                    R.drawable.programguide_item_program_background_classic
                else
                    R.drawable.programguide_item_program_background
                it.setBackgroundResource(bgRes)
                val progressDrawable = ContextCompat.getDrawable(it.getContext(), R.drawable.progress_bar_gradient)
                // mutate() gives this view its own drawable state, so progress drawn on one item
                // does not show on others loaded from the same resource.
                it.progressBar.setProgressDrawable(progressDrawable?.mutate())
            } else {
                val bgState = bgData.backgroundState
                // newDrawable plus mutate gives each item a separate drawable from the shared
                // state. A null state falls back to an empty GradientDrawable.
                val bgDrawable = if (bgState != null) bgState.newDrawable(ctx.getResources()).mutate() else GradientDrawable()
                it.setBackground(bgDrawable)
                titleLabel.setTextColor(bgData.textColors)
                progressBar.setProgressTintList(bgData.progressTint)
                progressBar.setProgressBackgroundTintList(bgData.progressBackgroundTint)
            }
            it.setClickable(schedule.isClickable)
            // Gaps always show gapTitle. An empty title, whether from the schedule or from an
            // empty gapTitle, becomes the no-program string. A null title stays null.
            if (schedule.isGap) titleText = gapTitle
            if (titleText != null && titleText.length == 0) titleText = it.getResources().getString(R.string.programguide_title_no_program)
            val now = System.currentTimeMillis()
            // Compared with the wall clock at bind time. A schedule starting 1 ms from now counts
            // as future; one starting exactly now does not.
            it.isFuture = schedule.startsAtMillis > now
            it.titleView.setText(titleText)
            // The bar's maximum uses the same time-to-pixel conversion as the width above, but
            // without subtracting the spacing.
            val progressMax = ProgramListUtils.widthBetween(schedule.startsAtMillis, schedule.endsAtMillis)
            it.progressBar.setMax(progressMax)
            if (isSettings) {
                it.updateProgress(System.currentTimeMillis())
            } else {
                it.progressBar.setVisibility(View.GONE)
            }
            val contentDescText = it.titleView.getText()?.toString() ?: ""
            Math.ceil(it.titleView.getPaint().measureText(contentDescText).toDouble())
            // Width of the first two visible characters of the title
            val contentDesc = contentDescText.trim().take(2)
            // trim() drops leading spaces first, so "  News" measures "Ne". A one-character title
            // measures just that character, and an empty title gives 0. The ceiling rounds up, so
            // 23.2 px becomes 24.
            it.titlePrefixWidth = Math.ceil(it.titleView.getPaint().measureText(contentDesc).toDouble()).toFloat().toInt()
            ProgramListUtils.widthBetween(windowStart, windowEnd)
            // Only a view already laid out with a real width is refreshed. A fresh view waits for
            // its first layout pass instead.
            if (it.isLaidOut() && it.getWidth() > 0) {
                it.refreshLayout()
            }
            // Done last, so the state lists above are evaluated against the view's state after
            // every property has been set.
            it.refreshDrawableState()
        }
    }
}
