/*
 * Starts loading and observing playlist content as two sibling coroutines in scope and returns
 * without waiting for either.
 */
package app.epg

import com.albevo.wave_iptv.PlaylistContentManagementFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PlaylistLoadLauncher(
    scope: CoroutineScope,
    fragment: PlaylistContentManagementFragment
) {
    scope.launch { LoadPlaylistContentAction(fragment) }
    scope.launch { ObservePlaylistContentAction(fragment) }
}
