package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

// Coroutine block that runs the fragment's schedule load and yields its result.
fun programGuideLoadCoroutine(
    fragment: EpgFragment,
    channelId: String,
    schedule: ProgramGuideSchedule
): suspend CoroutineScope.() -> Any? = {
    EpgFragment.loadSchedule(fragment, channelId, schedule)
}
