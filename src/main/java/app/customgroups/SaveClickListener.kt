/*
 * Reads the type and scope chosen in the first dialog, closes it, and opens a second dialog that
 * asks only for the group's name. Type and scope are fixed at this point and handed, with the
 * profile and playlist ids, to DialogShowListener2, which takes over when the name dialog appears.
 */
package app.customgroups

import android.text.InputType
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

internal class SaveClickListener(
    private val profileId: Long,
    private val playlistId: Long,
    private val typeGroup: RadioGroup,
    private val scopeGroup: RadioGroup,
    private val activity: CustomGroupManagementActivity,
    private val dialog: AlertDialog,
    private val initialType: String,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // An unmatched checked id falls back to initialType, e.g. when no type button is checked.
        val type = when (typeGroup.checkedRadioButtonId) {
            R.id.rbDialogTypeLive -> "LIVE"
            R.id.rbDialogTypeSeries -> "SERIE"
            R.id.rbDialogTypeMovies -> "VOD"
            else -> initialType
        }
        // Anything other than the "current" button means all playlists, including nothing checked,
        // where checkedRadioButtonId is -1.
        val allPlaylists = scopeGroup.checkedRadioButtonId != R.id.rbDialogScopeCurrent
        // The first dialog is closed before the second is built, so only one is on screen.
        dialog.dismiss()

        // Reuse the editor layout with only the name field visible
        val editorView = activity.layoutInflater.inflate(R.layout.dialog_custom_group_editor, null)
        val nameLayout = editorView.findViewById<TextInputLayout>(R.id.dialogInputLayout)
        val nameInput = editorView.findViewById<TextInputEditText>(R.id.dialogInputEditText)
        val typeSection = editorView.findViewById<View>(R.id.layoutDialogTypeSection)
        val scopeSection = editorView.findViewById<View>(R.id.layoutDialogScopeSection)
        typeSection.visibility = View.GONE
        scopeSection.visibility = View.GONE
        nameLayout.hint = activity.getString(R.string.custom_groups_dialog_name_hint)
        nameLayout.isHintEnabled = true
        nameLayout.isHintAnimationEnabled = true
        nameInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        // The name always starts empty, so a new group is being named.
        nameInput.setText("")

        val editorDialog = MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.custom_groups_dialog_name_hint)
            .setView(editorView)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.dialog_action_save, null)
            .create()
        // The background is applied before show, matching the first dialog's look.
        editorDialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        activity.setupDialogInput(editorDialog, nameInput)
        editorDialog.setOnShowListener(
            DialogShowListener2(editorDialog, activity, nameInput, nameLayout, type, profileId, playlistId, allPlaylists)
        )
        editorDialog.show()
    }
}
