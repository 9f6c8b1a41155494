/*
 * Saves changes to an existing group from its edit dialog and turns failures into feedback on the
 * form. run() calls repository.updateGroup on the IO dispatcher. On success it records the
 * returned id on the activity, broadcasts the change, queues the id, shows a toast, closes the
 * dialog and reloads. On any caught failure the dialog stays open, and the finally block restores
 * the save button either way.
 */
package app.customgroups

import android.widget.Button
import app.content.CreditsStateException
import app.dialog.AppDialog
import app.epg.PendingIdQueue
import app.util.AppUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SaveGroupContinuation(
private val activity: CustomGroupManagementActivity,
private val groupName: String,
private val dialog: AppDialog,
private val nameLayout: TextInputLayout,
private val nameInput: TextInputEditText,
private val saveButton: Button,
private val group: GroupEntity,
private val playlistId: Long,
private val playlistName: String,
private val enabled: Boolean,
) {

        suspend fun run() {
                try {
                    val repository = activity.repository
                    val groupId = group.id
                    val savedGroup = withContext(Dispatchers.IO) {
                        repository.updateGroup(groupId, playlistName, enabled, playlistId)
                    }
                    // The id returned by updateGroup, not group.id, is stored under groupName and
                    // becomes the selected group.
                    activity.groupIdByType[groupName] = savedGroup.id
                    activity.currentType = groupName
                    activity.selectedGroupId = savedGroup.id
                    CustomGroupManagementActivity.notifyContentChanged(groupName)
                    PendingIdQueue.queueId(savedGroup.id)
                    AppUtils.makeToast(
                        activity,
                        R.string.custom_groups_toast_group_updated,
                        0,
                    ).show()
                    dialog.dismiss()
                    activity.reloadData(resetScroll = false, showTutorial = false)
                } catch (exception: CreditsStateException) {
                    // CreditsStateException is shown on the name field as a duplicate visible
                    // name, with focus moved back for correction.
                    nameLayout.error =
                        activity.getString(R.string.custom_groups_error_duplicate_visible_name)
                    nameInput.requestFocus()
                } catch (exception: IllegalArgumentException) {
                    // IllegalArgumentException from the update is shown as the name-required
                    // error.
                    nameLayout.error =
                        activity.getString(R.string.custom_groups_toast_name_required)
                    nameInput.requestFocus()
                } catch (exception: Exception) {
                    // Any other exception only gets a generic toast. This catch must stay after
                    // the specific ones, which it would otherwise swallow.
                    AppUtils.makeToast(activity, R.string.custom_groups_toast_group_save_error, 0).show()
                } finally {
                    // This runs after success and after every caught failure, so the save button
                    // works again and the name field's cursor is hidden.
                    saveButton.isEnabled = true
                    nameInput.isCursorVisible = false
                }
                }
}
