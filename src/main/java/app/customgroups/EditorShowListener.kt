/*
 * Installs the save handler once the type and scope dialog is on screen, after giving it its
 * custom background and the activity's button styling.
 */
package app.customgroups

import android.content.DialogInterface
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

internal class EditorShowListener(
    private val profileId: Long,
    private val playlistId: Long,
    private val typeGroup: RadioGroup,
    private val scopeGroup: RadioGroup,
    private val activity: CustomGroupManagementActivity,
    private val dialog: AlertDialog,
    private val initialType: String,
) : DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface) {
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        activity.styleDialogButtons(dialog)
        // The button is fetched here because it exists only once the dialog is shown. Attaching
        // the listener straight to the button replaces the default dismiss-on-click, so
        // SaveClickListener closes the dialog itself.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
            SaveClickListener(profileId, playlistId, typeGroup, scopeGroup, activity, dialog, initialType)
        )
    }
}
