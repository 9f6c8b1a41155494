/*
 * Runs an automatic guide update for a date: a load block on the IO dispatcher, then the group EPG
 * fetch, a 500 ms pause, and a focus step on the main thread. Any exception along the way is
 * logged and a refresh step runs on the main thread instead.
 */
package app.epg

import android.util.Log
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class EpgAutoUpdate(
    private val request: LocalDate,
    private val fragment: EpgFragment,
    private val force: Boolean,
    private val groupName: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            withContext(Dispatchers.IO, EpgLoadBlock(request))
            fragment.fetchGroupEpg(request)
            delay(500)
            withContext(Dispatchers.Main) { EpgFocusCoroutine(force, groupName, fragment).run() }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "❌ Erreur lors de la mise à jour automatique du guide TV", e)
            withContext(Dispatchers.Main) { EpgRefreshLambda(fragment).run() }
        }
    }
}
