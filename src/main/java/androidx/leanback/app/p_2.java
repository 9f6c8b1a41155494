package androidx.leanback.app;

import android.view.View;
import android.widget.RelativeLayout;

import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.R;

import app.epg.MiniEpgAdapter;

import java.util.Calendar;

/**
 * Merged periodic task of the app (shrunk name), chosen by kind:
 * 15: EPGGuideActivity's current-time indicator, moved inside its half-hour slot (200 px lead,
 *     400 px per 30 minutes, as onResume places it) and run again every minute;
 * 16: MiniEpgAdapter's progress bars, rebound with the "PROGRESS_CHANGED" payload every 30 s
 *     while its updater runs;
 * 11: the live player's playback watchdog retry (PlaybackTimeouts.retryRunnable): the scheduled
 *     retry is counted and the stream is opened again.
 */
public final class p_2 implements Runnable {
    private static final long INDICATOR_PERIOD_MS = 60_000L;
    private static final long PROGRESS_PERIOD_MS = 30_000L;

    public final Object owner;
    public final int kind;

    public p_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 15: {
                EPGGuideActivity activity = (EPGGuideActivity) owner;
                View indicator = activity.findViewById(R.id.currentTimeIndicator);
                if (indicator != null) {
                    int minuteOffset = Calendar.getInstance().get(Calendar.MINUTE) % 30;
                    float margin = 200.0f + minuteOffset * (400.0f / 30.0f);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator.getLayoutParams();
                    params.setMargins((int) margin, 0, 0, 0);
                    indicator.setLayoutParams(params);
                }
                activity.handler.postDelayed(this, INDICATOR_PERIOD_MS);
                return;
            }
            case 11: {
                playback.PlaybackTimeouts timeouts = (playback.PlaybackTimeouts) owner;
                timeouts.retryScheduled = false;
                com.albevo.wave_iptv.VideoPlayerActivity_TV activity = timeouts.host.player;
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                timeouts.retryCount++;
                activity.reconnect("watchdog");
                return;
            }
            default: {
                MiniEpgAdapter adapter = (MiniEpgAdapter) owner;
                if (!adapter.progressRunning) {
                    return;
                }
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "PROGRESS_CHANGED");
                adapter.progressHandler.postDelayed(this, PROGRESS_PERIOD_MS);
                return;
            }
        }
    }
}
