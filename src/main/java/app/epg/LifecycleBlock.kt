package app.epg

import com.albevo.wave_iptv.PlaylistContentManagementFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * What the content management screen collects while its view is started: the screen state
 * (rendered by ContentManagementCollector kind 0) and the one-off events (PlaylistFlowCollector), each in its own
 * coroutine of scope, so both are cancelled together when the view stops.
 */
class LifecycleBlock(private val fragment: PlaylistContentManagementFragment) {
    fun invoke(scope: CoroutineScope) {
        scope.launch { fragment.viewModel.uiState.collect(ContentManagementCollector(fragment, 0)) }
        scope.launch { PlaylistFlowCollector(fragment).invoke(this) }
    }
}
