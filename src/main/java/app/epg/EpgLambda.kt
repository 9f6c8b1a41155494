/*
 * Options-popup action whose behaviour depends on which constructor built it. The text constructor
 * sets mode 0: invoking runs WatchHistoryClearer on the IO dispatcher in the view lifecycle scope,
 * then dismisses the popup. The anchor-view constructor sets mode 1: invoking dismisses the popup
 * and opens the group popup at that view with the state's custom groups and channel id.
 */
package app.epg

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpgLambda : () -> Unit {

    private val mode: Int
    private val fragment: com.albevo.wave_iptv.EpgFragment
    val popupState: ObraFenPopupState
    val playlistId: Long

    /**
     * Holds the text in mode 0 and the anchor View in mode 1. The casts in invoke rely on that
     * pairing.
     */
    private val orig: Any

    constructor(
        fragment: com.albevo.wave_iptv.EpgFragment,
        playlistId: Long,
        popupState: ObraFenPopupState,
        text: String
    ) {
        mode = 0
        this.fragment = fragment
        this.playlistId = playlistId
        this.popupState = popupState
        orig = text
    }

    constructor(
        fragment: com.albevo.wave_iptv.EpgFragment,
        anchorView: android.view.View,
        popupState: ObraFenPopupState,
        playlistId: Long
    ) {
        mode = 1
        this.fragment = fragment
        orig = anchorView
        this.popupState = popupState
        this.playlistId = playlistId
    }

    override fun invoke() {
        when (mode) {
            0 -> {
                val optionsPopupState = popupState
                val scope = fragment.viewLifecycleOwner.lifecycleScope
                val text = orig as String
                // Read before the launch, so the coroutine uses the value from the time of the
                // click.
                val actionPlaylistId = optionsPopupState.actionPlaylistId
                // Not awaited, so the popup closes right away. Destroying the view lifecycle
                // cancels the job.
                scope.launch(Dispatchers.IO) {
                    WatchHistoryClearer(
                        fragment,
                        playlistId,
                        actionPlaylistId,
                        text
                    ).run()
                }
                fragment.dismissOptionsPopup()
            }
            else -> {
                fragment.dismissOptionsPopup()
                val s =
                    popupState.availableCustomGroups
                val l = popupState.actualChannelId
                EpgFragment.showGroupPopup(
                    fragment,
                    orig as View,
                    s,
                    l,
                    playlistId,
                    popupState.actionPlaylistId
                )
            }
        }
    }
}
