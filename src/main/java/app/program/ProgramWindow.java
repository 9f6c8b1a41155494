package app.program;

import android.content.Context;

/**
 * Where a programme's window [start, end) stands against the current time: whether it is airing
 * now and how far it has run (0..100). Times are UTC epoch millis, as the EPG gives them.
 */
public final class ProgramWindow {
    public final long startMillis;
    public final long endMillis;
    /** The programme is airing now: start <= now < end. */
    public final boolean current;
    /** The window has a length, so a progress bar means something. */
    public final boolean showProgress;
    /** Elapsed part of the window in percent, clamped to 0..100; 0 for an empty window. */
    public final int progress;

    private ProgramWindow(long startMillis, long endMillis, long now) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.current = now >= startMillis && now < endMillis;
        this.showProgress = endMillis > startMillis;
        if (endMillis > startMillis) {
            long elapsed = Math.max(0L, Math.min(now - startMillis, endMillis - startMillis));
            this.progress = (int) (elapsed * 100L / (endMillis - startMillis));
        } else {
            this.progress = 0;
        }
    }

    public static ProgramWindow compute(Context context, long startMillis, long endMillis) {
        return new ProgramWindow(com.albevo.wave_iptv.utils.UserTimeZoneManager.adjustWithOffset(startMillis, context),
                com.albevo.wave_iptv.utils.UserTimeZoneManager.adjustWithOffset(endMillis, context), System.currentTimeMillis());
    }

    public boolean isOngoing() {
        return current;
    }
}
