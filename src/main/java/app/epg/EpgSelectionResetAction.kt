/*
 * When restoreOnResume is set, clears the fragment's selection and reselects initialGroupId, or
 * allChannelsGroupId if that is null; the channel group for the given date is selected in every
 * case.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

internal suspend fun EpgSelectionResetAction(
    restoreOnResume: Boolean,
    fragment: EpgFragment,
    initialGroupId: Long?,
    allChannelsGroupId: Long,
    group: LocalDate
) {
    if (restoreOnResume) {
        try {
            fragment.clearSelection(null, false)
            val groupId = (initialGroupId ?: allChannelsGroupId)
            if (groupId != -1L) {
                fragment.groupAdapter3?.selectGroupById(groupId)
            }
        } catch (ignored: Exception) {
        }
    }
    fragment.selectChannelGroup(group)
}
