/*
 * Runs the update check on the calling thread and hands the outcome back through a main-looper
 * Handler, so the posted code touches the fragment's fields and views on the main thread.
 * isChecking is cleared in both outcomes even when the fragment has been detached, while views
 * change only while it is added. The two sources' parsed versions are reduced to the newest and
 * compared with the installed version to choose the status text.
 */
package app.epg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevo.wave_iptv.AppVersionFragment;
import com.albevo.wave_iptv.R;

/**
 * Background work of AppVersionFragment that needs only the application context; kind 5 is the
 * update check: the release sources are read on the caller's thread (the fragment's check
 * executor), then the result is shown on the main thread. A failure reports the error
 * (AppVersionRunnable 1); either way the check button comes back (AppVersionRunnable 0).
 */
public final class ContextTask implements Runnable {

    public final AppVersionFragment fragment;
    public final Context context;
    public final int kind;

    public ContextTask(AppVersionFragment fragment, Context context, int kind) {
        this.fragment = fragment;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 5) {
            throw new UnsupportedOperationException("ContextTask kind " + kind + " is not written");
        }
        Handler main = new Handler(Looper.getMainLooper());
        ItemState result;
        try {
            // Only Exception is caught; an Error thrown by the fetch propagates out of run.
            result = fragment.fetchUpdateInfo(context);
        } catch (Exception error) {
            Log.w("AppVersionFragment", "update check failed", error);
            main.post(() -> {
                fragment.isChecking = false;
                if (fragment.isAdded()) {
                    // The error is reported first, then the check button is restored.
                    new AppVersionRunnable(fragment, 1).run();
                    new AppVersionRunnable(fragment, 0).run();
                }
            });
            return;
        }
        main.post(() -> {
            fragment.isChecking = false;
            // The result is kept even when the fragment is no longer added, before the view
            // updates are skipped.
            fragment.updateCheckResult = result;
            if (!fragment.isAdded()) return;
            String unknown = fragment.getString(R.string.app_version_latest_unknown);
            fragment.playStoreVersionText.setText(fragment.getString(R.string.app_version_source_play_store,
                    result.name != null ? result.name : unknown));
            fragment.githubVersionText.setText(fragment.getString(R.string.app_version_source_github,
                    result.subtitle != null ? result.subtitle : unknown));
            Version latest = newest((Version) result.extra, (Version) result.tag);
            // An unknown latest or current version shows "up to date"; e.g. latest 2.1 against
            // current 2.0 shows that an update is available.
            boolean newer = latest != null && fragment.currentVersionInfo != null
                    && latest.compareTo(fragment.currentVersionInfo) > 0;
            fragment.setUpdateStatus(fragment.getString(newer
                    ? R.string.app_version_update_available : R.string.app_version_up_to_date));
            new AppVersionRunnable(fragment, 0).run();
        });
    }

    /**
     * A null side yields the other, both null yields null, and on equal versions the first
     * argument is returned.
     */
    private static Version newest(Version a, Version b) {
        if (a == null) return b;
        if (b == null) return a;
        return a.compareTo(b) >= 0 ? a : b;
    }
}
