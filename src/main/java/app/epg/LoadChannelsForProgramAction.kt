/*
 * Renames a channel from the program guide and refreshes the guide to show the new name.
 * EpgFetchLambda first builds the channel mutation context on the IO dispatcher, then
 * ChannelRenameTask writes the name, also on IO. Only when both succeed is the in-memory entity
 * renamed and the schedule data reapplied, keeping the snapshot's schedules and focusing the
 * renamed channel at the given time. Either failure shows the same error toast.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadChannelsForProgramAction(
    private val fragment: EpgFragment,
    private val channelName: String,
    private val request: DisplayedProgramGuideSnapshot,
    private val focusTimeUtcMillis: Long,
    private val groupName: String,
    private val program: ProgramGuideSchedule,
) {
    suspend fun execute() {
        val updatedData = withContext(Dispatchers.IO) {
            EpgFetchLambda(fragment, groupName, program).invoke(this) as EpgChannelMutationContext?
        }

        // Results are ignored once the fragment is detached, so no toast or UI update runs then.
        if (fragment.isAdded) {
            if (updatedData == null) {
                AppHelpers.showLongToast(fragment, R.string.toast_channel_action_error, 0)
            } else {
                val renamed = withContext(Dispatchers.IO) {
                    ChannelRenameTask(
                        fragment,
                        updatedData,
                        channelName
                    ).perform()
                }

                if (!renamed) {
                    AppHelpers.showLongToast(fragment, R.string.toast_channel_action_error, 0)
                } else {
                    val renamedEntity = updatedData.targetItem.entity
                    // The in-memory entity is updated by hand so that the lists built below carry
                    // the new name.
                    renamedEntity.customName = channelName
                    val allItems = updatedData.items
                    // Hidden channels stay in items but are left out of visibleItems.
                    val filtered = allItems.filter { visibleItems -> !visibleItems.entity.isHidden }
                    val schedules = request.schedulesByChannelId
                    fragment.applyScheduleData(
                        context = updatedData,
                        items = allItems.map { fragment.toChannelItem(it.entity) },
                        visibleItems = filtered.map { fragment.toChannelItem(it.entity) },
                        schedulesByChannelId = schedules,
                        focusChannelId = updatedData.targetItem.channelId,
                        focusTimeUtcMillis = focusTimeUtcMillis,
                        requestImmediateLayout = false
                    )
                    fragment.onChannelsChanged()
                    fragment.broadcastChannelMetadata(updatedData)
                }
            }
        }
    }
}
