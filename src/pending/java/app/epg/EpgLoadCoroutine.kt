package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.os.SystemClock
import android.util.Log

suspend fun EpgFragment.loadEpgCoroutine(channel: LocalDate) {
    // Both the date lookup and the callback run on the main thread; the result must be a HashMap
    // of Long to Long or the cast throws.
    withContext(Dispatchers.Main) {
        val actualDate = EpgNowDateAction(this@loadEpgCoroutine, channel).invoke()
        onEpgDataLoaded(channel, actualDate as HashMap<Long, Long>)
    }
}

// ─── Coroutine de chargement EPG (base de données) ──────────────────────────

/**
 * Charge l'EPG des chaines depuis la base, puis applique le resultat sur le thread principal
 * avec la duree de chargement ; en cas d'erreur, journalise puis signale l'echec sur le
 * thread principal.
 */
class EpgLoadCoroutine(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val channels: ArrayList<*>,
    private val date: org.threeten.bp.LocalDate,
    private val groupId: Long,
    private val optionalGroupId: Long?,
    private val windowEnd: Long,
    private val notifyOnError: Boolean
) {
    suspend fun run() {
        try {
            // elapsedRealtime is monotonic, so the measured duration is not affected by wall-clock
            // changes.
            val start = SystemClock.elapsedRealtime()
            val epgByChannel = fragment.loadEpgForChannels(
                playlistId, channels, date, groupId,
                fragment.guideModeCode()
            )
            val loadDuration = SystemClock.elapsedRealtime() - start
            // The result is applied on Main because applyEpgData works on the fragment.
            withContext(Dispatchers.Main) {
                fragment.applyEpgData(
                    optionalGroupId,
                    groupId,
                    channels,
                    epgByChannel,
                    date,
                    loadDuration,
                    windowEnd,
                    playlistId
                )
            }
        } catch (e: Exception) {
            // Any exception from loading or applying lands here, including failures inside the
            // Main block.
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement EPG depuis DB", e)
            withContext(Dispatchers.Main) {
                // The error path also switches to Main, and notifyOnError is handed on to the
                // continuation.
                EpgLoadErrorContinuation(fragment, optionalGroupId, groupId, notifyOnError, e).run()
            }
        }
    }
}
