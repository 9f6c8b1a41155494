/*
 * Applies the outcome of saving a group order to an EpgFragment. On success it renumbers the
 * groups, updates adapters and selection, and broadcasts the change. On failure it shows an error
 * toast. Every path ends with onDelayedRefresh for groupId.
 */
package app.epg

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity

public class SaveGroupOrderCoroutine(
    public val host: EpgFragment,
    public val groupId: Long,
    public val success: Boolean,
    public val groups: ArrayList<GroupEntity>,
) {
    public suspend fun invoke() {
        if (!host.isAdded) {
            // Fragment détaché : seulement le rafraîchissement différé, sans toucher aux vues.
            EpgFragment.onDelayedRefresh(host, groupId)
            return
        }
        if (!success) {
            // On failure the saving state is cleared, as on success.
            host.setSavingOrder(false)
            AppHelpers.showToastRes(host, R.string.toast_erreur_sauvegarde_ordre, host.requireContext(), 0)
            EpgFragment.onDelayedRefresh(host, groupId)
        } else {
            // Les positions suivent l'ordre de la liste sauvegardée.
            groups.forEachIndexed { i, g -> g.order = i }

            host.channelGroupAdapter?.updateGroups(groups)
            // The group is selected with skipContentReload = true before the saving state is
            // cleared.
            host.selectGroup(groupId, skipContentReload = true)
            host.setSavingOrder(false)
            // Only a positive groupId is reselected in groupAdapter and scrolled to, so 0 or a
            // negative id skips both steps.
            if (groupId > 0) {
                host.groupAdapter?.selectGroupById(groupId)
                host.scrollToProgram(groupId, null)
            }
            // A local broadcast reaches only receivers in this app registered for this action.
            LocalBroadcastManager.getInstance(host.requireContext()).sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"))
            EpgFragment.extendFocusLock(host)
            EpgFragment.onDelayedRefresh(host, groupId)
        }
    }
}
