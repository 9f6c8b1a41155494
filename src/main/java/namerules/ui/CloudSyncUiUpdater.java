/*
 * A Runnable that finishes cloud sync operations on screen, with the mode choosing the outcome.
 * Mode 0 means the export started and a result is pending; 1 means sync was disabled; 2 means a
 * disconnect finished; any other means a pull succeeded. Every mode hides the progress bar, sets
 * the status text and calls refreshStatus so the screen reloads its sync state.
 */
package namerules.ui;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

public final class CloudSyncUiUpdater implements Runnable {
    public final int mode;
    public final CloudSyncFragment fragment;

    public CloudSyncUiUpdater(CloudSyncFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: run0(); break;
            case 1: run1(); break;
            case 2: run2(); break;
            default: run3(); break;
        }
    }

    private void run0() {
        {
            android.util.Log.d("CloudSyncFragment",
                    "startExport() success");
            CloudSyncFragment f = fragment;
            if (f.syncProgress != null) {
                f.syncProgress.setVisibility(android.view.View.GONE);
            }
            if (f.statusMessageText != null) {
                f.statusMessageText.setText(R.string.cloud_sync_result_pending);
            }
            f.refreshStatus();
            return;
        }
    }

    private void run1() {
        {
            CloudSyncFragment f = fragment;
            if (f.syncProgress != null) {
                f.syncProgress.setVisibility(android.view.View.GONE);
            }
            if (f.statusMessageText != null) {
                f.statusMessageText.setText(R.string.cloud_sync_disabled);
            }
            f.refreshStatus();
            return;
        }
    }

    private void run2() {
        {
            CloudSyncFragment f = fragment;
            try {
                // The Firebase sign-out runs before the isAdded check, with any exception ignored,
                // so it happens even when the fragment is detached. The views and toast follow
                // only while attached, since requireContext would throw otherwise.
                com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
            } catch (Exception ignored) {
            }
            if (!f.isAdded()) return;
            if (f.syncProgress != null)
                f.syncProgress.setVisibility(android.view.View.GONE);
            if (f.statusMessageText != null)
                f.statusMessageText.setText(R.string.cloud_sync_disconnect_success);
            if (f.googleSignOutButton != null) f.googleSignOutButton.setEnabled(true);
            app.util.AppUtils.makeToast(f.requireContext(),
                    R.string.cloud_sync_disconnect_success, 0).show();
            f.refreshStatus();
            return;
        }
    }

    private void run3() {
        {
            CloudSyncFragment f = fragment;
            if (f.syncProgress != null) {
                f.syncProgress.setVisibility(android.view.View.GONE);
            }
            if (f.statusMessageText != null) {
                f.statusMessageText.setText(R.string.cloud_sync_pull_success);
            }
            f.refreshStatus();
            return;
        }
    }

}
