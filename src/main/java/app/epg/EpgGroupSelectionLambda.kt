/*
 * Chooses which channel group the EPG opens on once the full and visible group lists are known,
 * then applies that choice. A favorites marker saved for the session goes straight to loading
 * favorites. Otherwise the code tries a preferred request, then the saved id, then the first
 * visible group, and keeps a pick only if it is visible. The pick is written through a shared Ref
 * and read again in playlistChangedCoroutine. That function updates the fragment's selection and
 * saved state, then loads channels on the IO dispatcher.
 */
package app.epg

import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import org.threeten.bp.LocalDate
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class EpgGroupSelectionLambda(
    private val fragment: EpgFragment,
    private val sessionKey: Long,
    private val preferredGroup: PendingFocusRequest?,
    private val pendingId: Long,
) : (List<GroupEntity>, List<GroupEntity>) -> Unit {

    override fun invoke(p1: List<GroupEntity>, p2: List<GroupEntity>) {
        val allGroups = p1
        val visibleGroups = p2
        // Falls back to today's date when the fragment has no channel group yet. The value is
        // passed along untyped to the favorites loader and to playlistChangedCoroutine.
        val currentChannelGroup = fragment.channelGroup ?: LocalDate.now()
        // With no visible group there is nothing to select, so an error state and a toast are
        // shown and the selection is left unchanged.
        if (visibleGroups.isEmpty()) {
            fragment.showError(ErrorState(fragment.getString(R.string.error_aucun_groupe_live_visible)))
            AppHelpers.showToastRes(
                fragment,
                R.string.toast_aucun_groupe_de_chaines_tv_visible,
                fragment.requireContext(),
                1
            )
            return
        }

        val savedGroupId = fragment.sessionManager.getLastLiveGroupId(sessionKey)
        // -999 is the saved marker for the favorites view. The selected group id becomes -1 and
        // the name becomes the favorites label. The marker is saved again to both the channel
        // cache and the session, and favorites load instead of a group.
        if (savedGroupId == -999L) {
            fragment.epgRefreshPending = true
            fragment.saveFavoritesFlag(true)
            fragment.setSelectedGroupId(-1L)
            fragment.currentGroupName = fragment.getString(R.string.favoris)
            fragment.isCustomGroup = false
            fragment.favoritesRestorePending = true
            // A failure to update the channel cache is ignored so that favorites still load.
            try {
                ChannelCache.setLastSelectedGroupId(-999L)
            } catch (_: Exception) {
            }
            fragment.sessionManager.saveLastLiveGroupId(sessionKey, -999L)
            fragment.refreshGroups(null, false)
            fragment.loadFavoritesWithEpg(currentChannelGroup, true)
            return
        }

        val targetGroupId = Ref.ObjectRef<Long?>()
        // A preferred group counts only when it differs from the fragment's default channel id and
        // exists among all groups. Otherwise the saved id is tried, unless it is -1 or absent.
        val requestedGroupId = preferredGroup?.groupId
            ?.takeIf { it != fragment.defaultChannelId }
            ?.takeIf { groupId -> allGroups.any { it.id == groupId } }
        if (requestedGroupId != null) {
            targetGroupId.element = requestedGroupId
        } else if (savedGroupId != -1L && allGroups.any { it.id == savedGroupId }) {
            targetGroupId.element = savedGroupId
        }

        // An id found among all groups but hidden is dropped. For example, with a saved id of 7
        // and visible groups [3, 5], the target becomes 3 through the fallback below.
        targetGroupId.element?.let { groupId ->
            if (visibleGroups.none { it.id == groupId }) {
                targetGroupId.element = null
            }
        }

        if (targetGroupId.element == null) {
            targetGroupId.element = visibleGroups.firstOrNull()?.id
        }

        val selectedGroupIdValue = targetGroupId.element
        // -1 here means no real group, so the selection is cleared and the group list is refreshed
        // with no group selected.
        if (selectedGroupIdValue == null || selectedGroupIdValue == -1L) {
            fragment.setSelectedGroupId(-1L)
            fragment.currentGroupName = ""
            fragment.isCustomGroup = false
            fragment.refreshGroups(null, false)
            return
        }

        // Launched on the view's lifecycle scope, so the work is cancelled if the fragment's view
        // is destroyed first.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            playlistChangedCoroutine(
                visibleGroups,
                fragment,
                sessionKey,
                currentChannelGroup,
                targetGroupId,
                pendingId
            )
        }
    }
}

/**
 * Selects the chosen visible group (saved for this session and as the last live group) and loads
 * its channels off the main thread.
 */
internal suspend fun playlistChangedCoroutine(
    visibleGroups: List<GroupEntity>,
    fragment: EpgFragment,
    sessionKey: Long,
    channelGroup: Any,
    targetGroupId: Ref.ObjectRef<Long?>,
    pendingId: Long,
) {
    // Re-reads the Ref's current element and returns without changes if that id is no longer in
    // the visible list.
    val group = visibleGroups.firstOrNull { it.id == targetGroupId.element } ?: return
    fragment.setSelectedGroupId(group.id)
    fragment.currentGroupName = group.customName ?: group.originalName
    fragment.isCustomGroup = group.isCustom
    // The id is saved per session and also in PlaybackSettings, and the group list is refreshed
    // with it before the channels load.
    fragment.sessionManager.saveLastLiveGroupId(sessionKey, group.id)
    PlaybackSettings.setLastGroupId(group.id)
    fragment.refreshGroups(group.id, false)
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
        GroupSelectLambda(fragment, group).run()
    }
}
