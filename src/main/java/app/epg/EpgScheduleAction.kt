/*
 * A callable that either launches manual EPG assignment or toggles the favorite, reading the
 * playlist id, channel id and favorite flag from the ObraFenPopupState together with
 * internalEntry. Each branch dismisses the popups right after launching its coroutine, without
 * waiting for it to finish.
 */
package app.epg

import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class EpgScheduleAction(
    private val fragment: EpgFragment,
    private val internalEntry: Long,
    private val onResult: ObraFenPopupState,
    private val clamped: Int
) : () -> Unit {
    /**
     * clamped picks the action: 0 opens the manual EPG assignment, any other value toggles the favorite.
     */
    override operator fun invoke() {
        when (clamped) {
            0 -> {
                // Assignment is skipped when the fragment is detached or has no context, but the
                // popups are still dismissed.
                if (fragment.isAdded && fragment.context != null) {
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        EpgAssignmentLauncher(fragment,
                            (onResult.actionPlaylistId),
                            (internalEntry), (onResult.actualChannelId)).launch()
                    }
                }
                fragment.dismissPopups()
            }

            else -> {
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    toggleFavoriteAction(fragment, (onResult.isFavorite), (internalEntry),
                        (onResult.actionPlaylistId), (onResult.actualChannelId))
                }
                fragment.dismissPopups()
            }
        }
    }
}
