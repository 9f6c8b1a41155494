/*
 * Reads the selected channel id from the shared ObjectRef only when run is called. It passes that
 * id, the programs and the time range to EpgFragment.findMatchingGroup and returns the result.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

class LoadProgramsCoroutine internal constructor(
    private val fragment: EpgFragment,
    private val selectedChannelRef: Ref.ObjectRef<Long?>,
    private val programs: List<Any>,
    private val startTime: Long,
    private val endTime: Long,
) {
    suspend fun run(): Any? {
        return EpgFragment.findMatchingGroup(
            this.fragment,
            this.selectedChannelRef.element,
            this.programs,
            this.startTime,
            this.endTime
        )
    }
}
