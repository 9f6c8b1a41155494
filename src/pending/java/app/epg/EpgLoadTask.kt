/*
 * Loads one channel's guide between two times and turns each repository row into an EpgProgram.
 * The fetch runs first; then each row's start and stop are parsed to timestamps, which also decide
 * whether recording may start.
 */
package app.epg

import org.threeten.bp.LocalDate as ChannelGroup
import app.util.AppUtils
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV

class EpgLoadTask(
    private val activity: VideoPlayerActivity_TV,
    private val fromTime: Long,
    private val toTime: Long,
    private val channel: ChaineTVEntity,
    private val request: ChannelGroup
) {
    suspend fun load(): ArrayList<EpgProgram> {
        val context = activity.applicationContext

        val rows = EpgRepository.loadEpgForChannel(
            context,
            fromTime,
            toTime,
            channel,
            request,
            3
        )

        return ArrayList<EpgProgram>(rows.size).apply {
            for (item in rows) {
                val startTime = EpgRepository.parseEpgTimestamp(item.start)
                val endTime = EpgRepository.parseEpgTimestamp(item.stop)
                // Recording can start only for a row not already recording whose parsed window
                // contains the current time, as AppUtils.isInWindow decides; a show from 20:00 to
                // 21:00 checked at 20:30 qualifies.
                val canStartRecording = if (item.recording) false else AppUtils.isInWindow(
                    startTime,
                    endTime,
                    System.currentTimeMillis()
                )

                add(
                    EpgProgram(
                        id = item.rowId.toString(),
                        title = item.title.orEmpty(),
                        description = item.description.orEmpty(),
                        startTime = startTime,
                        endTime = endTime,
                        canStartRecording = canStartRecording
                    )
                )
            }
        }
    }
}
