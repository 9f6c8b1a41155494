/*
 * Asks the repository to stop the update; on failure emits ShowError with the exception message or
 * a fixed fallback.
 */
package update.coroutines

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import sync.state.ShowError
import sync.state.UnknownError

class StopUpdateResultLambda(private val viewModel: UpdateViewModel) {
    suspend fun run() {
        viewModel.repository.stopUpdate().onFailure { th ->
            viewModel.updateState.emit(ShowError(UnknownError(th.message ?: "Erreur lors de l'arrêt")))
        }
    }
}
