package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EpgFragment.loadEpgCoroutine(channel: LocalDate) {
    // Both the date lookup and the callback run on the main thread; the result must be a HashMap
    // of Long to Long or the cast throws.
    withContext(Dispatchers.Main) {
        val actualDate = EpgNowDateAction(this@loadEpgCoroutine, channel).invoke()
        onEpgDataLoaded(channel, actualDate as HashMap<Long, Long>)
    }
}
