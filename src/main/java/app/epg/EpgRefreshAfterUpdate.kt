/*
 * Clears the EPG and group-channel caches, rehydrates the selected group from local storage on the
 * main thread, then refreshes the fragment's data; any exception is logged instead of propagated.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EpgRefreshAfterUpdate(private val fragment: EpgFragment) {
    suspend fun run() {
        try {
            fragment.clearEpgCache("refreshEpgAfterUpdate")
            fragment.clearGroupChannelsCache("refreshEpgAfterUpdate")
            // -1L means no group is selected, so hydration is skipped but the refresh still runs.
            if (fragment.selectedGroupId != -1L) {
                withContext(Dispatchers.Main) {
                    fragment.maybeHydrateEpgFromLocalStore(
                        fragment.selectedGroupId,
                        "epgUpdater"
                    )
                }
            }
            fragment.refreshDataAfterBackgroundUpdate()
        } catch (e: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Erreur lors du rafraîchissement de l'EPG après mise à jour",
                e
            )
        }
    }
}
