/*
 * Applies a finished database load to the fragment. It traces the group and the counts, then hands
 * over the channels, programs and date and selects groupId. It marks the data state READY last,
 * after the new data is already set.
 */
package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import java.util.ArrayList

class EpgLoadCompleteCoroutine(private val fragment: EpgFragment, private val groupId: Long, private val channels: ArrayList<*>, private val programs: Map<*, *>, private val group: LocalDate, private val showLoading: Boolean, private val focusChannelId: Long) {
    fun run() {
        val channelsCount = channels.size
        val programsCount = programs.size
        val str = "group=$groupId channels=$channelsCount programs=$programsCount"
        fragment.logTrace("requestingProgramGuideFor:dbLoadComplete", str)
        channels.size
        programs.size
        group.toString()
        fragment.updateEpgData(channels, programs, group)
        fragment.setSelectedChannelId(groupId)
        // The loading message is cleared only when showLoading is false.
        if (!showLoading) {
            fragment.setLoadingMessage(null)
        }
        // The selection is reset to focusChannelId only when the loaded date is today.
        if (group == LocalDate.now()) {
            fragment.groupAdapter?.resetSelection(focusChannelId)
        }
        EpgFragment.applyDataState(fragment, LoadState2.READY)
    }
}
