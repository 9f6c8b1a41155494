/*
 * Waits up to 90 seconds for the group program count to be computed, then drops the matching cache
 * entry and puts the fragment into its loading state. A timeout shows a load error instead. Any
 * other exception except cancellation is logged and shown through the error-state updater. Every
 * UI call is switched to the main dispatcher.
 */
package app.epg

import android.util.Log
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

class EpgDataWaiter(
    private val startTime: Long,
    private val endTime: Long,
    private val request: LocalDate,
    private val pageIndex: Int,
    private val fragment: EpgFragment,
    private val title: String,
    private val name: String,
) {

    suspend fun run() {
            try {
                withTimeoutOrNull(90000) {
                    GroupProgramCountLambda(fragment, startTime, endTime, title, name).invoke()
                } ?: run {
                    withContext(Dispatchers.Main) { LoadErrorAction(fragment).invoke() }
                    return
                }

                // Reached only when the wait finished in time. The entry is keyed by the same time
                // range, date and page this waiter was built with.
                EpgCache.invalidateEntry(startTime, endTime, request, pageIndex)

                withContext(Dispatchers.Main) { LoadingStateAction(fragment, request).invoke() }
            } catch (e: Exception) {
                // Cancellation is neither logged nor shown as an error, and it is not rethrown
                // from here.
                if (e !is CancellationException) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'attente des donn\u00e9es EPG", e)
                    withContext(Dispatchers.Main) { ErrorStateUpdater(fragment).update() }
                }
            }
        }
}
