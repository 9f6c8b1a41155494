/*
 * Wraps one call to EpgFragment.switchToFullscreen. The schedule, channel id, reload flag and
 * optional anchor time captured at construction can then be passed later from a coroutine.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class ProgramLoader2(
    private val fragment: EpgFragment,
    private val request: ProgramGuideSchedule,
    private val channelId: String,
    private val forceReload: Boolean,
    private val anchorTime: Long?,
) {
    suspend fun load() {
        EpgFragment.switchToFullscreen(
            fragment = fragment,
            request = request,
            channelId = channelId,
            forceReload = forceReload,
            anchorTime = anchorTime,
        )
    }
}
