/*
 * When the dialog is shown, this sets its background, styles its buttons and gives the positive
 * button its own click handler, so a tap no longer dismisses the dialog on its own. A tap checks
 * the trimmed name and disables the button. It then picks a random palette color and calls
 * repository.addGroup on the IO dispatcher. On success it records the returned id as the
 * activity's selected group for selectedType, notifies, queues the id, shows a toast, dismisses
 * the dialog and reloads. On failure, errors are shown on the field or as a toast.
 */
package app.customgroups

import android.content.DialogInterface
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import app.content.CreditsStateException
import app.epg.PendingIdQueue
import app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class DialogShowListener2(
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val activity: CustomGroupManagementActivity,
    private val nameInput: TextInputEditText,
    private val inputLayout: TextInputLayout,
    private val selectedType: String,
    private val groupId: Long,
    private val parentId: Long,
    private val isEdit: Boolean
) : DialogInterface.OnShowListener {

    override fun onShow(di: DialogInterface) {
        dialog.window?.setBackgroundDrawableResource(R.drawable.custom_group_dialog_background)
        activity.styleDialogButtons(dialog)
        // AlertDialog creates its buttons only once it is shown, which is why getButton is called
        // here and not before show().
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setOnClickListener {
            inputLayout.error = null
            // A null text and whitespace-only text both become an empty string, so "   " is
            // rejected the same way as no input.
            val finalName = nameInput.text?.toString()?.trim().orEmpty()
            if (finalName.isEmpty()) {
                inputLayout.error = activity.getString(R.string.custom_groups_toast_name_required)
                nameInput.requestFocus()
                return@setOnClickListener
            }

            // The button is disabled so repeated taps cannot start a second insert while one is
            // pending; the finally block turns it back on after any outcome.
            button.isEnabled = false
            activity.lifecycleScope.launch {
                try {
                    // Palette pick and insert run on IO; an empty paletteColors fails the check,
                    // and that exception lands in the generic error branch.
                    val group = withContext(Dispatchers.IO) {
                        // Cor aleatória da paleta para o novo grupo
                        check(activity.paletteColors.isNotEmpty())
                        val idx = kotlin.random.Random.nextInt(activity.paletteColors.size)
                        // A palette entry whose hex is null falls back to the fixed default color.
                        val randomColor = activity.paletteColors[idx].hex ?: "#FFB300"
                        activity.repository.addGroup(
                            selectedType,
                            finalName,
                            groupId,
                            parentId,
                            isEdit,
                            randomColor
                        )
                    }
                    // These run back on the launching coroutine's context after the IO block
                    // returns, and they update the activity's state before reloadData is called at
                    // the end.
                    activity.groupIdByType[selectedType] = group.id
                    activity.currentType = selectedType
                    activity.selectedGroupId = group.id
                    CustomGroupManagementActivity.notifyContentChanged(selectedType)
                    PendingIdQueue.queueId(group.id)
                    AppUtils.makeToast(activity, R.string.custom_groups_toast_group_created, 0).show()
                    dialog.dismiss()
                    activity.reloadData(resetScroll = false, showTutorial = false)
                } catch (e: CreditsStateException) {
                    // A CreditsStateException from addGroup is shown as a duplicate-name error on
                    // the field, and the dialog stays open for correction.
                    inputLayout.error = activity.getString(R.string.custom_groups_error_duplicate_visible_name)
                    nameInput.requestFocus()
                } catch (e: IllegalArgumentException) {
                    inputLayout.error = activity.getString(R.string.custom_groups_toast_name_required)
                    nameInput.requestFocus()
                } catch (e: Exception) {
                    AppUtils.makeToast(activity, R.string.custom_groups_toast_group_save_error, 0).show()
                } finally {
                    button.isEnabled = true
                    // The finally block also runs on success, after the dialog has already been
                    // dismissed.
                    nameInput.isCursorVisible = false
                }
            }
        }
        // Posting the focus request queues it on the view's message queue, so it runs after the
        // current show work has finished.
        nameInput.post {
            nameInput.requestFocus()
        }
    }
}
