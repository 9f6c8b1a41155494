/*
 * Passes an EPG refresh request straight to the fragment's refreshContent.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

internal fun refreshEpgAction(fragment: EpgFragment) {
    fragment.refreshContent()
}
