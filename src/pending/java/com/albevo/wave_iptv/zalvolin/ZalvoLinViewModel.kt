package com.albevo.wave_iptv.zalvolin

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.session.ContentRepository
import app.session.SessionManager
import app.zalvolin.ZalvoLinUiState

class ZalvoLinViewModel(application: Application) : AndroidViewModel(application) {
    private val sessionManager = SessionManager.getInstance(application)
    private val playlistRepository = ContentRepository(application)
    val uiState = MutableLiveData(ZalvoLinUiState())

    /**
     * With skipLoadingIndicator the shown sections are kept but every other field is reset to its
     * default; otherwise the whole current state is kept and only isLoading is set.
     */
    fun refresh(skipLoadingIndicator: Boolean = false) {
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

        viewModelScope.launch {
            uiState.value = runRefresh(userId, playlistId)
        }
    }
}
