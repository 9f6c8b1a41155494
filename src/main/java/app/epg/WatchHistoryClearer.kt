/*
 * Resets LIVE watch-history progress for one channel over a time window. It then triggers a remote
 * sync and runs the history-removed callback on the main thread.
 */
package app.epg

import android.util.Log
import app.remotesync.SyncManager
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Supprime les entrées de l'historique de visionnage pour un channelId donné. */
internal class WatchHistoryClearer(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val channelId: String,
) {
    suspend fun run() {
        var synced = false
        try {
            fragment.database.watchHistoryDao().updateProgress("LIVE", channelId, startTime, endTime)
            // Set only after the DAO update succeeds; a later throw in the sync or callback clears
            // it again in the catch.
            synced = true
            SyncManager.getInstance(fragment.requireContext().applicationContext).triggerSync()
            withContext(Dispatchers.Main) { HistoryRemovedLambda(fragment).run() }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la suppression de l'historique pour channelId=$channelId", e)
            synced = false
        } finally {
            // Runs when any step failed, so the EPG is refreshed on the main thread instead of
            // running the history-removed callback.
            if (!synced) withContext(Dispatchers.Main) { refreshEpgAction(fragment) }
        }
    }
}
