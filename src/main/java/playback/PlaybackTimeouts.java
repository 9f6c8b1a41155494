/*
 * Holds main-looper timing state and fixed timeout values in milliseconds for a PlayerControls
 * host, together with a retry task, a retryScheduled flag and a retry counter.
 */
package playback;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.app.p_2;

import app.epg.PlayerControls;

public final class PlaybackTimeouts {
    public final PlayerControls host;
    public final Handler handler;

    public final long initialTimeoutMs;
    public final long bufferTimeoutMs;
    public final long liveTimeoutMs;
    public final long retryDelayMs;
    public final long maxTimeoutMs;
    public final long shortTimeoutMs;
    public final long stallTimeoutMs;

    public boolean retryScheduled;
    public long lastPlaybackMs;
    public long lastPositionChangeMs;
    public long bufferingStartMs;
    public long lastPositionMs;
    public long positionMs;
    public long lastCheckMs;
    public int retryCount;
    public final p_2 retryRunnable;

    public PlaybackTimeouts(PlayerControls host) {
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler = handler;
        this.retryScheduled = false;
        // -9223372036854775807 is Media3's C.TIME_UNSET and marks these timestamps as not yet
        // recorded. PlayerEventListener sets bufferingStartMs from elapsedRealtime when buffering
        // starts while playWhenReady is set.
        this.lastPlaybackMs = -9223372036854775807L;
        this.lastPositionChangeMs = -9223372036854775807L;
        this.bufferingStartMs = -9223372036854775807L;
        // -1 marks that no position has been sampled yet.
        this.lastPositionMs = -1L;
        this.positionMs = 0L;
        this.lastCheckMs = 0L;
        this.retryCount = 0;
        this.retryRunnable = new p_2(this, 11);
        this.host = host;
        this.initialTimeoutMs = 5000L;
        this.bufferTimeoutMs = 15000L;
        this.liveTimeoutMs = 40000L;
        this.retryDelayMs = 20000L;
        this.maxTimeoutMs = 45000L;
        this.shortTimeoutMs = 7000L;
        this.stallTimeoutMs = 10000L;
    }
}
