package update.coroutines

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import sync.state.PolicyOptions
import sync.state.ShowError
import sync.state.UnknownError

/** Starts a refresh with the options picked on the playlist settings screen. */
class StartUpdateResultLambda(private val viewModel: UpdateViewModel, private val options: PolicyOptions) {
    suspend fun run() {
        // On failure, emits a ShowError with a fixed fallback text when the message is null.
        viewModel.repository.startUpdate(options).onFailure { th ->
            viewModel.updateState.emit(ShowError(UnknownError(th.message ?: "Erreur lors du démarrage")))
        }
    }
}
