/*
 * Finds the current EPG program for a channel tvg id and playlist at a given time, returning null
 * without a query when the tvg id is blank.
 */
package app.recording

import com.albevo.wave_iptv.EPGEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EpgProgramLookup(
    private val channelTvgId: String?,
    private val repository: RecordingManager,
    private val playlistId: Long,
    private val timeMillis: Long
) {

    suspend fun lookup(): EPGEntity? {
        if (channelTvgId.isNullOrBlank()) {
            return null
        }
        // The instant is formatted in the device's default time zone, with a numeric zone offset;
        // Locale.US keeps the digits ASCII.
        val formatter = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        return repository.database.epgDao().findCurrentProgram(
            playlistId,
            channelTvgId,
            formatter.format(Date(timeMillis))
        )
    }
}
