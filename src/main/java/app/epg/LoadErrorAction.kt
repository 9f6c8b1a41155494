/*
 * Moves the fragment to ERROR only while it is attached and still LOADING, so a finished load is
 * never overwritten.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class LoadErrorAction(
    val fragment: com.albevo.wave_iptv.EpgFragment
) {

    suspend operator fun invoke() {
        if (fragment.isAdded && fragment.loadState == LoadState2.LOADING) {
            EpgFragment.applyDataState(
                fragment,
                LoadState2.ERROR
            )
        }
    }
}
