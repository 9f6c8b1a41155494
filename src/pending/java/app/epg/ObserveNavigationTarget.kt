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
        // Runs on the caller's dispatcher; only UI updates switch to Main.
        val group = database.groupDao().findById(target.groupId)
        if (group != null) {
            // A user-set custom name takes priority over the playlist's original name.
            val resolvedName = group.customName ?: group.originalName
            withContext(Dispatchers.Main) {
                ResolveGroupName(this@observeNavigationTarget, target, resolvedName, group)
            }
        } else {
            // A missing group is logged and shown as not found, not treated as an error.
            Log.w("com.albevo.wave_iptv.EpgFragment",
                "observeNavigationTarget: Groupe ID ${target.groupId} non trouvé dans la DB.")
            withContext(Dispatchers.Main) {
                ShowGroupNotFound(this@observeNavigationTarget)
            }
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment",
            "observeNavigationTarget: Erreur lors de la récupération du nom du groupe", e)
        withContext(Dispatchers.Main) {
            ShowNameError(this@observeNavigationTarget)
        }
    }
}
