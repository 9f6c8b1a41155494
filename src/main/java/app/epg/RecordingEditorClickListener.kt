/*
 * Routes clicks on the recording editor's controls by the action code given at construction.
 * Picker-opening actions do nothing while the activity has a pending change, and they open their
 * pickers from the activity's lifecycle scope. Choices made in the folder and date pickers come
 * back through RecordingEditorCallback, each with its own code. The save action builds an updated
 * copy of the draft from the form fields and hands it to saveRecording after disabling the save
 * and cancel buttons.
 */
package app.epg

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.recording.SmbPreferences
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.launch

class RecordingEditorClickListener(
    private val activity: TvRecordingEditorActivity,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            // Action 0 opens the channel picker for the current draft. Nothing happens when no
            // draft is loaded.
            0 -> if (!activity.hasPendingChange) activity.draft?.let { draft ->
                activity.lifecycleScope.launch {
                    showChannelPicker(activity, draft)
                }
            }
            // Action 1 builds the destination list in this order: the configured SMB share (its
            // share key, or the address if there is none), then the Downloads folder, then an
            // entry to configure SMB. That last entry's subtitle shows the current share when one
            // exists.
            1 -> if (!activity.hasPendingChange) {
                val choices = mutableListOf<RecordingDestinationChoice>()
                val config = SmbPreferences.loadConfig(activity)
                config?.let { smbConfig ->
                    choices.add(
                        RecordingDestinationChoice(
                            title = SmbPreferences.getShareKey(smbConfig.address) ?: smbConfig.address,
                            subtitle = null,
                            action = DestinationAction.USE_SMB
                        )
                    )
                }
                choices.add(
                    RecordingDestinationChoice(
                        title = activity.getString(R.string.recording_editor_folder_downloads),
                        subtitle = null,
                        action = DestinationAction.USE_DOWNLOADS
                    )
                )
                choices.add(
                    RecordingDestinationChoice(
                        title = activity.getString(R.string.recording_editor_smb_configure),
                        subtitle = config?.let { smbConfig ->
                            SmbPreferences.getShareKey(smbConfig.address) ?: smbConfig.address
                        },
                        action = DestinationAction.CONFIGURE_SMB
                    )
                )
                // The chosen destination comes back through callback code 3.
                activity.showPickerDialog(
                    titleRes = R.string.recording_editor_field_folder,
                    choices = choices,
                    showSearch = false,
                    labelSelector = { it.title },
                    detailSelector = { it.subtitle },
                    onSelected = RecordingEditorCallback(activity, 3),
                )
            }
            2 -> activity.finish()
            3 -> {
                // A disabled start button means the start time is locked, so a toast is shown
                // instead of the picker.
                if (!activity.startButton.isEnabled) {
                    AppUtils.makeToast(
                        activity,
                        R.string.recording_editor_start_locked,
                        0
                    ).show()
                } else {
                    // Start and end dates come back through callback codes 0 and 1.
                    activity.showDatePicker(
                        initialValueMillis = activity.startMillis,
                        onSelected = RecordingEditorCallback(activity, 0)
                    )
                }
            }
            4 -> activity.showDatePicker(
                initialValueMillis = activity.endMillis,
                onSelected = RecordingEditorCallback(activity, 1)
            )
            5 -> {
                val currentDraft = activity.draft
                // Saving needs a loaded draft. Without one, a toast is shown and nothing is saved.
                if (currentDraft == null) {
                    AppUtils.makeToast(
                        activity,
                        R.string.recording_editor_missing_context,
                        0
                    ).show()
                } else {
                    val title = activity.recordingTitleInput.text?.toString().orEmpty()
                    // With the start locked, the draft's own program start is kept rather than the
                    // picked value.
                    val start = if (activity.startButton.isEnabled) {
                        activity.startMillis
                    } else {
                        currentDraft.programStartUtcMillis
                    }
                    // Paddings are parsed as whole minutes and clamped at zero: "15" gives 15,
                    // "-5" gives 0, and blank or "abc" gives 0.
                    val updatedDraft = currentDraft.copy(
                        title = title,
                        programStartUtcMillis = start,
                        programEndUtcMillis = activity.endMillis,
                        startPaddingMinutes = activity.startPaddingInput.text?.toString()?.toIntOrNull()?.coerceAtLeast(0) ?: 0,
                        endPaddingMinutes = activity.endPaddingInput.text?.toString()?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                    )
                    // Both buttons are disabled before the save starts, so further taps cannot
                    // launch a second save or cancel while it runs.
                    activity.saveButton.isEnabled = false
                    activity.cancelButton.isEnabled = false
                    activity.lifecycleScope.launch {
                        saveRecording(activity, updatedDraft)
                    }
                }
            }
            // Action 6 loads the playlist choices, and any other code loads the group list, both
            // for the current draft.
            6 -> if (!activity.hasPendingChange) activity.draft?.let { draft ->
                activity.lifecycleScope.launch {
                    RecordingEditorPlaylistLoader(activity, draft).run()
                }
            }
            else -> if (!activity.hasPendingChange) activity.draft?.let { draft ->
                activity.lifecycleScope.launch {
                    loadGroupList(activity, draft)
                }
            }
        }
    }
}
