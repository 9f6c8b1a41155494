/*
 * Loads the EPG for one channel and time window from a coroutine. ChannelGroup is an alias for
 * threeten LocalDate, so a null day becomes the current date in the system default zone.
 */
package app.epg

import org.threeten.bp.LocalDate as ChannelGroup
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV

class ChannelDataLoader(private val activity: VideoPlayerActivity_TV, private val startMs: Long, private val endMs: Long, private val channel: ChaineTVEntity, private val day: ChannelGroup?) {
    suspend fun run(): Any? {
        val applicationContext = activity.getApplicationContext()
        return EpgRepository.loadEpgForChannel(
            applicationContext,
            startMs,
            endMs,
            channel,
            day ?: ChannelGroup.now(),
            3
        )
    }
}
