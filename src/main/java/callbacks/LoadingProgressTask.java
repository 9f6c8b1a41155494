/*
 * A runnable that writes one import progress update into the loading modal's message text and
 * progress bar, and for EPG updates also stores the count on the activity. Each run looks both
 * views up inside the modal again, so a modal that lacks either view just skips that part.
 */
package callbacks;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Shows import progress in the onboarding's loading modal (AppIntroActivity.updateLoadingProgress):
 * the progress text, and the bar at current/total when the total is known (indeterminate
 * otherwise). EPG progress also becomes the activity's last progress count.
 */
public final class LoadingProgressTask implements Runnable {
    public final AppIntroActivity activity;
    public final String progress;
    public final View loadingModal;
    public final int total;
    public final int current;
    public final boolean isEpg;
    public final int kind;

    public LoadingProgressTask(AppIntroActivity activity, String progress, View loadingModal, int total, int current,
                               boolean isEpg, int kind) {
        this.activity = activity;
        this.progress = progress;
        this.loadingModal = loadingModal;
        this.total = total;
        this.current = current;
        this.isEpg = isEpg;
        this.kind = kind;
    }

    @Override
    public void run() {
        TextView message = loadingModal.findViewById(R.id.loadingMessage);
        // A null progress keeps the text already shown instead of clearing it.
        if (message != null && progress != null) {
            message.setText(progress);
        }
        ProgressBar bar = loadingModal.findViewById(R.id.progressBar);
        if (bar != null) {
            // A total of zero or below means the size is unknown, so the bar spins instead of
            // filling.
            if (total > 0) {
                bar.setIndeterminate(false);
                bar.setMax(total);
                // Clamped so an overshooting count, such as current 120 of total 100, shows a full
                // bar at 100.
                bar.setProgress(Math.min(current, total));
            } else {
                bar.setIndeterminate(true);
            }
        }
        // Stored whatever the total is, even while the bar stays indeterminate.
        if (isEpg) {
            activity.lastProgressCount = current;
        }
    }
}
