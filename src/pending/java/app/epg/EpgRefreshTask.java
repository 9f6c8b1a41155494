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
 * Repeating EPG jobs selected by mode: 0 reload, 1 periodic grid refresh, 2 menu hide check,
 * anything else detail progress update every minute.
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
        boolean recentlyRefreshed;
        switch (this.mode) {
            case 0: {
                EpgFragment epgFragment = this.fragment;
                // Reloads only while the fragment is added and not detached.
                if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                    epgFragment.reloadEpg();
                    return;
                } else {
                    return;
                }
            }
            case 1: {
                EpgFragment epgFragment = this.fragment;
                if (epgFragment.isPaused) {
                    ViewMode viewMode = epgFragment.viewMode;
                    ViewMode gridMode = ViewMode.GRID;
                    if (viewMode == gridMode) {
                        epgFragment.updateProgressBars();
                    }
                    if (epgFragment.viewMode == gridMode && epgFragment.isAdded()) {
                        long elapsed = System.currentTimeMillis() - epgFragment.lastCacheTime;
                        // The refresh is skipped when auto focus is on or the cache age has not
                        // passed initialTimestamp; groupsLoaded is set instead.
                        if (epgFragment.autoFocusEnabled || elapsed <= epgFragment.initialTimestamp) {
                            epgFragment.groupsLoaded = true;
                        } else {
                            epgFragment.refreshEpgData();
                        }
                    }
                    if (epgFragment.isPaused) {
                        long lastNetworkTime = epgFragment.lastNetworkTime;
                        Handler handler = epgFragment.mainHandler3;
                        // Reschedules every 10 s; lastNetworkTime is reset only when it is 0 or at
                        // least 60 s old.
                        if (lastNetworkTime != 0) {
                            if (System.currentTimeMillis() - epgFragment.lastNetworkTime < 60000) {
                                recentlyRefreshed = true;
                            } else {
                                recentlyRefreshed = false;
                            }
                            if (recentlyRefreshed) {
                                handler.postDelayed(this, 10000);
                                return;
                            }
                        }
                        epgFragment.lastNetworkTime = System.currentTimeMillis();
                        handler.postDelayed(this, 10000);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                long uptimeMillis = SystemClock.uptimeMillis();
                EpgFragment epgFragment = this.fragment;
                // The menu stays while it is visible and the hide time has not passed, it has
                // focus, headers exist or a custom return context is set.
                if (epgFragment.isMenuVisible && (uptimeMillis < epgFragment.hideAtUptime || epgFragment.hasMenuFocus() || epgFragment.headerCount > 0 || epgFragment.customReturnContext)) {
                    long delay = 80;
                    long hideAt = epgFragment.hideAtUptime;
                    if (hideAt > uptimeMillis) {
                        // The next check waits the remaining time clamped to 80..220 ms, for
                        // example 500 ms remaining gives 220 ms, 30 ms gives 80 ms.
                        delay = RangesKt.coerceAtLeast(RangesKt.coerceAtMost(hideAt - uptimeMillis, 220L), 80L);
                    }
                    epgFragment.animationHandler.postDelayed(this, delay);
                    return;
                }
                epgFragment.focusListener2 = null;
                epgFragment.hideAtUptime = 0L;
                epgFragment.updateMenuFocus(false);
                return;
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
