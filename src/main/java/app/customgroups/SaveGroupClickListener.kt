/*
 * Handles the save tap in the group edit dialog. The tap checks the trimmed name, reads the scope
 * radio choice and disables the save button. It then launches on the activity's lifecycleScope and
 * calls either updateGroup with the active playlist id or renameGroup. Both branches set
 * selectedGroupId, show the same toast, dismiss the dialog and reload. Exceptions are mapped to
 * field errors or a generic toast as the create dialog does.
 */
package app.customgroups

import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import app.content.CreditsStateException
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.launch

/**
 * Processa o clique de guardar no diálogo de grupo.
 */
internal class SaveGroupClickListener(
    private val inputLayout: com.google.android.material.textfield.TextInputLayout,
    private val nameInput: com.google.android.material.textfield.TextInputEditText,
    private val activity: CustomGroupManagementActivity,
    private val scopeGroup: RadioGroup?,
    private val saveButton: Button,
    private val fixedType: String,
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val existingGroup: GroupEntity,
    private val groupId: Long
) : View.OnClickListener {

    override fun onClick(v: View) {
        inputLayout.error = null
        val typed = nameInput.text?.toString()?.trim().orEmpty()
        if (typed.isEmpty()) {
            inputLayout.error = activity.getString(R.string.custom_groups_toast_name_required)
            nameInput.requestFocus()
            return
        }
        // Any checked id other than rbDialogScopeCurrent counts as global, including -1 when no
        // button is checked.
        val scopeGlobal = scopeGroup!!.checkedRadioButtonId != R.id.rbDialogScopeCurrent

        saveButton.isEnabled = false
        // The repository calls and UI steps share this one coroutine, so an exception skips both
        // the dismiss and the reload.
        activity.lifecycleScope.launch {
            try {
                if (scopeGlobal) {
                    activity.repository.updateGroup(
                        groupId,
                        typed,
                        true,
                        activity.sessionManager.getActivePlaylistId()
                    )
                    activity.selectedGroupId = groupId
                    AppUtils.makeToast(activity, R.string.custom_groups_toast_group_updated, 0).show()
                } else {
                    // scheduleRefresh is false here, and this listener calls reloadData itself
                    // after dismissing.
                    activity.repository.renameGroup(groupId, typed, scheduleRefresh = false)
                    activity.selectedGroupId = groupId
                    AppUtils.makeToast(activity, R.string.custom_groups_toast_group_updated, 0).show()
                }
                dialog.dismiss()
                activity.reloadData(resetScroll = false, showTutorial = false)
            } catch (e: CreditsStateException) {
                inputLayout.error = activity.getString(R.string.custom_groups_error_duplicate_visible_name)
                nameInput.requestFocus()
            } catch (e: IllegalArgumentException) {
                inputLayout.error = activity.getString(R.string.custom_groups_toast_name_required)
                nameInput.requestFocus()
            } catch (e: Exception) {
                AppUtils.makeToast(activity, R.string.custom_groups_toast_group_save_error, 0).show()
            } finally {
                // Re-enabled after any outcome, including after a successful dismiss.
                saveButton.isEnabled = true
                nameInput.isCursorVisible = false
            }
        }
    }
}
