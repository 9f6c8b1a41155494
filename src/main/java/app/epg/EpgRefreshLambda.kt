/*
 * Suspend callback that refreshes the fragment's player state.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

internal class EpgRefreshLambda(
    private val fragment: EpgFragment
) {
    suspend fun run() {
        fragment.refreshPlayerState()
    }
}
