/*
 * Handles clicks on the cloud sync dialogs, with the mode picking the action: 0 disconnects, 1
 * picks a playlist, 2 disables sync, and other values open the subscription screen. Storage and
 * network work runs on the fragment's executor and holds the fragment through a WeakReference. Any
 * UI feedback set here appears before that task starts.
 */
package namerules.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

public final class CloudSyncDialogListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncDialogListener(CloudSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                CloudSyncFragment f = fragment;
                java.util.concurrent.ExecutorService ex = f.executor;
                // Progress and status are shown and the sign-out button is disabled before
                // queuing. CloudSyncWorker mode 2 clears the mappings and, through
                // CloudSyncUiUpdater mode 2, enables the button again.
                if (!ex.isShutdown()) {
                    if (f.syncProgress != null) f.syncProgress.setVisibility(View.VISIBLE);
                    if (f.statusMessageText != null) f.statusMessageText.setText(R.string.cloud_sync_disconnect_in_progress);
                    if (f.googleSignOutButton != null) f.googleSignOutButton.setEnabled(false);
                    java.lang.ref.WeakReference<CloudSyncFragment> wr = new java.lang.ref.WeakReference<>(f);
                    ex.execute(new CloudSyncWorker(wr, 2));
                }
                break;
            }
            case 1: {
                CloudSyncFragment f = fragment;
                // which is the row index from setSingleChoiceItems in CloudSyncClickListener, so
                // it indexes the same playlists list. A single-choice list does not close by
                // itself, hence the explicit dismiss.
                f.selectedPlaylistId = f.playlists.get(which).playlistId;
                f.updatePlaylistLabel();
                f.refreshStatus();
                dialog.dismiss();
                break;
            }
            case 2: {
                CloudSyncFragment f = fragment;
                // Disabling runs only when both the session store and the cloud API exist;
                // otherwise nothing happens and nothing is shown.
                if (f.sessionStore != null && f.cloudApi != null) {
                    long userId = f.sessionStore.getActiveUserId();
                    java.util.concurrent.ExecutorService ex = f.executor;
                    if (!ex.isShutdown()) {
                        java.lang.ref.WeakReference<CloudSyncFragment> wr = new java.lang.ref.WeakReference<>(f);
                        ex.execute(new androidx.media3.exoplayer.audio.c_2(wr, userId, 11));
                    }
                }
                break;
            }
            default: {
                CloudSyncFragment f = fragment;
                // If no activity handles the intent, ActivityNotFoundException becomes a generic
                // error toast instead of a crash.
                if (!f.isAdded()) return;
                try {
                    f.startActivity(new Intent(f.requireContext(), SubscriptionActivity.class));
                } catch (ActivityNotFoundException ex) {
                    app.util.AppUtils.makeToast(f.requireContext(),
                            R.string.cloud_sync_error_generic, 0).show();
                }
                break;
            }
        }
    }
}
