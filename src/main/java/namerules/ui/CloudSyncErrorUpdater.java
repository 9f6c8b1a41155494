/*
 * A Runnable that reports a failed background step on the cloud sync screen; the order of
 * constructor arguments sets the mode. (error, fragment) gives mode 0, a failed export: it logs
 * and shows the generic error text. (fragment, error) gives mode 1: it maps the exception to a
 * CloudSyncFailure and shows the fragment's message for that failure. Both hide the progress bar,
 * and each view is null-checked first.
 */
package namerules.ui;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment;

import app.content.CloudSyncRepository;

public final class CloudSyncErrorUpdater implements Runnable {
    public final int mode;
    public final CloudSyncFragment fragment;
    public final Exception error;

    public CloudSyncErrorUpdater(Exception error, CloudSyncFragment fragment) {
        mode = 0;
        this.error = error; this.fragment = fragment;
    }

    public CloudSyncErrorUpdater(CloudSyncFragment fragment, Exception error) {
        mode = 1;
        this.fragment = fragment; this.error = error;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: run0(); break;
            default: run1(); break;
        }
    }

    private void run0() {
        android.util.Log.w("CloudSyncFragment",
                "startExport() failed", error);
        CloudSyncFragment f = fragment;
        if (f.syncProgress != null) {
            f.syncProgress.setVisibility(android.view.View.GONE);
        }
        if (f.statusMessageText != null) {
            f.statusMessageText.setText(R.string.cloud_sync_error_generic);
        }
    }

    private void run1() {
        CloudSyncFragment f = fragment;
        if (f.syncProgress != null) {
            f.syncProgress.setVisibility(android.view.View.GONE);
        }
        CloudSyncRepository.getInstance();
        app.content.CloudSyncFailure reason =
                CloudSyncRepository.mapError2(error);
        if (f.statusMessageText != null) {
            f.statusMessageText.setText(f.errorMessage(reason));
        }
    }

}
