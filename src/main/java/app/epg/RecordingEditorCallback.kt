/*
 * One Function1 callback for TvRecordingEditorActivity, where kind picks what it does. Kinds 0 and
 * 1 store a start or end time in milliseconds, and kind 2 turns a playlist into a display label.
 * Any other kind handles a recording destination choice: it toggles the SMB "enabled" flag, or
 * opens a dialog to enter and save the SMB address, username and password. Every destination
 * change clears the activity's recordingFolder and refreshes its label. Only kind 2 returns a
 * value; the rest return Unit.
 */
package app.epg

import app.recording.SmbPreferences
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.PlaylistEntity
import obrafen.ui.DialogStyler

//region RecordingEditorCallback (helper class for Activity)
class RecordingEditorCallback(
    private val activity: TvRecordingEditorActivity,
    private val kind: Int
) : Function1<Any?, Any?> {
    /**
     * The type of p1 depends on kind: a Number for 0 and 1, a PlaylistEntity for 2, and a
     * RecordingDestinationChoice otherwise. A mismatched type throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            // Going through Number accepts both Int and Long; the time buttons are refreshed after
            // the new value is stored.
            0 -> { (p1 as Number).toLong().let { activity.startMillis = it; activity.updateTimeButtons() } }
            1 -> { (p1 as Number).toLong().let { activity.endMillis = it; activity.updateTimeButtons() } }
            2 -> {
                // A null or blank name, such as "  ", falls back to the unknown-playlist label.
                return ((p1 as PlaylistEntity).name?.takeIf { it.isNotBlank() }
                    ?: activity.getString(R.string.recording_editor_playlist_unknown))
            }
            else -> {
                (p1 as RecordingDestinationChoice).let { choice ->
                    when (choice.action) {
                        DestinationAction.USE_DOWNLOADS -> {
                            // The flag is written only when an SMB config has been saved; either
                            // way, the folder is cleared and its label redrawn.
                            if (SmbPreferences.loadConfig(activity) != null) {
                                SmbPreferences
                                    .getPreferences(activity)
                                    .edit()
                                    .putBoolean("enabled", false)
                                    .apply()
                            }
                            activity.recordingFolder = null
                            activity.updateFolderLabel()
                        }
                        DestinationAction.USE_SMB -> {
                            // Same as the downloads case but sets the flag to true. With no saved
                            // config, choosing SMB leaves the flag untouched.
                            if (SmbPreferences.loadConfig(activity) != null) {
                                SmbPreferences
                                    .getPreferences(activity)
                                    .edit()
                                    .putBoolean("enabled", true)
                                    .apply()
                            }
                            activity.recordingFolder = null
                            activity.updateFolderLabel()
                        }
                        DestinationAction.CONFIGURE_SMB -> {
                            // A saved config prefills the fields; with none, they start empty.
                            val existing = SmbPreferences.loadConfig(activity)
                            val density = activity.resources.displayMetrics.density
                            // Converts dp to pixels; at density 2.0 this gives 32px horizontal and
                            // 16px vertical padding.
                            val paddingHorizontalPx = (16 * density).toInt()
                            val paddingVerticalPx = (8 * density).toInt()

                            val fieldsContainer = android.widget.LinearLayout(activity).apply {
                                orientation = android.widget.LinearLayout.VERTICAL
                                setPadding(paddingHorizontalPx, paddingVerticalPx, paddingHorizontalPx, paddingVerticalPx)
                            }

                            val addressField = android.widget.EditText(activity).apply {
                                hint = activity.getString(R.string.recording_editor_smb_address_hint)
                                inputType = android.text.InputType.TYPE_CLASS_TEXT or
                                    android.text.InputType.TYPE_TEXT_VARIATION_URI
                                // The prefill is the share key derived from the saved address when
                                // getShareKey gives one, otherwise the raw address, otherwise an
                                // empty string.
                                val shareValue = existing?.address
                                    ?.let { SmbPreferences.getShareKey(it) }
                                    ?: existing?.address ?: ""
                                setText(shareValue)
                                // Places the cursor after the prefilled text.
                                setSelection(text?.length ?: 0)
                            }

                            val usernameField = android.widget.EditText(activity).apply {
                                hint = activity.getString(R.string.username_hint)
                                inputType = android.text.InputType.TYPE_CLASS_TEXT
                                setText(existing?.username ?: "")
                                setSelection(text?.length ?: 0)
                            }

                            val passwordField = android.widget.EditText(activity).apply {
                                hint = activity.getString(R.string.password_hint)
                                inputType = android.text.InputType.TYPE_CLASS_TEXT or
                                    // The password variation masks the typed characters.
                                    android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                                setText(existing?.password ?: "")
                                setSelection(text?.length ?: 0)
                            }

                            // Every field after the first gets a 10dp top margin; new LinearLayout
                            // params are created when the view has none of that type yet.
                            listOf(addressField, usernameField, passwordField).forEachIndexed { index, view ->
                                if (index > 0) {
                                    (view.layoutParams as? android.widget.LinearLayout.LayoutParams
                                        ?: android.widget.LinearLayout.LayoutParams(
                                            android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                                            android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                                        )).apply {
                                        topMargin = (10 * activity.resources.displayMetrics.density).toInt()
                                    }.also { view.layoutParams = it }
                                }
                                fieldsContainer.addView(view)
                            }

                            // Declared before creation so the block passed to createStyled can
                            // reach the dialog.
                            var smbDialog: android.app.Dialog? = null
                            // Save starts with a null listener and is given one later, because an
                            // AlertDialog's default button handling dismisses the dialog, even
                            // when the input is invalid.
                            val builder = DialogStyler.builderFor(activity)
                                .setTitle(R.string.recording_editor_smb_configure)
                                .setView(fieldsContainer)
                                .setPositiveButton(R.string.recording_editor_action_save, null)
                                .setNegativeButton(R.string.recording_editor_action_cancel, null)

                            // If this block ran before the assignment finished, smbDialog would
                            // still be null and Save would get no listener.
                            smbDialog = DialogStyler.createStyled(builder) {
                                (smbDialog as? androidx.appcompat.app.AlertDialog)?.let { dialogRef ->
                                    dialogRef.getButton(android.content.DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
                                        // All three inputs are trimmed, including the password, so
                                        // leading and trailing spaces are dropped.
                                        val address = addressField.text?.toString()?.trim().orEmpty()
                                        val username = usernameField.text?.toString()?.trim().orEmpty()
                                        val password = passwordField.text?.toString()?.trim().orEmpty()

                                        // Every field is required; for example, an empty username
                                        // shows a toast and leaves the dialog open.
                                        if (address.isEmpty() || username.isEmpty() || password.isEmpty()) {
                                            android.widget.Toast
                                                .makeText(activity, R.string.smb_config_validation_failed, android.widget.Toast.LENGTH_SHORT)
                                                .show()
                                            return@setOnClickListener
                                        }

                                        // The config is saved first, then the folder is cleared,
                                        // and only then is the dialog closed.
                                        SmbPreferences.saveConfig(activity, address, username, password)
                                        activity.recordingFolder = null
                                        activity.updateFolderLabel()
                                        dialogRef.dismiss()
                                        android.widget.Toast
                                            .makeText(activity, R.string.smb_config_saved, android.widget.Toast.LENGTH_SHORT)
                                            .show()
                                    }
                                }
                            }
                            smbDialog?.show()
                        }
                    }
                }
            }
        }
        // Every kind other than 2 returns Unit.
        return Unit
    }
}
