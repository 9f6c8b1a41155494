/*
 * Adds a live channel to one of the user's custom groups on the IO dispatcher, then reports the
 * outcome through the fragment. The repository result becomes one of three states: true when a row
 * was added, false when it already existed, and null when the call threw. Each state picks its own
 * toast.
 */
package app.epg

import android.util.Log
import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EpgFragment.addChannelToGroup(group: GroupEntity, programId: Long, startTime: Long, endTime: Long) {
    val success = try {
        withContext(Dispatchers.IO) {
            // The channel becomes a LIVE entry of the custom group; 1 means newly added, 0 already there.
            customGroupRepository.addGroupEntry(
                group.id, sessionManager.activeUserId, resolvePlaylistId2(selectedGroupId, -1L), "LIVE", programId
            ) > 0
        }
    } catch (e: Exception) {
        // Any exception is logged and mapped to null, which stays separate from false so a failure
        // gets the error toast rather than the "already exists" toast.
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'ajout au groupe personnalisé", e)
        null
    }

    // The fragment may have been detached while the IO call ran, and getString or requireContext
    // would throw then, so nothing is shown.
    if (!isAdded || context == null) return

    // The label falls back from the custom name to the original name, then to the numeric id.
    val groupLabel = group.customName
        ?: group.originalName
        ?: group.id.toString()

    when (success) {
        true -> {
            // Caches are cleared and the id queued before counts are refreshed, so the refresh
            // reads fresh data.
            GroupCountCache.clear()
            clearGroupChannelsCache("customGroupEntryAdded")
            PendingIdQueue.queueId(group.id)
            refreshGroupCounts()

            // The visible list is reloaded only when the user is viewing this same custom group.
            if (isCustomGroup && selectedGroupId == group.id) {
                Log.d("com.albevo.wave_iptv.EpgFragment", "addChannelToCustomGroup: refreshing current custom group groupId=${group.id} viewMode=$viewMode")
                refreshChannelList(selectedGroupId, false)
            }

            val message = getString(R.string.custom_groups_add_to_group_success, groupLabel)
            AppUtils.makeCustomToast(requireContext(), message, Toast.LENGTH_SHORT).show()
        }
        false -> showToast(R.string.custom_groups_toast_content_exists, Toast.LENGTH_SHORT)
        null -> {
            val errorMessage = getString(R.string.custom_groups_add_to_group_error, groupLabel)
            AppUtils.makeCustomToast(requireContext(), errorMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
