/*
 * Each call with a chosen group launches a coroutine in the fragment's view lifecycle scope. That
 * coroutine adds the channel, with its start and end times, to the group; leaving the view cancels
 * an unfinished add.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class GroupSelectedCallback internal constructor(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val startTime: Long,
    private val endTime: Long,
) : (GroupEntity) -> Unit {
    override fun invoke(group: GroupEntity) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            fragment.addChannelToGroup(group, channelId, startTime, endTime)
        }
    }
}
