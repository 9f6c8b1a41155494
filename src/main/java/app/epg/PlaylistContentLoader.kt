/*
 * Coroutine body that feeds every UI state the fragment's view model emits into a
 * ContentManagementCollector.
 */
package app.epg

import com.albevo.wave_iptv.PlaylistContentManagementFragment
import kotlinx.coroutines.CoroutineScope

class PlaylistContentLoader(
    private val fragment: PlaylistContentManagementFragment
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends for as long as the flow emits, so this coroutine runs until that ends
        // or the coroutine is cancelled.
        fragment.viewModel.uiState.collect(ContentManagementCollector(fragment, 0))
    }
}
