/*
 * Drops the fragment's EPG and group-channel caches. Then, when a group is selected (-1 means
 * none), it runs the now-time update on the main thread. Any exception is logged rather than
 * rethrown.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun epgBackgroundRefreshCoroutine(fragment: EpgFragment) {
    try {
        fragment.clearEpgCache("backgroundRefresh")
        fragment.clearGroupChannelsCache("backgroundRefresh")
        if (fragment.selectedGroupId != -1L) {
            withContext(Dispatchers.Main) {
                nowTimeUpdateCoroutine(fragment)
            }
        }
    } catch (e: Exception) {
        android.util.Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du rafraîchissement de l'EPG", e)
    }
}
