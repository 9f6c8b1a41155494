/*
 * Coroutine body that hands the pending schedule to EpgFragment's static onScheduleClicked handler
 * for this fragment.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class EpgLoadAction(
    private val fragment: EpgFragment,
    private val pendingSchedule: ProgramGuideSchedule
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        EpgFragment.onScheduleClicked(fragment, pendingSchedule)
    }
}
