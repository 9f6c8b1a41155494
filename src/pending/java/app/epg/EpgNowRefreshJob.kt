package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Reload favorites for the current time, then run the EPG refresh on the main dispatcher.
 */
suspend fun EpgFragment.runEpgNowRefreshJob() {
    try {
        // Favorites are reloaded for the current time before the grid refresh.
        val now = org.threeten.bp.LocalDate.now()
        this@runEpgNowRefreshJob.loadFavoritesWithEpg(now, true)

        delay(100)
    } catch (e: Exception) {
        // Errors are ignored; the refresh below still runs.
    }

    // The main-thread refresh always runs, even if the favorites reload failed.
    withContext(Dispatchers.Main) {
        runEpgRefreshMainJob()
    }
}
