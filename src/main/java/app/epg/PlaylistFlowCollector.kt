package app.epg

import com.albevo.wave_iptv.PlaylistContentManagementFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Collects the view model's event flow for the fragment; never returns normally.
 */
class PlaylistFlowCollector(val fragment: PlaylistContentManagementFragment) : suspend (CoroutineScope) -> Unit {

    /**
     * Every event goes to one ContentManagementCollector tagged with kind 1, built once for the
     * whole collection.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = fragment.viewModel.events
        // Suspends until the surrounding scope is cancelled, so nothing placed after this line
        // ever runs.
        flow.collect(ContentManagementCollector(fragment, 1))
    }
}
