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
 * EPG job selected by mode: 0 reloads the guide (the only mode that is created).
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
        // Only mode 0 is created (EpgAnimatorListener, once the integrated menu has opened); the
        // progress-bar, menu-hide and detail-progress modes that nothing created are gone.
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
        }
    }
}
