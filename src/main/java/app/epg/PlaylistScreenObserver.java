/*
 * LiveData observer that feeds view-model values into PlaylistManagementActivity; kind chooses
 * which value it expects. Kind 0 shows non-empty messages as a toast. Kinds 1 and 2 set the delete
 * and save flags and refresh the controls. Kind 3 passes an exit result to handleExitResult, and
 * kind 4 clears the active user store and restarts at onboarding. Any other kind pushes a playlist
 * list into the adapter. The save flag also drives a deferred exit: when a save ends while
 * exitAfterSave is set, the exit is started once.
 */
package app.epg;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.session.ContentRepository;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistScreenObserver implements Observer {
    public final int kind;
    public final PlaylistManagementActivity activity;

    public PlaylistScreenObserver(PlaylistManagementActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        PlaylistManagementActivity playlistManagementActivity = this.activity;
        switch (this.kind) {
            case 0: {
                String message = (String) obj;
                playlistManagementActivity.getClass();
                // Null or empty messages are ignored, so resetting the message value shows no
                // toast.
                if (message != null && !message.isEmpty()) {
                    AppUtils.makeCustomToast(playlistManagementActivity, message, 1).show();
                    return;
                }
                return;
            }
            case 1: {
                Boolean value = (Boolean) obj;
                playlistManagementActivity.getClass();
                // Null counts as false, since only Boolean.TRUE sets the flag.
                playlistManagementActivity.isDeleteInProgress = Boolean.TRUE.equals(value);
                playlistManagementActivity.updateControlsState();
                return;
            }
            case 2: {
                Boolean value = (Boolean) obj;
                playlistManagementActivity.getClass();
                boolean refreshing = Boolean.TRUE.equals(value);
                boolean wasRefreshing = playlistManagementActivity.isSaving;
                playlistManagementActivity.isSaving = refreshing;
                playlistManagementActivity.updateControlsState();
                // The exit deferred during a save runs only on a true-to-false change, so it fires
                // once when the save ends.
                if (wasRefreshing && !refreshing && playlistManagementActivity.exitAfterSave) {
                    // Cleared before exiting so a later end of a save does not start the exit
                    // again.
                    playlistManagementActivity.exitAfterSave = false;
                    View view = playlistManagementActivity.playlistRecyclerView;
                    if (view != null) {
                        // Posting to the list view runs the exit after the current message; with
                        // no list view, requestExit runs at once.
                        view.post(new PlaylistManagementTask(playlistManagementActivity, 2));
                        return;
                    } else {
                        playlistManagementActivity.requestExit();
                        return;
                    }
                }
                return;
            }
            case 3:
                PlaylistManagementActivity.handleExitResult(playlistManagementActivity, (Boolean) obj);
                return;
            case 4: {
                Void unused = (Void) obj;
                // Set busy before the lifecycle check, so the controls refresh with busy set even
                // when the activity is already finishing.
                playlistManagementActivity.isBusy = true;
                playlistManagementActivity.updateControlsState();
                // Nothing is started from a finishing or destroyed activity.
                if (!playlistManagementActivity.isFinishing() && !playlistManagementActivity.isDestroyed()) {
                    ContentRepository contentRepository = playlistManagementActivity.activeUserStore;
                    if (contentRepository != null) {
                        contentRepository.clear();
                    }
                    Intent intent = new Intent(playlistManagementActivity, AppIntroActivity.class);
                    intent.putExtra("skip_welcome_slide", true);
                    // NEW_TASK with CLEAR_TASK drops the existing back stack, so the intro starts
                    // in a fresh task; skip_welcome_slide is passed as an extra.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    playlistManagementActivity.startActivity(intent);
                    playlistManagementActivity.finish();
                    return;
                }
                return;
            }
            default: {
                List list = (List) obj;
                // A null list is passed on as an empty list, so the adapter never receives null.
                if (list != null) {
                    playlistManagementActivity.adapter.updatePlaylists(list);
                } else {
                    playlistManagementActivity.adapter.updatePlaylists(new ArrayList());
                }
                View view2 = playlistManagementActivity.playlistRecyclerView;
                if (view2 != null) {
                    // Task 3 is posted to the list so it runs after the adapter update has been
                    // handled.
                    view2.post(new PlaylistManagementTask(playlistManagementActivity, 3));
                    return;
                }
                return;
            }
        }
    }
}
