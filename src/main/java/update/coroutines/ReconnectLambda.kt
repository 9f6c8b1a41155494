/*
 * Suspends while the update repository resynchronises with its service.
 */
package update.coroutines

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

class ReconnectLambda(private val viewModel: UpdateViewModel) {
    suspend fun run() {
        viewModel.repository.syncWithService()
    }
}
