package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Selects the group [groupId] in the fragment's channel group adapter, if there is one.
 */
class EpgGroupUpdate(val fragment: EpgFragment, val groupId: Long) : suspend (CoroutineScope) -> Unit {

    /**
     * Does nothing when the adapter is null, so a call made before the adapter exists is silently
     * dropped.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.channelGroupAdapter?.selectGroupById(groupId)
    }
}
