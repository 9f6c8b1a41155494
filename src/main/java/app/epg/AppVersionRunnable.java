/*
 * Runs one of three UI updates on an AppVersionFragment, chosen by the action index given at
 * construction: re-enable the update check, report a version error, or end a download. It reads
 * and writes the fragment's views and fields directly, so it has to run on the UI thread. Any
 * index other than 0 and 2 shows the error.
 */
package app.epg;

import android.content.Context;
import android.widget.Toast;

import app.util.AppUtils;

import com.albevo.wave_iptv.AppVersionFragment;
import com.albevo.wave_iptv.R;

/**
 * Taches d'interface de AppVersionFragment, choisies par l'index action.
 */
public final class AppVersionRunnable implements Runnable {

    private final int action;

    private final AppVersionFragment activity;


    public AppVersionRunnable(AppVersionFragment activity, int action) {
        this.action = action;
        this.activity = activity;
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        AppVersionFragment activity = this.activity;
        switch (action) {
            case 0:
                activity.checkUpdatesButton.setEnabled(true);
                // Progress is reset only when no download is running, so a check that finishes
                // during a download leaves the download's progress alone.
                if (!activity.isDownloading) {
                    activity.updateProgress(0, false, false);
                }
                break;
            case 1:
                activity.updateStatusText.setText(activity.getString(R.string.app_version_error));
                // getContext() returns null once the fragment is detached. In that case the toast
                // is skipped, but the status text is still set.
                Context context = activity.getContext();
                if (context != null) {
                    AppUtils.makeToast(context, R.string.app_version_error, Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                // Clearing isDownloading here means a later index 0 run resets the progress again.
                activity.isDownloading = false;
                activity.downloadApkButton.setEnabled(true);
                activity.updateProgress(0, false, false);
                break;
            default:
                activity.updateStatusText.setText(activity.getString(R.string.app_version_error));
                Context fallbackContext = activity.getContext();
                if (fallbackContext != null) {
                    AppUtils.makeToast(fallbackContext, R.string.app_version_error, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
