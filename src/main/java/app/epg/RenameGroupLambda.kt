package app.epg

import android.content.Intent
import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Applies the outcome of a group rename.
 *
 * 1. If the fragment is no longer added, only the delayed refresh runs.
 * 2. On failure, an error toast is shown.
 * 3. On success, both group adapters get the new name, the group row is reselected and,
 *    if [groupId] is the selected group, `currentGroupName` is updated.
 * 4. The user is notified and the name change is broadcast.
 */
internal class  RenameGroupLambda(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val success: Boolean,
    private val newName: String,
) {
    suspend operator fun invoke() {
        // Once the fragment is detached, requireContext and the toasts would throw, so only the
        // refresh runs.
        if (!fragment.isAdded) {
            EpgFragment.onDelayedRefresh(fragment, groupId)
            return
        }

        if (!success) {
            ToastUtils.showToastRes(fragment, R.string.error_erreur_lors_du_renommage, fragment.requireContext(), 0)
            EpgFragment.onDelayedRefresh(fragment, groupId)
            return
        }

        // Both adapters may be null; a missing one is skipped with no error.
        fragment.channelGroupAdapter?.renameGroup(groupId, newName)
        fragment.selectGroupRow(groupId, true)
        fragment.groupAdapter3?.renameGroup(groupId, newName)
        if (fragment.selectedGroupId == groupId) {
            fragment.currentGroupName = newName
        }
        // Passing null as the program asks for a scroll back to the group with no program target.
        fragment.scrollToProgram(groupId, null)
        AppUtils.makeCustomToast(fragment.requireContext(), fragment.getString(R.string.ui_groupe_renomm_avec_succs), Toast.LENGTH_SHORT).show()
        val intent = Intent("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED")
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(fragment.requireContext()).sendBroadcast(intent)

        // The focus lock is extended before the refresh so the refresh does not move focus away
        // from the renamed row.
        EpgFragment.extendFocusLock(fragment)
        // Every path ends with this refresh for groupId.
        EpgFragment.onDelayedRefresh(fragment, groupId)
    }
}
