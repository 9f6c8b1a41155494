/*
 * Loads EPG data for a group and date, then shows the given items with it, or with an empty
 * programme map when loading returns null, and reselects the current channel in both cases.
 */
package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class EpgDisplayUpdate(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val request: LocalDate,
    private val items: ArrayList<*>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val fallbackChannelId = fragment.currentChannelId
        val epg = EpgFragment.loadEpgData(groupId, fallbackChannelId, fragment, request)
        if (epg != null) {
            fragment.showChannels(items, epg, request, detectEpg = false)
            fragment.setSelectedChannelId(fragment.currentChannelId)
        } else {
            fragment.showChannels(items, emptyMap(), request, detectEpg = false)
            fragment.setSelectedChannelId(fragment.currentChannelId)
        }
        // Posts a follow-up task 120 ms later; nothing is posted if the fragment has no view.
        fragment.view?.postDelayed(EpgFragmentTask(fragment, 12), 120)
    }
}
