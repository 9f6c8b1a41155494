/*
 * Renders content-management UI state and reacts to one-shot events for a playlist
 * content-management fragment, as a FlowCollector whose kind picks the branch. Kind 0 receives a
 * PlaylistContentManagementUiState and fills the fragment's header, metric cards and four content
 * rows from its snapshot. It then locks the controls, shows or hides a progress overlay, and
 * blocks back navigation in a SettingsActivity while busy. Any other kind receives a
 * ContentManagementEvent: a confirmation request opens a dialog whose confirm button is wired to a
 * listener holding the fragment and request, and a message becomes a toast. Equality and hash come
 * from a function reference to the fragment's render or handleEvent method, so collectors for the
 * same fragment and kind compare equal.
 */
package app.epg

import android.text.format.Formatter
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.SettingsActivity
import app.contentmanagement.state.ContentType
import app.contentmanagement.state.ContentManagementEvent
import app.contentmanagement.state.PlaylistContentManagementUiState
import app.contentmanagement.state.ShowConfirmation
import app.contentmanagement.state.ShowMessage
import app.dialog.DialogClickHandler
import app.dialog.DispatchingClickListener
import kotlin.jvm.internal.AdaptedFunctionReference
import kotlin.jvm.internal.FunctionAdapter
import kotlinx.coroutines.flow.FlowCollector
import obrafen.ui.DialogStyler
import app.theme.ThemeColors
import app.util.AppUtils

/**
 * Flow collector bound to [PlaylistContentManagementFragment]:
 * kind 0 renders the UI state, any other kind handles one-shot events.
 */
class ContentManagementCollector(
    private val fragment: PlaylistContentManagementFragment,
    private val kind: Int,
) : FlowCollector<Any?>, FunctionAdapter {

    /**
     * The value is cast by kind without a check, so a state sent to a non-zero collector, or an
     * event sent to kind 0, fails with a cast exception.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as PlaylistContentManagementUiState
                val snapshot = state.snapshot
                val contentRows = fragment.contentRows
                // With a null snapshot the header, metric cards and rows keep what they last
                // showed; only the locking, overlay and back handling below still run.
                if (snapshot != null) {
                    fragment.tvTarget.text = fragment.getString(R.string.content_management_target_playlist_format, snapshot.playlistName)
                    var profile = snapshot.activeUserName
                    // isBlank treats an empty or whitespace-only name as missing, so "  " shows
                    // the unknown-profile string.
                    if (profile.isBlank()) {
                        profile = fragment.getString(R.string.content_management_unknown_profile)
                    }
                    fragment.tvMeta.text = profile
                    fragment.tvDbValue.text = Formatter.formatShortFileSize(fragment.requireContext(), snapshot.databaseBytes)
                    fragment.tvDbLabel.text = fragment.getString(R.string.content_management_db_hint)

                    val metricCards = fragment.metricCards
                    // getValue throws if metricCards has no "cache" or "temp" entry, so the
                    // fragment must build both cards before the first non-null snapshot arrives.
                    val cacheCard = metricCards.getValue("cache")
                    val cacheLabel = fragment.getString(R.string.content_management_measured_size)
                    cacheCard.valueText.text = Formatter.formatShortFileSize(fragment.requireContext(), snapshot.cacheBytes)
                    cacheCard.labelText.text = cacheLabel
                    val tempCard = metricCards.getValue("temp")
                    val tempLabel = fragment.getString(R.string.content_management_temp_hint)
                    tempCard.valueText.text = Formatter.formatShortFileSize(fragment.requireContext(), snapshot.tempBytes)
                    tempCard.labelText.text = tempLabel

                    val availability = snapshot.effectivePolicy
                    // Each row gets its count, byte size and availability flag from
                    // effectivePolicy; getValue requires all four ContentType entries to exist in
                    // contentRows.
                    fragment.bindContentRow(contentRows.getValue(ContentType.CHANNELS), snapshot.channels.count, snapshot.channels.sizeBytes, availability.channels)
                    fragment.bindContentRow(contentRows.getValue(ContentType.MOVIES), snapshot.movies.count, snapshot.movies.sizeBytes, availability.movies)
                    fragment.bindContentRow(contentRows.getValue(ContentType.SERIES), snapshot.series.count, snapshot.series.sizeBytes, availability.series)
                    fragment.bindContentRow(contentRows.getValue(ContentType.EPG), snapshot.epg.count, snapshot.epg.sizeBytes, availability.epg)
                }

                // While an operation is running, every action is locked.
                val busy = state.isNavigationBlocked
                val enabled = !busy
                fragment.btnChangePlaylist.isEnabled = enabled
                // These two buttons are nullable, and ?. skips whichever one is absent.
                fragment.cacheActionButton?.isEnabled = enabled
                fragment.smartCleanupButton?.isEnabled = enabled
                for (row in contentRows.values) {
                    val deleteButton = row.deleteButton
                    // This only ever turns a button off: while busy every delete button is
                    // disabled, and when idle each keeps its current state, which bindContentRow
                    // set above if a snapshot was present.
                    deleteButton.isEnabled = !busy && deleteButton.isEnabled
                }

                val operation = state.operationState
                // Visibility, focusability and clickability all follow whether an operation
                // exists, so a shown overlay takes clicks and focus over the controls beneath it.
                fragment.overlay.visibility = if (operation != null) View.VISIBLE else View.GONE
                fragment.overlay.isFocusable = operation != null
                fragment.overlay.isClickable = operation != null
                if (operation != null) {
                    fragment.overlayTitle.text = operation.title
                    fragment.overlayMessage.text = operation.message
                    val progress = operation.overallPercent
                    // For example, overallPercent 40 sets the bar to 40 and formats the percent
                    // text with the same format string used for each step's percent.
                    fragment.overlayProgress.progress = progress
                    fragment.overlayPercent.text = fragment.getString(R.string.content_management_percent_format, progress)
                    // Step views are rebuilt from scratch on every state, so repeated emissions
                    // never stack duplicate lines.
                    fragment.overlaySteps.removeAllViews()
                    for (step in operation.steps) {
                        val stepView = TextView(fragment.requireContext())
                        stepView.text = fragment.getString(R.string.content_management_step_progress_format, step.label, fragment.getString(R.string.content_management_percent_format, step.percent))
                        stepView.setTextColor(ThemeColors.resolveColor(R.color.text_primary, fragment.requireContext()))
                        stepView.textSize = 12.0f
                        // Finished steps are dimmed to 82% opacity so the running ones stand out.
                        stepView.alpha = if (!step.done) 1.0f else 0.82f
                        stepView.setPadding(0, 0, 0, fragment.dp(6))
                        fragment.overlaySteps.addView(stepView)
                    }
                    // Focus moves onto the overlay so that focus does not stay on the disabled
                    // controls behind it.
                    fragment.overlay.requestFocus()
                } else {
                    // Clears step lines left over from a finished operation, so they do not
                    // reappear when the next operation opens the overlay.
                    fragment.overlaySteps.removeAllViews()
                }

                // The back callback is active only while busy, so back presses are intercepted
                // just during an operation.
                fragment.onBackPressedCallback?.isEnabled = busy
                val activity = fragment.activity as? SettingsActivity
                if (activity != null) {
                    activity.backBlocked = busy
                    if (!busy) {
                        activity.backBlocked = false
                    } else {
                        activity.backBlocked = true
                        // While busy, the activity re-resolves its checked navigation id and
                        // reapplies the check and highlight; -1 means no id was resolved and
                        // nothing is reapplied.
                        val position = activity.resolveCheckedNavId()
                        if (position != -1) {
                            activity.setNavCheckedItem(position)
                            activity.highlightNavItem(position)
                        }
                    }
                }
            }
            else -> {
                val event = value as ContentManagementEvent
                if (event is ShowConfirmation) {
                    val request = event.request
                    val deleteTarget = request.deleteSelection
                    val title = request.title
                    val message = request.message
                    // A request with deleteSelection gets a dialog with a custom view. Otherwise,
                    // a request with a preset gets a plain message dialog, and a request with
                    // neither shows no dialog.
                    if (deleteTarget != null) {
                        val layout = LinearLayout(fragment.requireContext())
                        layout.orientation = LinearLayout.VERTICAL
                        layout.setPadding(fragment.dp(8), fragment.dp(8), fragment.dp(8), fragment.dp(2))
                        val messageView = TextView(fragment.requireContext())
                        messageView.text = message
                        messageView.setTextColor(ThemeColors.resolveColor(R.color.text_primary, fragment.requireContext()))
                        messageView.textSize = 13.0f
                        layout.addView(messageView)
                        // Optional checkbox to also remove the EPG data.
                        val epgCheckBox: CheckBox?
                        if (request.suggestDeleteEpg) {
                            // The checkbox starts checked, so EPG removal is on unless the user
                            // unticks it; without the suggestion the variable stays null.
                            epgCheckBox = CheckBox(fragment.requireContext())
                            epgCheckBox.text = fragment.getString(R.string.content_management_delete_epg_too)
                            epgCheckBox.isChecked = true
                            epgCheckBox.setTextColor(ThemeColors.resolveColor(R.color.text_primary, fragment.requireContext()))
                            epgCheckBox.setPadding(0, fragment.dp(12), 0, 0)
                            layout.addView(epgCheckBox)
                        } else {
                            epgCheckBox = null
                        }
                        val builder = DialogStyler.builder(fragment.requireContext()).setTitle(title).setView(layout)
                        // The confirm listener receives the fragment, the request and the
                        // checkbox, which is null when no EPG option was shown. Cancel has no
                        // listener and only closes the dialog.
                        builder.setPositiveButton(fragment.getString(R.string.content_management_confirm_action), DispatchingClickListener(fragment, request, epgCheckBox, 2))
                        builder.setNegativeButton(fragment.getString(R.string.ui_annuler), null)
                        val dialog = builder.create()
                        // Styling runs after create and before show, on both dialog paths.
                        DialogStyler.style(dialog, null)
                        dialog.show()
                    } else {
                        val pendingAction = request.preset
                        if (pendingAction != null) {
                            val builder = DialogStyler.builder(fragment.requireContext()).setTitle(title)
                            builder.setMessage(message)
                            builder.setPositiveButton(fragment.getString(R.string.content_management_confirm_action), DialogClickHandler(fragment, pendingAction, 11))
                            builder.setNegativeButton(fragment.getString(R.string.ui_annuler), null)
                            val dialog = builder.create()
                            DialogStyler.style(dialog, null)
                            dialog.show()
                        }
                    }
                } else if (event is ShowMessage) {
                    // Only ShowConfirmation and ShowMessage are handled; any other event type
                    // passes through with no effect.
                    AppUtils.makeToast(fragment.requireContext(), event.message, 0).show()
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Any collector that also implements FunctionAdapter is compared by its function
        // reference, so two instances with the same fragment and kind are equal.
        return if (other is FlowCollector<*> && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    /**
     * The reference is bound to this fragment: kind 0 points at render, and every other kind
     * points at handleEvent, which matches the split in emit.
     */
    override fun getFunctionDelegate(): Function<*> {
        return when (kind) {
            0 -> AdaptedFunctionReference(
                2, fragment, PlaylistContentManagementFragment::class.java, "render",
                "render(Lcom/albevo/wave_iptv/contentmanagement/PlaylistContentManagementUiState;)V", 4
            )
            else -> AdaptedFunctionReference(
                2, fragment, PlaylistContentManagementFragment::class.java, "handleEvent",
                "handleEvent(Lcom/albevo/wave_iptv/contentmanagement/PlaylistContentManagementEvent;)V", 4
            )
        }
    }

    /**
     * The hash uses the same delegate as equals, so equal collectors always give equal hash codes.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
