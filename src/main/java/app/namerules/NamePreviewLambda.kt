/*
 * Computes name-rule preview suggestions off the main thread and passes them to stateSource. If
 * building or delivering them fails, it writes an error message into the view model's state and
 * then calls onDone. SmartRuleLabelsBuilder runs on Dispatchers.IO, and the callback runs back on
 * the caller's context.
 */
package app.namerules

import namerules.ui.EmptySuggestionsCallback
import namerules.ui.SuggestionsCallback
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.namerules.NameRulesViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NamePreviewLambda(
    private val stateSource: SuggestionsCallback,
    private val viewModel: NameRulesViewModel,
    private val nameRule: NameRuleContext,
    private val onDone: EmptySuggestionsCallback,
) {
    /**
     * Executes preview.
     */
    suspend fun run() {
        try {
            stateSource(
                withContext(Dispatchers.IO) {
                    SmartRuleLabelsBuilder(viewModel.repository, nameRule).build()
                }
            )
        } catch (throwable: Exception) {
            // Cancellation is rethrown so the coroutine still stops, instead of showing up as a
            // preview error.
            if (throwable is CancellationException) throw throwable
            viewModel.stateLiveData.setValue(
                viewModel.currentState().copy(
                    errorMessage = throwable.message
                        ?: viewModel.getApplication<android.app.Application>()
                            .getString(R.string.name_rules_error_preview)
                )
            )
            onDone()
        }
    }
}
