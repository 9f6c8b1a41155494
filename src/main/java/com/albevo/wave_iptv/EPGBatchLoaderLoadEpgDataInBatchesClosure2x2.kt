/*
 * Wraps the batch callback as a suspend block taking a CoroutineScope, handing one result map to
 * onBatchLoaded.
 */
package com.albevo.wave_iptv

import com.albevo.wave_iptv.EpgFragment.SimpleProgram
import kotlinx.coroutines.CoroutineScope

/** Notifie l'UI de l'arrivée d'un lot d'EPG. */
internal class EPGBatchLoaderLoadEpgDataInBatchesClosure2x2(
    private val onBatchLoaded: (Map<String, List<ProgramGuideSchedule<SimpleProgram>>>) -> Unit,
    private val results: Map<String, List<ProgramGuideSchedule<SimpleProgram>>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // toMap passes a fresh copy, so later changes to results stay out of what the callback
        // received.
        onBatchLoaded(results.toMap())
    }
}
