/*
 * Maps an action index to a content-management command for the fragment. Index 0 asks to confirm
 * clearing the cache, and 1 to 4 open the row action for channels, movies, series and EPG. Any
 * other index asks to confirm smart cleanup.
 */
package app.epg

import app.contentmanagement.state.ContentType
import contentstate.ContentAction
import com.albevo.wave_iptv.PlaylistContentManagementFragment

/** Actions de gestion du contenu d'une playlist, choisies par index. */
class PlaylistActionLambda(
    val fragment: PlaylistContentManagementFragment,
    val action: Int
) : Function0<Unit> {
    override fun invoke() {
        when (action) {
            0 -> fragment.viewModel.requestConfirm(ContentAction.CLEAR_CACHE)
            1 -> PlaylistContentManagementFragment.handleRowAction(fragment, ContentType.CHANNELS)
            2 -> PlaylistContentManagementFragment.handleRowAction(fragment, ContentType.MOVIES)
            3 -> PlaylistContentManagementFragment.handleRowAction(fragment, ContentType.SERIES)
            4 -> PlaylistContentManagementFragment.handleRowAction(fragment, ContentType.EPG)
            else -> fragment.viewModel.requestConfirm(ContentAction.SMART_CLEANUP)
        }
    }
}
