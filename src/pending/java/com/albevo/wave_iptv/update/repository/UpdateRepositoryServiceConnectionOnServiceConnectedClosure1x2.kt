package com.albevo.wave_iptv.update.repository

import kotlinx.coroutines.CoroutineScope

/**
 * Synchronise l'état avec le service une fois connecté.
 */
internal class UpdateRepositoryServiceConnectionOnServiceConnectedClosure1x2(
    private val repository: UpdateRepository
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope parameter is ignored; syncing runs in the coroutine that invokes this block.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        repository.syncWithService()
    }
}
