/*
 * Runs one follow-up step on the playlist management screen, chosen by the action code: hide the
 * loading overlay, refresh the adapter selection, request exit, restore focus or reset the list
 * after a resume, show a delete-failure toast, rebuild the views, or exit the app. Each step
 * touches the activity's views, so the task is meant to run on the main thread.
 */
package app.epg;

import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.R;

import app.util.AppUtils;

public final class PlaylistManagementTask implements Runnable {

    public final int action;

    public final PlaylistManagementActivity activity;

    public PlaylistManagementTask(PlaylistManagementActivity playlistManagementActivity, int action) {
        this.action = action;
        this.activity = playlistManagementActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlaylistManagementActivity playlistManagementActivity = this.activity;
        switch (this.action) {
            case 0:
                playlistManagementActivity.loadingOverlay.setVisibility(View.GONE);
                break;
            case 1:
                playlistManagementActivity.refreshAdapterSelection(true);
                break;
            case 2:
                playlistManagementActivity.requestExit();
                break;
            case 3:
                // A pending focus request takes priority. The scroll reset below runs only when
                // there is none and refreshOnResume is set.
                com.albevo.wave_iptv.PlaylistFocusRequest pendingRequest = playlistManagementActivity.pendingFocusRequest;
                if (pendingRequest != null) {
                    playlistManagementActivity.restoreFocus(pendingRequest, 0);
                } else if (playlistManagementActivity.refreshOnResume) {
                    // The flag is cleared first, so the reset happens once for each time it is
                    // set.
                    playlistManagementActivity.refreshOnResume = false;
                    LinearLayoutManager linearLayoutManager = playlistManagementActivity.layoutManager;
                    if (linearLayoutManager != null) {
                        // Puts item 0 at the very top through the linear layout manager. Without
                        // one, the recycler scrolls to position 0 itself.
                        linearLayoutManager.scrollToPositionWithOffset(0, 0);
                    } else {
                        playlistManagementActivity.playlistRecyclerView.scrollToPosition(0);
                    }
                    playlistManagementActivity.refreshAdapterSelection(false);
                }
                break;
            case 4:
                AppUtils.makeCustomToast(playlistManagementActivity, playlistManagementActivity.getString(R.string.playlist_management_error_delete_failed), 1).show();
                break;
            case 5:
                playlistManagementActivity.initViews();
                break;
            default:
                // Any code outside 0 to 5, including negative values, exits the app.
                playlistManagementActivity.exitApp();
                break;
        }
    }
}
