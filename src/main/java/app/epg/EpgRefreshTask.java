package app.epg;

import com.albevo.wave_iptv.ProgramGuideSchedule;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.R;

import kotlin.ranges.RangesKt;

/**
 * EPG jobs selected by mode: 0 reloads the guide, anything else updates the detail panel's
 * progress every minute.
 */
public final class EpgRefreshTask implements Runnable {
    public final int mode;

    public final EpgFragment fragment;

    public EpgRefreshTask(EpgFragment epgFragment, int mode) {
        this.mode = mode;
        this.fragment = epgFragment;
    }

    @Override
    public final void run() {
        // Mode 0 is created by EpgAnimatorListener (once the integrated menu has opened), the detail
        // progress by the guide while it is on show (EpgFragment.onResume); the progress-bar and
        // menu-hide modes that nothing created are gone.
        switch (this.mode) {
            case 0: {
                EpgFragment epgFragment = this.fragment;
                // Reloads only while the fragment is added and not detached.
                if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                    epgFragment.ShowEpgRefresh();
                    return;
                } else {
                    return;
                }
            }
            default: {
                EpgFragment epgFragment = this.fragment;
                ProgramGuideSchedule schedule = epgFragment.currentChannel;
                if (schedule != null) {
                    // Each view lookup is null-safe when the fragment has no view.
                    View view = epgFragment.getView();
                    ProgressBar progressBar = view != null
                            ? (ProgressBar) view.findViewById(R.id.programguide_detail_progress) : null;
                    View containerRoot = epgFragment.getView();
                    View progressContainer = containerRoot != null
                            ? containerRoot.findViewById(R.id.programguide_detail_progress_container) : null;
                    View textRoot = epgFragment.getView();
                    TextView progressText = textRoot != null
                            ? (TextView) textRoot.findViewById(R.id.programguide_detail_progress_text) : null;
                    epgFragment.updateDetailProgress(schedule, progressBar, progressContainer, progressText);
                }
                epgFragment.mainHandler2.postDelayed(this, 60000L);
                return;
            }
        }
    }
}
