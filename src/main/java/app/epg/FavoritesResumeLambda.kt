/*
 * Reloads the favorites group with its EPG data, then, unless silent, runs ViewPostLambda on the
 * main thread. Any exception is logged and, when not silent, refreshEpgAction runs instead; a
 * silent run does no UI work on either path.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// From EpgFragment — favorites reload lambda
class FavoritesResumeLambda(
    private val fragment: EpgFragment,
    private val silent: Boolean
) {

    suspend fun run() {
        try {
            val favGroup = fragment.favoritesGroup
            fragment.loadFavoritesWithEpg(favGroup, silent)
            if (!silent) {
                withContext(Dispatchers.Main) {
                    ViewPostLambda(fragment).run()
                }
            }
        } catch (e: Exception) {
            Log.w("com.albevo.wave_iptv.EpgFragment", "[EPG-ResumeFav] Erreur chargement favoris", e)
            if (!silent) {
                withContext(Dispatchers.Main) {
                    refreshEpgAction(fragment)
                }
            }
        }
    }
}
