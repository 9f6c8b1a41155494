package com.albevo.wave_iptv

import kotlinx.coroutines.CoroutineScope

/** Notifie la fin du chargement EPG (UI). */
internal class EPGBatchLoaderLoadEpgDataInBatchesClosure2x3(
    private val onComplete: () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // onComplete is called with no arguments. The outcome has to be read from the batches
        // already delivered.
        onComplete()
    }
}
