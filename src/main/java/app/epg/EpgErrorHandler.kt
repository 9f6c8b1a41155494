/*
 * Reports an EPG load failure by moving the fragment to the ERROR data state, then logs the group
 * id with the raw exception message, which may be null.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.CoroutineScope

class EpgErrorHandler(
    private val isFailure: Boolean,
    private val fragment: EpgFragment,
    private val error: Exception,
    private val groupId: Long
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // With isFailure set no message is shown; otherwise a null exception message falls back to
        // a string resource.
        if (isFailure) {
            fragment.applyDataState(LoadState2.ERROR)
        } else {
            val message = error.message ?: fragment.getString(R.string.error_erreur_chargement_epg)
            fragment.showError(ErrorState(message))
            fragment.applyDataState(LoadState2.ERROR)
        }
        val rawMessage = error.message
        fragment.logSecondVisit("requestingProgramGuideFor:dbError", "group=$groupId message=$rawMessage")
    }
}
