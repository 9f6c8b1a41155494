package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope

/** Envoie le callback de fin du chargement EPG. */
internal class EPGBatchLoaderLoadEpgDataInBatchesClosure2x4(
    private val onComplete: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Same call as the other completion closure: it only runs onComplete in the given scope.
        onComplete()
    }
}
