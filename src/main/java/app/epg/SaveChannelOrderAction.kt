/*
 * Finishes a channel reorder once the save result is known. A detached fragment only drops the
 * tooltip, menu focus and pending updates. A failed save shows an error toast and restores the
 * pending state. A successful one renumbers sort orders, reapplies schedule data, resets the same
 * UI state, broadcasts metadata and confirms with a toast.
 */
package app.epg

import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

internal class SaveChannelOrderAction(
    private val fragment: EpgFragment,
    private val succeeded: Boolean,
    private val channels: List<EpgChannelMutationItem>,
    private val orderData: EpgChannelReorderState,
) {
    fun execute() {
        if (!fragment.isAdded) {
            fragment.activeTooltipController = null
            fragment.setMenuFocusEnabled(false)
            fragment.cancelPendingUpdates()
            return
        }
        if (!succeeded) {
            AppUtils.makeToast(fragment.requireContext(), R.string.toast_channel_action_error, Toast.LENGTH_SHORT).show()

            fragment.restorePendingState()
        } else {
            // Sort order follows list position: the first channel gets 0, the second 1, and so on.
            channels.forEachIndexed { index, item ->
                item.entity.sortOrder = index
            }

            // items holds the reordered channels, while visibleItems comes from the saved reorder
            // state.
            fragment.applyScheduleData(
                context = orderData.context,
                items = channels.map { fragment.toChannelItem(it.entity) },
                visibleItems = orderData.visibleItems.map { fragment.toChannelItem(it.entity) },
                schedulesByChannelId = orderData.schedulesByChannelId,
                focusChannelId = orderData.selectedChannelId,
                focusTimeUtcMillis = orderData.preservedScrollUtcMillis,
                requestImmediateLayout = false
            )
            fragment.activeTooltipController = null
            fragment.setMenuFocusEnabled(false)
            fragment.cancelPendingUpdates()
            fragment.broadcastChannelMetadata(orderData.context)

            AppUtils.makeToast(fragment.requireContext(), R.string.toast_channel_order_saved, Toast.LENGTH_SHORT).show()
        }
    }
}
