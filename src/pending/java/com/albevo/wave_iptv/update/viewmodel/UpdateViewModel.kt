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

class UpdateViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = UpdateRepository.getInstance(application)
    private val repoState = repository.state

    private val _updateInfo = MutableLiveData<UserUpdate?>()
    val updateInfo: LiveData<UserUpdate?> = _updateInfo

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * No replay buffer: states emitted before a collector subscribes are lost, and emit suspends
     * until collectors receive it.
     */
    private val _uiState = MutableSharedFlow<UpdateUiState>()
    val uiState: SharedFlow<UpdateUiState> = _uiState.asSharedFlow()

    init {
        // Observer les changements d’état du repository
        viewModelScope.launch {
            // Maps each repository state to a UI state one to one. DOWNLOADING always reports 0
            // progress, and ERROR always uses the same fixed message rather than the repository's
            // one.
            repoState.collect { state ->
                when (state) {
                    UpdateState.IDLE -> _uiState.emit(UpdateUiState.Idle)
                    UpdateState.CHECKING -> _uiState.emit(UpdateUiState.Checking)
                    UpdateState.UPDATE_FOUND -> _uiState.emit(UpdateUiState.UpdateFound)
                    UpdateState.NO_UPDATE -> _uiState.emit(UpdateUiState.NoUpdate)
                    UpdateState.DOWNLOADING -> _uiState.emit(UpdateUiState.Downloading(0))
                    UpdateState.DOWNLOAD_COMPLETE -> _uiState.emit(UpdateUiState.DownloadComplete)
                    UpdateState.ERROR -> _uiState.emit(UpdateUiState.Error("une erreur est survenu"))
                }
            }
        }

        // Observer les résultats du repository
        viewModelScope.launch {
            // Only UpdateAvailable and Error are forwarded. postValue makes the LiveData updates
            // safe from any thread.
            repository.events.collect { result ->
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
            // Launched separately so a suspended collector above cannot delay the service start.
            repository.ensureServiceStarted()
        }
    }

    fun checkForUpdates() {
        viewModelScope.launch {
            repository.forceCheckForUpdates()
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Unbinds only when bound and resets the flag, so a second cleared ViewModel sharing the
        // singleton repository will not unbind twice.
        if (repository.serviceBound) {
            repository.applicationContext.unbindService(repository.serviceConnection)
            repository.serviceBound = false
            Log.d("UpdateRepository", "Service délié et callback supprimé")
        }
    }
}
