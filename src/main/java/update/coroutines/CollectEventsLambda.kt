/*
 * Suspends while collecting the repository's events, passing each one to the view model through a
 * kind 1 UpdateEventCollector.
 */
package update.coroutines

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

class CollectEventsLambda(private val viewModel: UpdateViewModel) {
    suspend fun run() {
        viewModel.repository.events.collect(UpdateEventCollector(viewModel, 1))
    }
}
