/*
 * Connects the settings screens to two update sources. The first is the app version checker, whose
 * states and results become uiState, updateInfo and error. The second is the playlist refresh
 * repository, whose work is handed to lambda objects that receive this view model. The constructor
 * starts all its coroutines in viewModelScope, so they end when the view model is cleared, and
 * each public action launches one more lambda. onCleared unbinds the refresh service when a
 * binding is recorded.
 */
package com.albevo.wave_iptv.update.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.update2.UpdateRepository
import android.content.Context
import kotlinx.coroutines.flow.StateFlow
import sync.state.UiEvent
import sync.state.UpdateState as RefreshState
import update.coroutines.EnsureServiceConnectionLambda
import update.coroutines.ObserveFlowLambda
import update.coroutines.CollectEventsLambda
import update.coroutines.ReconnectLambda
import update.coroutines.StartUpdateLambda
import update.coroutines.StopUpdateResultLambda

class UpdateViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField val repository = UpdateRepository.getInstance(application)
    private val repoState = AppVersionChecker.state

    /** The playlist refresh's state, as the repository publishes it. */
    @JvmField val repositoryState: StateFlow<RefreshState> = repository.updateState

    /** Refresh states and one-off refresh events, as LiveData for the settings screens. */
    @JvmField val mutableUpdateInfo = MutableLiveData<RefreshState>()
    @JvmField val mutableError = MutableLiveData<UiEvent?>()

    /** One-off refresh events (errors shown by the screens). */
    @JvmField val updateState = MutableSharedFlow<UiEvent>(extraBufferCapacity = 8)

    private val _updateInfo = MutableLiveData<UserUpdate?>()
    val updateInfo: LiveData<UserUpdate?> = _updateInfo

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * This flow has no replay and no buffer, so emit waits for the current collectors, and a state
     * emitted while nobody collects is lost; a screen that subscribes late sees only later
     * changes.
     */
    private val _uiState = MutableSharedFlow<UpdateUiState>()
    val uiState: SharedFlow<UpdateUiState> = _uiState.asSharedFlow()

    init {
        // Observer les changements d’état du repository
        viewModelScope.launch {
            repoState.collect { state ->
                when (state) {
                    UpdateState.IDLE -> _uiState.emit(UpdateUiState.Idle)
                    UpdateState.CHECKING -> _uiState.emit(UpdateUiState.Checking)
                    UpdateState.UPDATE_FOUND -> _uiState.emit(UpdateUiState.UpdateFound)
                    UpdateState.NO_UPDATE -> _uiState.emit(UpdateUiState.NoUpdate)
                    // Download progress is always reported as 0 here, because the state carries no
                    // percentage.
                    UpdateState.DOWNLOADING -> _uiState.emit(UpdateUiState.Downloading(0))
                    UpdateState.DOWNLOAD_COMPLETE -> _uiState.emit(UpdateUiState.DownloadComplete)
                    // Every error state maps to the same fixed text; detailed messages arrive
                    // through the events collected below and go into error.
                    UpdateState.ERROR -> _uiState.emit(UpdateUiState.Error("une erreur est survenu"))
                }
            }
        }

        // Observer les résultats du repository
        viewModelScope.launch {
            // Only available updates and errors are kept, and any other result is dropped;
            // postValue lets results arrive on any thread.
            AppVersionChecker.events.collect { result ->
                when (result) {
                    is UpdateResult.UpdateAvailable -> {
                        _updateInfo.postValue(result.update)
                    }
                    is UpdateResult.Error -> {
                        _error.postValue(result.message)
                    }
                    else -> {}
                }
            }
        }

        // Assurez-vous que le service est bien lancé
        viewModelScope.launch {
            // Each lambda runs in its own coroutine, so one that suspends does not hold up the
            // others.
            EnsureServiceConnectionLambda(this@UpdateViewModel).run()
        }
        viewModelScope.launch { ObserveFlowLambda(this@UpdateViewModel).run() }
        viewModelScope.launch { CollectEventsLambda(this@UpdateViewModel).run() }
    }

    fun appContext(): Context = getApplication<Application>().applicationContext

    /** Starts a refresh of the active playlist with its content policy. */
    fun startUpdate() {
        // Each call launches a new coroutine without waiting, so repeated calls can run at the
        // same time.
        viewModelScope.launch { StartUpdateLambda(this@UpdateViewModel).run() }
    }

    /** Stops the running refresh. */
    fun stopUpdate() {
        viewModelScope.launch { StopUpdateResultLambda(this@UpdateViewModel).run() }
    }

    /** Resynchronises with the refresh service when the screen comes back. */
    fun reconnectIfActive() {
        viewModelScope.launch { ReconnectLambda(this@UpdateViewModel).run() }
    }

    fun checkForUpdates() {
        viewModelScope.launch {
            AppVersionChecker.forceCheckForUpdates(getApplication())
        }
    }

    override fun onCleared() {
        super.onCleared()
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // flag guards the call; clearing the flag afterwards records that the binding is gone.
        if (repository.serviceBound) {
            appContext().unbindService(repository.serviceConnection)
            repository.serviceBound = false
            Log.d("UpdateRepository", "Service délié et callback supprimé")
        }
    }
}
