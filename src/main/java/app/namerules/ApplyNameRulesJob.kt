/*
 * Runs VisibleItemsLoader on the IO dispatcher with the state's preview rows and context, then
 * writes the outcome into the view model's LiveData after returning from withContext. On success
 * it clears isApplying, stores the result and restarts loading. Other failures clear isApplying
 * and store a message.
 */
package app.namerules

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Applique les règles de l'aperçu en tâche de fond puis publie le résultat dans l'état de l'écran.
 */
class ApplyNameRulesJob(
    private val viewModel: NameRulesViewModel,
    private val state: NameRulesUiState,
) {
    suspend fun run() {
        try {
            val result = withContext(Dispatchers.IO) {
                VisibleItemsLoader(state.previewRows, viewModel.repository, state.context).load()
            }
            viewModel.stateLiveData.value = viewModel.currentState().copy(isApplying = false, lastApplyResult = result)
            viewModel.startLoading(true)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val message = error.message ?: viewModel.getApplication<android.app.Application>().getString(R.string.name_rules_error_apply)
            viewModel.stateLiveData.value =
                viewModel.currentState().copy(isApplying = false, errorMessage = message)
        }
    }
}
