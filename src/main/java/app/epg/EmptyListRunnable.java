/*
 * Hands the history adapter a fresh empty list, which clears it; the action code chosen at
 * construction makes no difference to the result.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import app.history.FilmsHistoryAdapter;

public final class EmptyListRunnable implements Runnable {
    public final int action;
    public final FilmsHistoryAdapter target;

    public EmptyListRunnable(FilmsHistoryAdapter target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        FilmsHistoryAdapter adapter12 = target;
        // All three branches do the same thing: 0, 1 and any other value each pass a new
        // ArrayList, so no list instance is shared between runs.
        switch (action) {
            case 0:
                DecelerateInterpolator interpolator9 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                adapter12.setItems(new java.util.ArrayList<>());
                return;
            case 1:
                DecelerateInterpolator interpolator11 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                adapter12.setItems(new java.util.ArrayList<>());
                return;
            default:
                DecelerateInterpolator interpolator12 = com.albevo.wave_iptv.FilmsActivity.decelerateInterpolator;
                adapter12.setItems(new java.util.ArrayList<>());
        }
    }
}
