/*
 * Backs the playlist content management screen by holding its state in a StateFlow and sending
 * one-shot events through a SharedFlow. On creation it resolves the active playlist id and
 * launches LoadStorageLambda for it. A maintenance action takes two steps: requestConfirm emits a
 * ShowConfirmation event with the action's title and message, then runConfirmedAction starts the
 * matching task in viewModelScope. Running tasks report progress through showProgress, which
 * writes into the shared state and blocks navigation.
 */
package com.albevo.wave_iptv.contentmanagement

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.albevo.wave_iptv.R
import app.contentmanagement.state.ClearOperationTask
import app.contentmanagement.state.ClearRecordingsTask
import app.contentmanagement.state.ConfirmationRequest
import app.contentmanagement.state.ContentManagementEvent
import app.contentmanagement.state.DeleteSelectionTask
import app.contentmanagement.state.OperationState
import app.contentmanagement.state.RecordingsFinishedNotifier
import app.contentmanagement.state.RecordingsPlaylistNotifier
import app.contentmanagement.state.ReenableAllLambda
import contentstate.ContentAction
import app.contentmanagement.state.ContentSelection
import app.contentmanagement.state.LoadStorageLambda
import app.contentmanagement.state.PlaylistContentManagementUiState
import app.contentmanagement.state.RunOperationLambda
import app.contentmanagement.state.ShowConfirmation
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.session.SessionManager
import app.content.StorageManager

class PlaylistContentManagementViewModel(application: Application) : AndroidViewModel(application) {
    val appContext = application.applicationContext
    private val cacheManager = SessionManager.getInstance(appContext)
    
    val storageHelper = StorageManager(appContext)

    /**
     * The state is built from positional arguments, so their order must match
     * PlaylistContentManagementUiState's constructor. The status starts as the idle string and the
     * selection starts empty.
     */
    val _uiState = MutableStateFlow(
        PlaylistContentManagementUiState(
            true,
            null,
            ContentSelection(),
            null,
            null,
            appContext.getString(R.string.content_management_status_idle),
            false
        )
    )
    val uiState: StateFlow<PlaylistContentManagementUiState> = _uiState.asStateFlow()

    /**
     * There is no replay and five extra slots. tryEmit drops an event when five are already
     * waiting on a slow collector, and an event emitted while nothing collects is lost.
     */
    val _messages = MutableSharedFlow<ContentManagementEvent>(extraBufferCapacity = 5)
    val events: SharedFlow<ContentManagementEvent> = _messages.asSharedFlow()

    /**
     * Read from the session once at construction; refreshPlaylist asks the session again only when
     * this is zero or negative.
     */
    var activePlaylistIdCache: Long = cacheManager.getActivePlaylistId()

    init {
        refreshPlaylist()
    }

    fun refreshPlaylist() {
        // A cache of 7 stays 7, while a cache of 0 is replaced by whatever the session now
        // reports, and the result is stored back.
        val targetId = activePlaylistIdCache.takeIf { it > 0 } ?: cacheManager.getActivePlaylistId()
        activePlaylistIdCache = targetId
        // The load runs in viewModelScope and is cancelled with the view model; refreshPlaylist
        // returns before it finishes.
        viewModelScope.launch { LoadStorageLambda(this@PlaylistContentManagementViewModel, targetId)() }
    }

    fun currentTimestamp(): Long {
        // Falls back in order: the loaded snapshot's playlist id, then the cached id if positive,
        // then the session's id.
        return _uiState.value.snapshot?.playlistId ?: activePlaylistIdCache.takeIf { it > 0 } ?: cacheManager.getActivePlaylistId()
    }

    fun requestConfirm(action: ContentAction) {
        val title: String
        val message: String
        val c = appContext
        // The when must cover every ContentAction so that title and message are definitely
        // assigned, so a new action will not compile until it gets its strings here.
        when (action) {
            ContentAction.CLEAR_CACHE -> {
                title = c.getString(R.string.content_management_clear_cache)
                message = c.getString(R.string.content_management_confirm_clear_cache)
            }
            ContentAction.DELETE_FINISHED_RECORDINGS -> {
                title = c.getString(R.string.content_management_delete_finished_recordings)
                message = c.getString(R.string.content_management_confirm_delete_finished_recordings)
            }
            ContentAction.DELETE_PLAYLIST_RECORDINGS -> {
                title = c.getString(R.string.content_management_delete_playlist_recordings)
                message = c.getString(R.string.content_management_confirm_delete_playlist_recordings)
            }
            ContentAction.SMART_CLEANUP -> {
                title = c.getString(R.string.content_management_smart_cleanup)
                message = c.getString(R.string.content_management_confirm_smart_cleanup)
            }
            ContentAction.REENABLE_ALL -> {
                title = c.getString(R.string.content_management_reenable_all)
                message = c.getString(R.string.content_management_confirm_reenable_all)
            }
        }
        // Every request built here has a null deleteSelection and maintenanceAction set to false,
        // whatever the action.
        _messages.tryEmit(
            ShowConfirmation(
                request = ConfirmationRequest(
                    preset = action,
                    title = title,
                    message = message,
                    deleteSelection = null,
                    maintenanceAction = false
                )
            )
        )
    }

    fun launchAction(operationName: String, operation: suspend () -> Unit) {
        // Callers pass the success text as operationName, and RunOperationLambda receives it
        // together with the wrapped operation.
        viewModelScope.launch { RunOperationLambda(this@PlaylistContentManagementViewModel, operation, operationName)() }
    }

    /** Shows the progress a running operation reports; navigation stays blocked meanwhile. */
    fun showProgress(state: OperationState) {
        // update applies the change atomically against concurrent writers, and copy keeps every
        // other field.
        _uiState.update { it.copy(operationState = state, isNavigationBlocked = true) }
    }

    suspend fun deleteSelection(selection: ContentSelection) {
        // Suspends in the caller's coroutine until the deletion task completes; unlike the
        // confirmed actions, it is not launched here.
        DeleteSelectionTask(this, selection)(::showProgress)
    }

    /** Runs a maintenance action once the user has confirmed the dialog that requestConfirm asked for. */
    fun runConfirmedAction(action: ContentAction) {
        val c = appContext
        when (action) {
            // Each maintenance action goes through launchAction with its own success text; the two
            // recordings deletions share one text.
            ContentAction.CLEAR_CACHE -> launchAction(c.getString(R.string.content_management_success_clear_cache)) {
                ClearOperationTask(this)(::showProgress)
            }
            ContentAction.DELETE_FINISHED_RECORDINGS -> launchAction(c.getString(R.string.content_management_success_recordings)) {
                RecordingsFinishedNotifier(this)(::showProgress)
            }
            ContentAction.DELETE_PLAYLIST_RECORDINGS -> launchAction(c.getString(R.string.content_management_success_recordings)) {
                RecordingsPlaylistNotifier(this)(::showProgress)
            }
            ContentAction.SMART_CLEANUP -> launchAction(c.getString(R.string.content_management_success_smart_cleanup)) {
                ClearRecordingsTask(this)(::showProgress)
            }
            // REENABLE_ALL skips launchAction, so it gets no success text and no showProgress
            // callback from this method.
            ContentAction.REENABLE_ALL -> viewModelScope.launch { ReenableAllLambda(this@PlaylistContentManagementViewModel)() }
        }
    }

}
