package app.epg

import android.os.SystemClock
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
            // The result is applied on Main because ApplyEpgDataCoroutine works on the fragment.
            withContext(Dispatchers.Main) {
                ApplyEpgDataCoroutine(
                    fragment,
                    optionalGroupId,
                    groupId,
                    channels,
                    epgByChannel,
                    date,
                    loadDuration,
                    windowEnd,
                    playlistId
                ).run()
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
