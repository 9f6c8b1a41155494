/*
 * Deletion work for PlaylistManagementViewModel in two variants, told apart only by constructor
 * argument order. Kind 0 deletes one playlist of a user who has others. If that playlist was
 * active, it moves the session to the successor reported by the group DAO. Kind 1 handles the case
 * where a single playlist exists in total: it wipes all playlist data, clears the session and
 * fires resetEvent. Both variants clear isDeleting and post false to deletingState on every exit,
 * including when a throwable escapes.
 */
package app.async.callbacks;

import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import app.playlist.NextActiveResult;
import app.playlist.ActivePlaylistRegistry;
import app.session.SessionManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PlaylistDeleteTask implements Runnable {
    /**
     * 0 deletes one of several playlists. 1, set only by the (viewModel, playlistId, playlist)
     * constructor, resets the app when one playlist is left.
     */
    public final int kind;
    public final PlaylistManagementViewModel viewModel;
    public final long playlistId;
    public final PlaylistEntity playlist;

    public PlaylistDeleteTask(PlaylistManagementViewModel viewModel, long playlistId, PlaylistEntity playlist) {
        this.kind = 1;
        this.viewModel = viewModel;
        this.playlistId = playlistId;
        this.playlist = playlist;
    }

    public PlaylistDeleteTask(PlaylistManagementViewModel viewModel, PlaylistEntity playlist, long playlistId) {
        this.kind = 0;
        this.viewModel = viewModel;
        this.playlist = playlist;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                long id = this.playlistId;
                PlaylistManagementViewModel viewModel = this.viewModel;
                MutableLiveData<String> errorMessage = viewModel.loadingLiveData;
                PlaylistDao playlistDao = viewModel.playlistDao;
                SessionManager sessionManager = viewModel.sessionManager;
                MutableLiveData<Boolean> deletingState = viewModel.deletingState;
                AtomicBoolean isDeleting = viewModel.isDeleting;
                PlaylistEntity playlist = this.playlist;
                long userOwnerId = playlist.getUserOwnerId();
                String error = null;
                // Only failures and the last-playlist case reload the list and report an error
                boolean reload;
                try {
                    try {
                        // Read before the deletion and passed to deletePlaylist. The active-switch
                        // check below compares against this starting value.
                        long activePlaylistId = sessionManager.getActivePlaylistId();
                        // Refuses when the user owns one playlist or none. An error message is
                        // set, nothing is removed, and the list is reloaded.
                        if (playlistDao.listByUser(userOwnerId).size() <= 1) {
                            error = viewModel.getStringById(R.string.playlist_management_error_delete_last);
                            reload = true;
                        } else {
                            NextActiveResult result = viewModel.groupDao.deletePlaylist(playlist, activePlaylistId);
                            // The session is switched only when the deleted playlist was active;
                            // deleting an inactive one leaves the session untouched.
                            if (activePlaylistId == id) {
                                long start = SystemClock.elapsedRealtime();
                                long nextActiveId = result.nextPlaylistId;
                                // deletePlaylist returns -1 when there is no successor. In that
                                // case nothing is activated and only the timing line is logged.
                                if (nextActiveId != -1L) {
                                    // A failed session sync throws into the catch below. The
                                    // delete is then reported as failed and the list reloaded,
                                    // even though deletePlaylist already ran.
                                    if (!sessionManager.syncActivePlaylistSelection(playlist.getUserOwnerId(), nextActiveId)) {
                                        throw new IllegalStateException("Unable to sync next active playlist after deletion");
                                    }
                                    viewModel.activatePlaylist(nextActiveId, playlist.getUserOwnerId());
                                }
                                Log.d("PlaylistMgmtVM", "deletePlaylist active_switch playlistId=" + id + " nextActive=" + nextActiveId + " durationMs=" + (SystemClock.elapsedRealtime() - start));
                            }
                            reload = false;
                        }
                    } catch (Exception e) {
                        Log.e("PlaylistMgmtVM", "Error deleting playlist " + id, e);
                        // If the playlist row still exists after the failure, indexing is
                        // requested again under this reason tag.
                        if (playlistDao.findById(id) != null) {
                            viewModel.searchIndexManager.requestIndexing(userOwnerId, id, null, "playlist_delete_failed_restore");
                        }
                        error = viewModel.getStringById(R.string.playlist_management_error_delete_failed);
                        reload = true;
                    }
                } catch (Throwable t) {
                    ActivePlaylistRegistry.pendingDeletions.remove(Long.valueOf(id));
                    isDeleting.set(false);
                    deletingState.postValue(Boolean.FALSE);
                    throw t;
                }
                // The mark is removed before the reload because PlaylistLoadTask leaves out ids
                // still pending deletion; a playlist whose delete failed would otherwise stay
                // hidden.
                ActivePlaylistRegistry.pendingDeletions.remove(Long.valueOf(id));
                if (reload) {
                    viewModel.loadPlaylists();
                    if (error != null) {
                        errorMessage.postValue(error);
                    }
                }
                isDeleting.set(false);
                deletingState.postValue(Boolean.FALSE);
                return;
            }
            default: {
                long id = this.playlistId;
                PlaylistEntity playlist = this.playlist;
                PlaylistManagementViewModel viewModel = this.viewModel;
                MutableLiveData<String> errorMessage = viewModel.loadingLiveData;
                PlaylistDao playlistDao = viewModel.playlistDao;
                MutableLiveData<Boolean> deletingState = viewModel.deletingState;
                AtomicBoolean isDeleting = viewModel.isDeleting;
                String error;
                boolean resetDone;
                try {
                    try {
                        // Uses countAll, which spans all users, not just this user's playlists.
                        // Any count other than exactly one reports a delete failure and reloads.
                        if (playlistDao.countAll() != 1) {
                            error = viewModel.getStringById(R.string.playlist_management_error_delete_failed);
                            resetDone = false;
                        } else {
                            // Data is wiped first, then the session, then the view model's state.
                            // A throw partway skips the remaining steps and goes to the catch.
                            viewModel.groupDao.resetAllPlaylistData();
                            viewModel.sessionManager.clearActiveSession();
                            viewModel.clearAll();
                            error = null;
                            resetDone = true;
                        }
                    } catch (Exception e) {
                        Log.e("PlaylistMgmtVM", "Error deleting only playlist and resetting app for playlistId=" + id, e);
                        if (playlistDao.findById(id) != null) {
                            viewModel.searchIndexManager.requestIndexing(playlist.getUserOwnerId(), id, null, "reset_only_playlist_failed_restore");
                        }
                        error = viewModel.getStringById(R.string.playlist_management_error_delete_failed);
                        resetDone = false;
                    }
                } catch (Throwable t) {
                    viewModel.loadPlaylists();
                    isDeleting.set(false);
                    deletingState.postValue(Boolean.FALSE);
                    throw t;
                }
                if (resetDone) {
                    // A successful reset skips the reload and only fires resetEvent with a null
                    // value.
                    viewModel.resetEvent.postValue(null);
                } else {
                    viewModel.loadPlaylists();
                    if (error != null) {
                        errorMessage.postValue(error);
                    }
                }
                isDeleting.set(false);
                deletingState.postValue(Boolean.FALSE);
                return;
            }
        }
    }

}
