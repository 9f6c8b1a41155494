/*
 * Holds a schedule name and parameters and fetches the matching schedules from the fragment when
 * run.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class EpgSuspendLoader(private val fragment: EpgFragment, private val name: String, private val params: ProgramGuideSchedule) {

    suspend fun run():List<ProgramGuideSchedule>{
        return fragment.fetchSchedule(name, params)
    }
}
