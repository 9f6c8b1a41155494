/*
 * Handles a failed silent EPG cache load. It clears the in-progress flag, shows the error state
 * only when favorite entries exist, and logs the group id and error message.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class EpgSilentCacheErrorHandler(private val fragment: EpgFragment, private val groupId: Long, private val error: Exception) {
    fun run() {
        fragment.silentLoadInProgress = false
        if (fragment.hasFavoriteEntries()) {
            EpgFragment.applyDataState(fragment, LoadState2.ERROR)
        }
        fragment.logSecondVisit("loadEpgDataSilently:cacheError", "group=$groupId message=${error.message}")
    }
}
