/*
 * Loads a playlist's name from the database by id and then updates the fragment's subtitle on the
 * main thread. A failed lookup is logged and treated as no name.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgPlaylistNameLoader(
    private val fragment: EpgFragment,
    private val playlistId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A missing playlist and a thrown error both give a null name.
        val playlistName = try {
            fragment.database.playlistDao().getById(playlistId)?.name
        } catch (e: Exception) {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "updateIntegratedMenuPlaylistLabel: unable to load playlist name",
                e
            )
            null
        }
        // The view update must run on the main thread, whatever dispatcher did the lookup.
        withContext(Dispatchers.Main) { SubtitleTextUpdater(fragment, playlistName)(this) }
    }
}
