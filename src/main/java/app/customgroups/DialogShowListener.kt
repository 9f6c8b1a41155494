/*
 * Prepares a custom-group edit dialog when it appears: it sets the background, applies the
 * activity's button styling, hands the positive button to a SaveGroupClickListener built from the
 * inputs and group data, and posts a ViewActionRunnable for the name field.
 */
package app.customgroups

import android.content.DialogInterface
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.epg.ViewActionRunnable

class DialogShowListener(
    val dialog: AlertDialog,
    val activity: CustomGroupManagementActivity,
    val nameInput: TextInputEditText,
    val nameLayout: TextInputLayout,
    val typeRadioGroup: RadioGroup,
    val fixedType: String,
    val existingGroup: GroupEntity,
    val repositoryPlaylistId: Long
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface?) {
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        activity.styleDialogButtons(dialog)
        // -1 is DialogInterface.BUTTON_POSITIVE; AlertDialog buttons exist only once the dialog is
        // shown, which is why this runs in onShow.
        val saveButton = dialog.getButton(-1)
        // Replacing the click listener removes AlertDialog's automatic dismiss, so the dialog
        // stays open unless SaveGroupClickListener closes it.
        saveButton.setOnClickListener(
            SaveGroupClickListener(
                nameLayout,
                nameInput,
                activity,
                typeRadioGroup,
                saveButton,
                fixedType,
                dialog,
                existingGroup,
                repositoryPlaylistId
            )
        )
        nameInput.post(ViewActionRunnable(nameInput, 2))
    }
}
