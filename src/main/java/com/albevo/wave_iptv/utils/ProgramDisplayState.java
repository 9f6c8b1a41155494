/*
 * Converts a program's UTC start and end into display times through ProgramTimeResolver, then
 * records whether it is airing now and how far through it is. Instances come only from fromUtc,
 * and every value is fixed at creation, so live and progress are a snapshot of the moment it was
 * built.
 */
package com.albevo.wave_iptv.utils;

import android.content.Context;

public final class ProgramDisplayState {

    private final long displayEndMillis;
    private final long displayStartMillis;
    private final boolean live;
    private final int progressPercent;

    private ProgramDisplayState(long displayStartMillis, long displayEndMillis, boolean live, int progressPercent) {
        this.displayStartMillis = displayStartMillis;
        this.displayEndMillis = displayEndMillis;
        this.live = live;
        this.progressPercent = progressPercent;
    }

    public static ProgramDisplayState fromUtc(Context context, long startUtc, long endUtc) {
        // Returns null when the context is missing, the start is not positive, or the end is not
        // after the start, so callers must null-check.
        if (context == null || startUtc <= 0 || endUtc <= startUtc) {
            return null;
        }
        long displayStartMillis = ProgramTimeResolver.toDisplayMillis(context, startUtc);
        long displayEndMillis = ProgramTimeResolver.toDisplayMillis(context, endUtc);
        long now = ProgramTimeResolver.systemNow();
        // The window is half-open: live at the start instant, no longer live at the end.
        boolean live = now >= displayStartMillis && now < displayEndMillis;
        int progressPercent = 0;
        if (displayEndMillis > displayStartMillis) {
            // Clamping now keeps progress within 0–100, e.g. a one-hour window with now 15 minutes
            // in gives 25.
            long clampedNow = Math.max(displayStartMillis, Math.min(now, displayEndMillis));
            progressPercent = (int) ((clampedNow - displayStartMillis) * 100L
                    / Math.max(1L, displayEndMillis - displayStartMillis));
        }
        return new ProgramDisplayState(
                displayStartMillis,
                displayEndMillis,
                live,
                Math.max(0, Math.min(100, progressPercent)));
    }

    public long getDisplayEndMillis() {
        return displayEndMillis;
    }

    public long getDisplayStartMillis() {
        return displayStartMillis;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public boolean hasValidWindow() {
        return displayEndMillis > displayStartMillis;
    }

    public boolean isLive() {
        return live;
    }
}
