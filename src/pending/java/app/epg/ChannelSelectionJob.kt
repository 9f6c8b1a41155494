/*
 * Applies selection state once the target is known. It selects the group, then optionally the
 * secondary group. It then either shifts the channel store's time and scrolls to a pending
 * channel, or turns shift mode off.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Apply the UI selection state once the target group and channel are known.
 */
fun EpgFragment.runChannelSelectionJob(
    groupId: Long,
    scrollToChannel: Boolean,
    lastChannelId: Long?,
    shiftMode: Boolean,
    shiftOffset: Long,
    scrollToPending: Boolean,
    pendingTvgId: String?
) {
    channelGroupAdapter?.let { adapter ->
        if (groupId != -1L) {
            adapter.selectGroupById(groupId)
        }
    }

    if (scrollToChannel) {
        try {
            // -1 marks no selection; when lastChannelId is null, groupId is used instead, so a
            // groupId of -1 skips this step too.
            val targetLastChannelId = lastChannelId ?: groupId

            if (targetLastChannelId != -1L) {
                secondaryGroupAdapter?.selectGroupById(targetLastChannelId)
            }
        } catch (e: Exception) {
            // Selection errors are ignored.
        }
    }

    if (shiftMode) {
        jsChannelStore?.shiftTime(shiftOffset)

        if (scrollToPending && pendingTvgId != null) {
            val jsIndex = try {
                jsChannelStore?.indexOfChannel(pendingTvgId)
            } catch (e: Exception) {
                null
            }
            // The scroll is posted to the view so it runs later on the UI thread; with no view, or
            // no index found, nothing scrolls.
            if (jsIndex != null) {
                view?.post {
                    scrollRecyclerView(R.id.group_list, jsIndex, skipVisibilityCheck = true)
                }
            }
        }
    } else {
        setShiftModeActive(false)
    }
}
