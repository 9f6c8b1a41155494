/*
 * Supplies update dependencies by hand: the repository is obtained through
 * UpdateRepository.getInstance, while each adapter request constructs a new UpdateServiceAdapter
 * from the given context and repository.
 */
package com.albevo.wave_iptv.update.di

import android.content.Context
import com.albevo.wave_iptv.update.repository.UpdateRepository
import com.albevo.wave_iptv.update.service.UpdateServiceAdapter

object UpdateModule {
    
    fun provideUpdateRepository(context: Context): UpdateRepository {
        return UpdateRepository.getInstance(context)
    }
    
    fun provideUpdateServiceAdapter(
        context: Context,
        repository: UpdateRepository
    ): UpdateServiceAdapter {
        return UpdateServiceAdapter(context, repository)
    }
}
