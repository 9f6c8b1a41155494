package com.albevo.wave_iptv.update.repository

import kotlinx.coroutines.CoroutineScope

/**
 * Lie le repository au service de mise à jour
 */
internal class UpdateRepositoryClosure1x1(
    private val repository: UpdateRepository
) : suspend (CoroutineScope) -> Unit {

    /**
     * The scope parameter is ignored; binding runs in whatever coroutine invokes this block.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        repository.bindToService()
    }
}
