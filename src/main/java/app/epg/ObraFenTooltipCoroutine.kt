/*
 * Shows the options popup for one EPG row. Channel, favourite, history and group state load first
 * on the IO dispatcher. The rest runs in the caller's context and works out which actions apply:
 * reminder, recording, hiding, sorting, renaming and others. Each action gets a stable id, and a
 * visibility flag decides whether it appears as a row in a focus-keeping list. A row click is
 * matched back to its handler by that id. The popup is stored in `fragment.popupWindow`, placed
 * next to the anchor view and kept on screen. Any failure other than cancellation is logged and
 * shown as a toast.
 */
package app.epg

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.ProgramState
import temporal.temporalStateOf

/**
 * `rangeStart`, `rangeEnd` and `position` go only to the channel-state loader, and
 * `fallbackChannelId` stands in when the loaded channel has no usable user id.
 */
class ObraFenTooltipCoroutine(
    private val fragment: EpgFragment,
    private val fallbackChannelId: Long,
    private val program: ProgramGuideSchedule?,
    private val channelId: String,
    private val anchorView: View,
    private val rangeStart: Long,
    private val rangeEnd: Long,
    private val position: Int?,
) {
    /** One row of the options popup: shown when [isVisible], running [onClick] when chosen. */
    private class MenuAction(
        val stableId: Long,
        val iconResId: Int,
        val iconTintResId: Int,
        val label: String,
        val isVisible: Boolean,
        val onClick: () -> Unit
    )

    /**
     * Resumes in the caller's context after the IO load and then inflates views and shows a
     * `PopupWindow`, so it must be called from a coroutine on the main thread.
     */
    suspend fun invoke() {
        try {

            val loadedState = withContext(Dispatchers.IO) {
                ResolveChannelLambda(fragment, rangeStart, rangeEnd, position, channelId, program, fallbackChannelId)()
            }
            // The fragment may have detached while the load ran, so nothing is inflated or shown
            // then.
            if (!fragment.isAdded || fragment.context == null) return

            val channel = loadedState.channel
            val mutationContext = loadedState.mutationContext
            // The channel's user id; -1 or null is treated as missing, and the id passed in is used
            // instead.
            val actualChannelId = channel?.userId.takeIf { it != -1L && it != null } ?: fallbackChannelId
            // A non-blank `urlStream` wins over `tvgLogo`, and the value is null when there is no
            // channel. It is passed to the recording and open-with actions.
            val channelLogoUrl = channel?.urlStream?.takeIf { it.isNotBlank() } ?: channel?.tvgLogo
            val nowMs = System.currentTimeMillis()
            // In grid mode the schedule entry is first reconciled against the current time, while
            // other modes use it as given.
            val currentProgram = program?.let { p ->
                if (fragment.viewMode == ViewMode.GRID) fragment.reconcileGridSchedule(p, nowMs) else p
            }
            // True only for a program whose start is still in the future, so the reminder row is
            // hidden for running, past or missing programs.
            val isUpcoming =
                program?.let { it.startsAtMillis > nowMs } ?: false
            val canRecordProgramState = EpgFragment.isRecordable(nowMs, fragment, currentProgram)
            // When the program itself can't be recorded, fall back to the channel or the shown schedule
            val fallbackProgram = if (canRecordProgramState) {
                null
            } else {
                // Outside grid mode the fallback is allowed only if the resolved bounds end after
                // now and after their own start. For example, bounds (1000, 900) are rejected. In
                // grid mode, or with no program, it is always allowed.
                val fallbackAllowed = if (program != null && fragment.viewMode != ViewMode.GRID) {
                    val bounds = fragment.resolveRecordingBounds(program, nowMs, "fallback")
                    bounds.second > nowMs &&
                        bounds.second > bounds.first
                } else {
                    true
                }
                if (!fallbackAllowed) {
                    null
                } else if (channel != null && !channel.tvgLogo.isNullOrBlank()) {
                    EpgFragment.fallbackProgramForChannel(fragment, channel)
                } else {
                    currentProgram?.let { EpgFragment.fallbackProgramForSchedule(fragment, it) }
                }
            }
            // The record row appears when the program itself is recordable or a fallback recording
            // target exists.
            val canRecordSelection = canRecordProgramState || fallbackProgram != null
            val popupTemporalState = currentProgram?.let { EpgFragment.buildTimeRange(nowMs, fragment, it) }
            // Rendered state is computed only for a positive start and an end after it, and is
            // UNKNOWN otherwise. Like the bounds below, it feeds only the debug log.
            val recordRendered = currentProgram?.let { rp ->
                val rs = rp.startsAtMillis
                val re = rp.endsAtMillis
                if (rs > 0L && re > rs) temporalStateOf(rs, re, nowMs) else ProgramState.UNKNOWN
            }
            val popupRecordingBounds = currentProgram?.let {
                fragment.resolveRecordingBounds(it, nowMs, "menu")
            }
            android.util.Log.d(
                "com.albevo.wave_iptv.EpgFragment",
                "recordingMenu: channelId=$channelId actualChannelId=${loadedState.actualChannelId}" +
                    " scheduleId=${currentProgram?.programId}" +
                    " programId=${(currentProgram?.program as? SimpleProgram)?.id}" +
                    " title=${currentProgram?.displayTitle}" +
                    " canRecordProgram=$canRecordProgramState" +
                    " hasFallback=${fallbackProgram != null}" +
                    " canRecordSelection=$canRecordSelection" +
                    " temporalState=$popupTemporalState" +
                    " renderedTemporalState=$recordRendered" +
                    " now=$nowMs" +
                    " renderedStart=${currentProgram?.startsAtMillis}" +
                    " renderedEnd=${currentProgram?.endsAtMillis}" +
                    " boundsStart=${popupRecordingBounds?.first}" +
                    " boundsEnd=${popupRecordingBounds?.second}"
            )
            val flatItems = mutationContext?.items
            // Sorting needs a mutation context, at least two items whose entity is not visible,
            // EPG view mode and no pending retry. For example, three items with two hidden give a
            // count of 2, which passes.
            val canSort = mutationContext != null &&
                (flatItems?.count { !it.entity.visible } ?: 0) > 1 &&
                fragment.viewMode == ViewMode.EPG && !fragment.pendingRetry
            // The mutation target's visibility takes precedence, then the channel's, and false is
            // the default when neither exists.
            val isVisible = mutationContext?.targetItem?.entity?.visible ?: (channel?.visible ?: false)
            // The title falls back from the program title, to the channel name, to the text
            // already on the anchor row, and finally to a formatted string holding the raw channel
            // id.
            val channelName = program?.displayTitle
                ?: channel?.displayName
                ?: anchorView.findViewById<TextView>(R.id.channel_name)?.text
                ?: fragment.getString(R.string.epg_channel_with_id, channelId)
            val inflater = LayoutInflater.from(fragment.requireContext())
            // Inflated without a parent because the view becomes the content of a `PopupWindow`
            // rather than part of the fragment's hierarchy.
            val tooltipView = inflater.inflate(R.layout.epg_options_tooltip, null)
            val tvContentTitle = tooltipView.findViewById<TextView>(R.id.tvContentTitle)
            val rvObraFen = tooltipView.findViewById<RecyclerView>(R.id.rvObraFen)
            tvContentTitle.text = channelName
            tvContentTitle.isSelected = true
            val isFavorite = loadedState.isFavorite
            val favoriteIcon = if (isFavorite) R.drawable.ic_star_filled else R.drawable.ic_star_empty
            val favoriteColor = if (isFavorite) R.color.premium_gold else R.color.colorAccent
            val favoriteLabel = fragment.getString(if (isFavorite) R.string.tooltip_remove_favorite else R.string.tooltip_add_favorite)
            fun addAction(popupActions: MutableList<MenuAction>, stableId: Long, iconResId: Int, iconTintResId: Int, label: String, isVisible: Boolean, onClick: () -> Unit) {
                popupActions.add(MenuAction(stableId, iconResId, iconTintResId, label, isVisible, onClick))
            }
            val popupActions = mutableListOf<MenuAction>()
            // The ids 0x01 to 0x0B are distinct and are the only link between a clicked row and
            // its handler. A repeated id would leave only the last action reachable through
            // `actionsById`.
            addAction(popupActions, 0x01L, favoriteIcon, favoriteColor, favoriteLabel, true, EpgScheduleAction(fragment, actualChannelId, loadedState, 1))
            addAction(popupActions, 0x02L, R.drawable.ic_time, R.color.warning_color, fragment.getString(R.string.ui_definir_un_rappel), isUpcoming && program != null, EpgCallbackAction(actualChannelId, fragment, program))
            addAction(popupActions, 0x03L, R.drawable.ic_replay, R.color.warning_color, fragment.getString(R.string.tooltip_record_program), canRecordSelection, BroadcastInfoBuilder(currentProgram, fallbackProgram, channel, loadedState, fragment, channelLogoUrl, canRecordProgramState))
            addAction(popupActions, 0x04L, R.drawable.ic_history, R.color.warning_color, fragment.getString(R.string.ui_supprimer_de_lhistorique), loadedState.isInHistory, EpgLambda(fragment, actualChannelId, loadedState, channelId))
            addAction(popupActions, 0x05L, R.drawable.ic_add, R.color.custom_group_success_green, fragment.getString(R.string.custom_groups_add_to_group), loadedState.availableCustomGroups.isNotEmpty(), EpgLambda(fragment, anchorView, loadedState, actualChannelId))
            addAction(popupActions, 0x06L, R.drawable.ic_edit_pencil, R.color.colorAccent, fragment.getString(R.string.btn_renommer), mutationContext != null, GroupRenameDialogAction(fragment, anchorView, channelId, program, channel, channelName, 1))
            // Both the hide/show row and the sort row are visible only with a program, and their
            // lambdas also do nothing without one.
            addAction(popupActions, 0x07L, R.drawable.ic_visibility, if (isVisible) R.color.custom_group_success_green else R.color.colorError, fragment.getString(if (isVisible) R.string.tooltip_show_channel else R.string.tooltip_hide_channel), mutationContext != null && program != null, { program?.let { EpgFragmentAction2(fragment, channelId, it, 1)() } })
            addAction(popupActions, 0x08L, R.drawable.ic_sort, R.color.colorAccent, fragment.getString(R.string.channel_order_action), canSort && program != null, { program?.let { EpgFragmentAction2(fragment, channelId, it, 3)() } })
            addAction(popupActions, 0x09L, R.drawable.ic_info_outline, R.color.colorAccent, fragment.getString(R.string.ui_afficher_les_details), program != null, ProgramDetailsAction(program, fragment))
            // This row, the favourite row and the open-with row are always visible, so the list
            // always holds at least three rows.
            addAction(popupActions, 0x0AL, R.drawable.ic_epg, R.color.colorAccent, fragment.getString(R.string.tooltip_manual_epg_assignment), true, EpgScheduleAction(fragment, actualChannelId, loadedState, 0))
            addAction(popupActions, 0x0BL, R.drawable.ic_link_outline, R.color.colorAccent, fragment.getString(R.string.chooser_title_open_with), true, ChannelPlayLauncher(channelLogoUrl, fragment, program, actualChannelId, loadedState, channel, anchorView, channelId))
            // Hidden actions are dropped before mapping, so adapter items and the id lookup
            // contain exactly the same actions.
            val visibleActions = popupActions.filter { it.isVisible }
            val adapterItems = visibleActions.map { action ->
                obrafen.ui.ObraFenActionItem(
                    stableId = action.stableId,
                    iconResId = action.iconResId,
                    iconTintResId = action.iconTintResId,
                    label = action.label,
                )
            }
            val actionsById = visibleActions.associateBy { it.stableId }
            fragment.requireContext()
            val lm = StickyFocusLinearLayoutManager().apply {
                edgeCount = 2
                anchorFraction = 0.5f
            }
            rvObraFen.layoutManager = lm
            rvObraFen.itemAnimator = null
            val MAX_VISIBLE = 5
            val actionCount = adapterItems.size
            val itemHeight = fragment.resources.getDimensionPixelSize(R.dimen.epg_options_action_item_height)
            // The list height is capped at five rows, and the rest scroll. For example, 7 actions
            // with a 48px item height give 5 × 48 = 240px.
            val listHeight = minOf(actionCount, MAX_VISIBLE) * itemHeight
            rvObraFen.layoutParams = (rvObraFen.layoutParams
                ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).apply {
                height = if (actionCount > 0) listHeight else ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // A click casts the item back to `ObraFenActionItem` and runs the handler with the
            // same stable id. An id missing from the map does nothing.
            rvObraFen.adapter = ContentAdapter(ArrayList<Any>(adapterItems)) { item ->
                actionsById[(item as obrafen.ui.ObraFenActionItem).stableId]?.onClick?.invoke()
            }
            val popupWidth = fragment.resources.getDimensionPixelSize(R.dimen.epg_options_popup_width)
            // The `true` argument makes the popup focusable, so remote or key navigation goes into
            // it. Keeping it on the fragment lets other fragment code reach or dismiss it, and the
            // dismiss listener is attached right after.
            fragment.popupWindow = PopupWindow(tooltipView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true).apply {
                animationStyle = android.R.style.Animation_Dialog
            }
            fragment.popupWindow?.isOutsideTouchable = true
            tooltipView.elevation = 24f
            fragment.popupWindow?.setOnDismissListener(PopupDismissListener(fragment, 0))
            // Measuring with the exact popup width and an unspecified height yields the full
            // content height needed for placement before anything is on screen.
            tooltipView.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val popupHeight = tooltipView.measuredHeight
            val xy = IntArray(2)
            anchorView.getLocationOnScreen(xy)
            val anchorX = xy[0]
            val anchorY = xy[1]
            val anchorW = anchorView.width
            val anchorH = anchorView.height
            // The popup is centred horizontally on the anchor. For example, anchor x 100, width
            // 200 and popup width 300 give 100 + 100 − 150 = 50.
            val popupX = anchorX + anchorW / 2 - popupWidth / 2
            // Grid mode centres the popup vertically on the anchor, and other modes place it just
            // above the anchor.
            val popupY = if (fragment.viewMode == ViewMode.GRID) anchorY + anchorH / 2 - popupHeight / 2 else anchorY - popupHeight
            val screenW = fragment.resources.displayMetrics.widthPixels
            val screenH = fragment.resources.displayMetrics.heightPixels
            var finalX = popupX
            // Clamped to the left and right screen edges, with the right clamp applied last, so a
            // popup wider than the screen ends up with a negative x.
            if (finalX < 0) finalX = 0
            if (finalX + popupWidth > screenW) finalX = screenW - popupWidth
            var finalY = popupY
            // A popup that would start above the screen is moved directly below the anchor
            // instead.
            if (finalY < 0) finalY = anchorY + anchorH
            // On bottom overflow the popup goes above the anchor. If that is also off the top, it
            // is pinned to the screen bottom, or to y 0 when it is taller than the screen.
            if (finalY + popupHeight > screenH) {
                finalY = anchorY - popupHeight
                if (finalY < 0) finalY = maxOf(0, screenH - popupHeight)
            }
            fragment.popupWindow?.showAtLocation(anchorView, Gravity.NO_GRAVITY, finalX, finalY)
            // Posted so the focus request runs after the popup's views are attached and laid out.
            rvObraFen.post { rvObraFen.requestFocus() }

        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            android.util.Log.e("com.albevo.wave_iptv.EpgFragment", "showObraFenTooltipScrollable: failed to show popup", e)
            // Focus is handed to the loading overlay before the fragment's reference to it is
            // cleared.
            fragment.loadingOverlay?.requestFocus()
            fragment.loadingOverlay = null
            // The toast is shown only while the fragment is still attached and has a context.
            if (fragment.isAdded && fragment.context != null) {
                ToastUtils.showLongToast(fragment, R.string.error_tooltip_options, 0)
            }
        }
    }
}
