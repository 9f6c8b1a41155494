/*
 * Looks up the group a navigation target points to and, on the main thread, either selects that
 * group and its channel or shows a toast. Each main-thread helper returns early once the fragment
 * is no longer added, since the lookup suspends and the fragment may be detached meanwhile.
 */
package app.epg

import android.util.Log
import app.async.callbacks.EpgNavigationTarget
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Résout le nom du groupe ciblé par la navigation puis met à jour l'affichage sur le thread principal.
 */
suspend fun EpgFragment.observeNavigationTarget(target: EpgNavigationTarget) {
    // Read the group's name from database
    try {
        val group = database.groupDao().findById(target.groupId)
        if (group != null) {
            // The custom name wins over the original; if both are null the name is null and
            // currentGroupName becomes empty.
            val resolvedName = group.customName ?: group.originalName
            withContext(Dispatchers.Main) {
                ResolveGroupName(this@observeNavigationTarget, target, resolvedName, group)
            }
        } else {
            Log.w("com.albevo.wave_iptv.EpgFragment",
                "observeNavigationTarget: Groupe ID ${target.groupId} non trouvé dans la DB.")
            withContext(Dispatchers.Main) {
                ShowGroupNotFound(this@observeNavigationTarget)
            }
        }
    } catch (e: Exception) {
        // An exception from the lookup or from ResolveGroupName lands here and shows the generic
        // channel-action error toast.
        Log.e("com.albevo.wave_iptv.EpgFragment",
            "observeNavigationTarget: Erreur lors de la récupération du nom du groupe", e)
        withContext(Dispatchers.Main) {
            ShowNameError(this@observeNavigationTarget)
        }
    }
}

/** Shows the target's group under [name] and selects the target channel in it. */
private fun ResolveGroupName(fragment: EpgFragment, target: EpgNavigationTarget, name: String?, group: com.albevo.wave_iptv.entity.GroupEntity) {
    // Skips every state change on a detached fragment, so selectGroup is not reached there.
    if (!fragment.isAdded) return
    fragment.currentGroupName = name ?: ""
    // activeIndex takes the channel id even when negative, but selectedChannelId is set only for
    // ids of 0 or more, so a negative id keeps the previous selection.
    fragment.activeIndex = target.channelId
    if (target.channelId >= 0) fragment.selectedChannelId = target.channelId.toString()
    fragment.selectGroup(group.id, name)
}

private fun ShowGroupNotFound(fragment: EpgFragment) {
    if (fragment.isAdded) fragment.showToast(com.albevo.wave_iptv.R.string.toast_groupe_cible_introuvable, android.widget.Toast.LENGTH_SHORT)
}

private fun ShowNameError(fragment: EpgFragment) {
    if (fragment.isAdded) fragment.showToast(com.albevo.wave_iptv.R.string.toast_channel_action_error, android.widget.Toast.LENGTH_SHORT)
}
