package com.albevo.wave_iptv.zalvolin

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.session.ContentRepository
import app.session.SessionManager
import app.zalvolin.ZalvoLinSection
import app.zalvolin.ZalvoLinStateLoader
import app.zalvolin.ZalvoLinUiState

class ZalvoLinViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionManager = SessionManager.getInstance(application)
    private val playlistRepository = ContentRepository(application)
    val uiState = MutableLiveData(ZalvoLinUiState())
    private var refreshJob: Job? = null

    /** The state under the name the loaders use. */
    val state: MutableLiveData<ZalvoLinUiState> get() = uiState
    val repository: ContentRepository get() = playlistRepository

    /** The sections of each state, as the hub observes them. */
    val sections: LiveData<List<ZalvoLinSection>> = uiState.map { it.sections }

    fun context(): Context = getApplication()

    /** Loads the sections of the given session (an error state when it has no user or playlist). */
    suspend fun runRefresh(userId: Long, playlistId: Long): ZalvoLinUiState =
        ZalvoLinStateLoader(userId, playlistId, this).load()

    /**
     * Without showLoading the shown sections are kept but every other field is reset to its
     * default; otherwise the whole current state is kept and only isLoading is set.
     */
    fun refresh(showLoading: Boolean = true) {
        val skipLoadingIndicator = !showLoading
        // Both ids are read before launching, so the result belongs to the session that was active
        // when refresh was called.
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        val currentState = uiState.value ?: ZalvoLinUiState()
        uiState.value = if (skipLoadingIndicator) {
            ZalvoLinUiState(sections = currentState.sections)
        } else {
            currentState.copy(isLoading = true)
        }

        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            val result = runRefresh(userId, playlistId)
            if (isActive) uiState.value = result
        }
    }
}
