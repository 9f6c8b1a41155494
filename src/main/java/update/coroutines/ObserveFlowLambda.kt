/*
 * Collects the view model's repository state flow; kind 0 posts each value to mutableUpdateInfo as
 * an UpdateState.
 */
package update.coroutines

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

class ObserveFlowLambda(private val viewModel: UpdateViewModel) {
    suspend fun run() {
        viewModel.repositoryState.collect(UpdateEventCollector(viewModel, 0))
    }
}
