/*
 * Puts the EPG fragment into its loading state, or, when loading is false, marks loading as
 * suppressed while it waits on the database.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

internal class EpgLoadingStateLambda(
    private val fragment: EpgFragment,
    private val loading: Boolean
) {
    suspend fun run() {
        if (loading) {
            EpgFragment.applyDataState(fragment, LoadState2.LOADING)
        } else {
            fragment.showLoadingSuppressed("requestingProgramGuideFor:waitingDb")
        }
    }
}
