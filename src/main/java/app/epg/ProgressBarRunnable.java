/*
 * Runnable acting on one progress bar. The one-argument constructor selects variant 0 and the
 * two-argument constructor selects variant 1. Variant 0 leaves the bar full.
 */
package app.epg;

import android.widget.ProgressBar;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.regex.Pattern;

public final class ProgressBarRunnable implements Runnable {
    public final ProgressBar progressBar;
    public final int variant;

    public ProgressBarRunnable(ProgressBar progressBar) {
        this.variant = 0;
        this.progressBar = progressBar;
    }

    public ProgressBarRunnable(ProgressBar progressBar, int i) {
        this.variant = 1;
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                int i = EpgFragment.DEFAULT_POSITION;
                ProgressBar progressBar = this.progressBar;
                // Setting 0 first means the bar goes from empty to full even when it already
                // showed 100.
                progressBar.setProgress(0);
                progressBar.setProgress(100);
                return;
            default:
                Pattern pattern = AppIntroActivity.threeDigitCodePattern;
                this.progressBar.isIndeterminate();
                return;
        }
    }
}
