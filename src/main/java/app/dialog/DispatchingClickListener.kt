/*
 * Implements one dialog click listener that serves many dialogs. The constructor stores three
 * untyped slots (target, extra, payload) and a case number. onClick casts those slots to the types
 * that case expects before it acts. Case 0 logs in to OpenSubtitles on an IO coroutine and posts
 * the results back on the main thread; the other cases save preferences, switch audio tracks,
 * update content-management state, schedule reminders or forward the choice to screen methods.
 * Whoever builds the listener must pass objects that match the case number, because a mismatch
 * fails with a ClassCastException only when the click arrives.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.lifecycle.viewModelScope
import androidx.media3.common.TrackSelectionOverride
import com.google.android.material.textfield.TextInputEditText
import com.google.common.collect.ImmutableList
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.PlaylistContentManagementFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.ReminderEntity
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsFragment
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import app.epg.BackgroundTask
import app.epg.ChannelGroup
import app.epg.GroupListTask
import app.epg.DispatchRunnable2
import app.epg.AppHelpers
import app.epg.ReminderTask
import app.content.CustomGroupSummary
import app.contentmanagement.state.ConfirmationRequest
import app.contentmanagement.state.ContentSelection
import app.contentmanagement.state.PlaylistStorageSnapshot
import app.namerules.ContentType
import app.util.FocusStyle
import app.util.GradientStyle
import app.util.AppPreferences
import namerules.ui.ActivityViewModelProvider
import app.logging.DebugLogger
import app.tracks.GroupTrackRef
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Shared dialog click listener; caseId selects which dialog action is performed.
class DispatchingClickListener : DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 through 14 each have their own branch, and any other value
     * runs the name-rules content-type branch.
     */
    val caseId: Int
    /**
     * target, extra and payload mean different things in each case; each branch casts them, so the
     * order used at construction must match that branch.
     */
    val target: Any?
    val extra: Any?
    val payload: Any?

    constructor(
        target: Any?,
        extra: Any?,
        payload: Any?,
        caseId: Int
    ) {
        this.caseId = caseId
        this.target = target
        this.extra = extra
        this.payload = payload
    }

    /**
     * The TextView becomes the payload, and the fragment parameter is not kept.
     */
    constructor(
        fragment: PreferencesFragment,
        target: Any?,
        extra: Any?,
        view: TextView,
        caseId: Int
    ) {
        this.caseId = caseId
        this.target = target
        this.extra = extra
        this.payload = view
    }

    /**
     * For list dialogs, which is the index of the tapped row. Cases 5, 6, 7, 9, 10, 11, 14 and the
     * last branch use it to index their arrays; the other cases ignore it.
     */
    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {
        // Case 0 is handled before the when so it can return early; here target and extra are the
        // username and password fields, and payload is the settings fragment.
        if (caseId == 0) {
            val fragment = payload as OpenSubtitlesSettingsFragment
            val username = (target as EditText).text?.toString().orEmpty()
            val password = (extra as EditText).text?.toString().orEmpty()
            val viewModel = fragment.viewModel
            // The checks run in order and stop at the first failure, so a missing API key is
            // reported even when the fields are also empty; a failure only sets a message
            // resource.
            when {
                // A null keyConfigured value counts as not configured.
                !(viewModel.keyConfigured.value ?: false) -> {
                    viewModel.message.value = R.string.opensubtitles_api_key_missing
                }

                !viewModel.isPremiumAvailable() -> {
                    viewModel.message.value = R.string.opensubtitles_premium_required
                }

                username.isBlank() || password.isBlank() -> {
                    viewModel.message.value = R.string.opensubtitles_login_missing_fields
                }

                else -> {
                    // loading is set before the coroutine starts and is cleared on Main once login
                    // returns, whether it succeeded or failed.
                    viewModel.loading.value = true
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        val result = viewModel.repository.login(username, password)
                        // The login ran on IO, so the view-model fields are updated back on the
                        // main thread.
                        withContext(Dispatchers.Main) {
                            viewModel.loading.value = false
                            result
                                .onSuccess { session ->
                                    viewModel.isLoggedIn.value = true
                                    // Falls back to the typed username when the session has no
                                    // user or no user name.
                                    viewModel.username.value = session.user?.username ?: username
                                    viewModel.message.value = R.string.opensubtitles_login_success
                                    // After a successful login, premiumAvailable is recomputed,
                                    // then languages and quota are fetched for the new session.
                                    viewModel.premiumAvailable.value = viewModel.isPremiumAvailable()
                                    viewModel.loadLanguages(false)
                                    viewModel.refreshQuota()
                                }
                                .onFailure {
                                    viewModel.message.value = R.string.opensubtitles_login_error
                                }
                        }
                    }
                }
            }
            return
        }

        when (caseId) {
            1 -> {
                val fragment = target as GroupListFragment
                // The group's id is passed to the task as its playlist id.
                val playlistId = (extra as ChannelGroup).id
                // A fresh single-thread executor runs the one task. shutdown lets the queued task
                // finish and then frees the thread, so the click handler never waits for it.
                Executors.newSingleThreadExecutor().let { executor ->
                    executor.execute(
                        DispatchRunnable2(
                            fragment,
                            null,
                            playlistId,
                            true
                        )
                    )
                    executor.shutdown()
                }
                // The keyboard is hidden right away, without waiting for the background task.
                fragment.hideKeyboard(payload as TextInputEditText)
                return
            }

            2 -> {
                val fragment = target as PlaylistContentManagementFragment
                val request = extra as ConfirmationRequest
                val viewModel = fragment.viewModel
                // A null or unchecked checkbox leaves the requested selection unchanged.
                // request.deleteSelection must be non-null, or the !! below throws.
                val removeEmpty = (payload as CheckBox?)?.isChecked == true
                // A checked EPG box adds the EPG data to the kinds to delete.
                val selection = request.deleteSelection!!.let { selection ->
                    if (removeEmpty) selection.copy(epg = true) else selection
                }
                // The success text is resolved from the app context and handed to launchAction
                // together with the deletion.
                val message = viewModel.appContext.getString(R.string.content_management_success_delete)
                viewModel.launchAction(message) { viewModel.deleteSelection(selection) }
                // The state records the selection and preset that were actually submitted,
                // including the EPG kind that the checkbox adds.
                viewModel._uiState.update {
                    it.copy(deleteSelection = selection, selectedPreset = request.preset)
                }
                return
            }

            3 -> {
                val storageSnapshot = target as PlaylistStorageSnapshot
                // The index comes from the IntRef's value when the button is clicked, not from
                // which.
                val selectedIndex = (extra as Ref.IntRef).element
                val fragment = payload as PlaylistContentManagementFragment
                // getOrNull turns an out-of-range index, such as -1, into no action instead of an
                // exception.
                val entry = storageSnapshot.availablePlaylists.getOrNull(selectedIndex)
                if (entry != null) {
                    val viewModel = fragment.viewModel
                    // The cached active id is set before refreshPlaylist, so the refresh runs with
                    // the newly chosen playlist.
                    viewModel.activePlaylistIdCache = entry.playlistId
                    viewModel.refreshPlaylist()
                }
                return
            }

            4 -> {
                val fragment = target as PlaylistSettingsFragment
                // TimePicker reports the hour as 0 to 23 whatever its 12- or 24-hour display;
                // extra is smart-cast here, so minute below comes from the same picker.
                val hour = (extra as TimePicker).hour
                val minute = extra.minute
                (payload as SharedPreferences).edit()
                    .putInt("auto_update_hour", hour)
                    .putInt("auto_update_minute", minute)
                    .apply()
                // The label is always updated. Rescheduling happens only when activeOnlySwitch
                // exists and is checked, and pendingUpdateToast is set before scheduleAutoUpdate
                // runs.
                fragment.updateTimeLabel(hour, minute)
                if (fragment.activeOnlySwitch?.isChecked == true) {
                    fragment.pendingUpdateToast = true
                    fragment.scheduleAutoUpdate(true)
                }
                return
            }

            5 -> {
                // target holds the percentage values behind the list rows, indexed by which.
                val selectedRaw = (target as IntArray)[which]
                // Only 95, 98, 99 and 100 are stored; any other entry is saved as 98, and the
                // label shows the stored value. For example, picking 90 stores and displays
                // 98.
                val selected = when (selectedRaw) {
                    95, 98, 99, 100 -> selectedRaw
                    else -> 98
                }
                (extra as AppPreferences).prefs.edit()
                    .putInt(
                        "autoplay_episode_threshold_percent",
                        selected
                    )
                    .apply()
                (payload as TextView).text =
                    PreferencesFragment.formatPercent(selected)
                // The dialog is closed only after the value is saved and shown.
                dialog.dismiss()
                return
            }

            6 -> {
                // The string at the tapped index is stored as it is, and the label is set from
                // that same value.
                val value = (target as Array<String>)[which]
                (extra as SharedPreferences).edit()
                    .putString("epg_action_buttons_visibility", value)
                    .apply()
                PreferencesFragment.setEpgActionButtonsLabel(payload as TextView, value)
                dialog.dismiss()
                return
            }

            7 -> {
                // labels and the GroupTrackRef list are indexed by the same which, so they must
                // have the same order and length.
                val labels = payload as ArrayList<String>
                val activity = target as VideoPlayerActivity
                val ref = (extra as ArrayList<GroupTrackRef>)[which]
                val format = ref.format
                val mediaTrackGroup = ref.group
                // When the format is null or the activity has no track selector, nothing happens,
                // not even a toast.
                if (format != null && activity.trackSelector != null) {
                    try {
                        Log.d(
                            "VideoPlayerActivity",
                            "Format audio sélectionné: ${format.channelCount} canaux, ${format.sampleMimeType}, ${format.sampleRate}Hz"
                        )
                        // A linear search finds the track whose format equals the chosen one, and
                        // index 0 is used if none matches. For example, a three-track group whose
                        // second track matches gives index 1.
                        var trackIndex = 0
                        while (trackIndex < mediaTrackGroup.length) {
                            if (mediaTrackGroup.getTrackFormat(trackIndex) == format) break
                            trackIndex++
                        }
                        if (trackIndex >= mediaTrackGroup.length) trackIndex = 0
                        val trackSelectionOverride = TrackSelectionOverride(
                            mediaTrackGroup.mediaTrackGroup,
                            ImmutableList.of(trackIndex)
                        )
                        // clearOverridesOfType(1) removes earlier audio overrides (track type 1 is
                        // audio in Media3), so only the new override applies.
                        val builder = activity.player.trackSelectionParameters
                            .buildUpon()
                            .clearOverridesOfType(1)
                            .setOverrideForType(trackSelectionOverride)
                            .build()
                        activity.player.trackSelectionParameters = builder
                        val toast = Toast.makeText(
                            activity,
                            String.format(
                                activity.getString(R.string.toast_piste_audio_changee),
                                labels[which]
                            ),
                            Toast.LENGTH_SHORT
                        )
                        toast.show()
                        // A currentIndex above 0 is used, as text, as the key. At 0 or below, the
                        // key falls back to episodeId, and if that is also null no preference is
                        // saved.
                        val episodeId = activity.currentIndex.takeIf { it > 0 }?.toString()
                            ?: activity.episodeId
                        episodeId?.let {
                            activity.saveAudioTrackPreference(format, it)
                        }
                    } catch (_: Exception) {
                        // Any exception in the block, including one from saving the preference,
                        // shows a player error toast instead of reaching the caller.
                        AppHelpers.showPlayerToast(
                            activity,
                            R.string.toast_erreur_lors_du_changement_de_piste_audio,
                            activity,
                            Toast.LENGTH_SHORT
                        )
                    }
                }
                return
            }

            8 -> {
                val handler = target as Handler
                val desktopCompat = extra as BackgroundTask
                // The posted task is removed from the handler before it runs now, so it does not
                // run a second time later; payload runs after it.
                handler.removeCallbacks(desktopCompat)
                desktopCompat.run()
                (payload as Runnable).run()
                return
            }

            9 -> {
                val activity = target as VideoPlayerActivity_TV
                // Button clicks pass a negative which, so only a valid row saves a style, but the
                // dialog is still dismissed and payload still runs.
                if (which >= 0) {
                    val gradientStyles = extra as Array<GradientStyle>
                    if (which < gradientStyles.size) {
                        val style = gradientStyles[which]
                        // Both the style key and its resolved color are saved before
                        // applyNavigatorStyle is called.
                        activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                            .putString("navigator_panel_style", style.key)
                            .putInt("navigator_panel_bg_color", style.color())
                            .apply()
                        activity.applyNavigatorStyle()
                    }
                }
                dialog.dismiss()
                (payload as Runnable).run()
                return
            }

            10 -> {
                val activity = target as VideoPlayerActivity_TV
                if (which >= 0) {
                    val textStyles = extra as IntArray
                    if (which < textStyles.size) {
                        val textStyle = textStyles[which]
                        // For text styles only the name from DebugLogger.styleName is stored, with
                        // no color.
                        activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                            .putString("navigator_text_style", DebugLogger.styleName(textStyle))
                            .apply()
                        activity.applyNavigatorStyle()
                    }
                }
                dialog.dismiss()
                (payload as Runnable).run()
                return
            }

            11 -> {
                val activity = target as VideoPlayerActivity_TV
                if (which >= 0) {
                    val focusStyles = extra as Array<FocusStyle>
                    if (which < focusStyles.size) {
                        val focusStyle = focusStyles[which]
                        // Follows the gradient case's save-then-apply order, using the focus keys.
                        activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                            .putString("navigator_focus_style", focusStyle.key)
                            .putInt("navigator_focus_color", focusStyle.color())
                            .apply()
                        activity.applyNavigatorStyle()
                    }
                }
                dialog.dismiss()
                (payload as Runnable).run()
                return
            }

            12 -> {
                val activity = target as VideoPlayerActivity_TV
                val reminder = extra as ReminderEntity
                val otherReminder = payload as ReminderEntity
                // The two reminders from extra and payload are passed to ReminderTask in that
                // order and run through the activity's runInBackground.
                activity.runInBackground(
                    ReminderTask(
                        activity,
                        reminder,
                        otherReminder,
                        1
                    )
                )
                return
            }

            13 -> {
                val callback = target as ThemeStudioFragment
                val oldName = extra as String
                val newName = payload as String
                // The old and new preset names go to savePreset unchanged.
                callback.savePreset(oldName, newName)
                return
            }

            14 -> {
                val activity = target as CustomGroupManagementActivity
                val summary = extra as CustomGroupSummary
                val assetName = payload as String
                // Row 0 renames and row 1 deletes; any other which, including button codes, does
                // nothing.
                when (which) {
                    0 -> {
                        val userId = activity.sessionManager.getActiveUserId()
                        val playlistId = activity.sessionManager.getActivePlaylistId()
                        // A group without a type uses the payload string as its type.
                        val type = summary.group.type ?: assetName
                        activity.showRenameDialog(userId, playlistId, type, summary)
                    }

                    1 -> activity.confirmDeleteGroup(summary)
                }
                return
            }

            else -> {
                // Every caseId not matched above ends up here.
                val fragment = target as NameRulesEditorFragment
                val options = extra as List<ContentType>
                val viewModel: NameRulesViewModel = fragment.viewModel
                val selectedType: ContentType = options[which]
                // Excluded ids are cleared before the content type changes, and the new state is
                // marked with isPreviewDirty.
                viewModel.excludedIds.clear()
                // currentState() is read twice, and both reads happen before stateLiveData is
                // assigned, so they see the same state.
                viewModel.stateLiveData.value = viewModel.currentState().copy(
                    context = viewModel.currentState().context.copy(
                        selectedContentType = selectedType
                    ),
                    isPreviewDirty = true
                )
                // The dialog closes before the payload's invoke runs.
                dialog.dismiss()
                (payload as ActivityViewModelProvider).invoke()
                return
            }
        }
    }
}
