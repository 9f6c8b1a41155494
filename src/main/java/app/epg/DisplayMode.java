/*
 * Describes one screen mode by size and refresh rate, and tests whether a video frame rate fits
 * that mode.
 */
package app.epg;


public final class DisplayMode {
    public final int width;
    public final int height;
    public final float refreshRate;
    public final boolean current;

    public DisplayMode(float refreshRate, int width, int height, boolean current) {
        this.width = width;
        this.height = height;
        this.refreshRate = refreshRate;
        this.current = current;
    }

    // Helper statique pour comparer des fréquences de rafraîchissement
    public static boolean approxEquals(float a, float b) {
        // Rates count as equal below a 0.1 Hz gap, so 59.94 and 60.0, which differ by 0.06, are
        // equal.
        return Math.abs(a - b) < 0.1f;
    }

    public final boolean matchesRefreshRate(float candidateFps) {
        // Non-positive rates are rejected first; otherwise a 0 fps candidate would match a 0 Hz
        // mode through every multiple.
        if (candidateFps <= 0f) return false;
        float m = refreshRate;
        // The mode matches when its rate is 1, 2, 3 or 4 times the candidate within 0.1 Hz, so 25
        // fps fits a 50 Hz mode through the doubled check.
        if (Math.abs(m - candidateFps) <= 0.1f) return true;
        if (Math.abs(m - candidateFps * 2f) <= 0.1f) return true;
        if (Math.abs(m - candidateFps * 3f) <= 0.1f) return true;
        if (Math.abs(m - candidateFps * 4f) <= 0.1f) return true;
        
        // Tolérance spécifique NTSC
        if (approxEquals(candidateFps, 23.976f) && approxEquals(m, 24.000f)) return true;
        if (approxEquals(candidateFps, 29.970f) && approxEquals(m, 30.000f)) return true;
        
        return false;
    }

    @Override
    public final String toString() {
        String s = width + "x" + height + "@" + String.format("%.2f", Float.valueOf(refreshRate)) + "Hz";
        
        if (current) {
            return s + " (actuel)";
        } else {
            return s;
        }
    }
}
