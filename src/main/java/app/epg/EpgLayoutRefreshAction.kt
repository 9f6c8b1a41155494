/*
 * Suspending action that only asks the EPG fragment to restore channel focus.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

internal suspend fun EpgLayoutRefreshAction(fragment: EpgFragment) {
    fragment.restoreFocusToChannel()
}
