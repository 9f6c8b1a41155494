/*
 * Reads EPG rows for a channel list and time range through the receiver's database DAO. It retries
 * only while the database is locked and returns an empty list on any failure.
 */
package app.epg

import android.database.sqlite.SQLiteDatabaseLockedException
import android.util.Log
import com.albevo.wave_iptv.EPGEntity
import kotlinx.coroutines.delay

// Retries up to four times while the database is locked, doubling the wait up to one second.
suspend fun EpgBatchLoader.loadBatchFromDatabase(id: Long, channels: ArrayList<String>, start: String, end: String): List<EPGEntity> {
    var attempt = 0
    var delayMs = 50L
    while (attempt < 4) {
        try {
            return database.epgDao().findByChannelsAndRange(id, channels, start, end)
        } catch (e: SQLiteDatabaseLockedException) {
            attempt++
            Log.w(tag, "loadBatchFromDatabase: database locked (attempt " + attempt + "/4) for channels=" + channels)
            if (attempt >= 4) {
                Log.e(tag, "loadBatchFromDatabase: giving up after retries", e)
                break
            }
            // Waits grow 50, 100, 200 ms after failures one to three; the fourth failure exits
            // before any wait.
            delay(delayMs)
            delayMs = (delayMs * 2).coerceAtMost(1000L)
        } catch (e: Exception) {
            Log.e(tag, "Erreur lors du chargement des données EPG", e)
            break
        }
    }
    return emptyList()
}
