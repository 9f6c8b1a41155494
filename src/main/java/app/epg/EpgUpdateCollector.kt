package app.epg

import app.update2.UpdateRepository
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The guide's side of the playlist update: collects the update events and hands them to
 * [EpgFlowCollector] kind 0 (a finished update refreshes the counts and the guide).
 */
class EpgUpdateCollector(private val fragment: EpgFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        UpdateRepository.getInstance(fragment.requireContext().applicationContext).events
            .collect(EpgFlowCollector(fragment, 0))
    }
}
