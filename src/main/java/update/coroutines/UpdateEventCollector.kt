/*
 * Adapts the view model to a flow collector that forwards values either as update state or as UI
 * events.
 */
package update.coroutines

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.flow.FlowCollector
import sync.state.UiEvent
import sync.state.UpdateState

// kind 0 forwards repository states, any other kind forwards UI events
class UpdateEventCollector(private val viewModel: UpdateViewModel, private val kind: Int) : FlowCollector<Any?> {
    /**
     * Casts unchecked: a value of the wrong type for this kind throws ClassCastException.
     */
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> viewModel.mutableUpdateInfo.postValue((value as UpdateState))
            else -> handleState(value as UiEvent)
        }
    }
    /**
     * Emits to updateState first, then posts the same event to mutableError, which postValue
     * allows off the main thread.
     */
    suspend fun handleState(event: UiEvent) {
        viewModel.updateState.emit(event);
        viewModel.mutableError.postValue(event)
    }
}
