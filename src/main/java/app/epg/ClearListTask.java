/*
 * Runnable that empties the given FilmsAdapter by handing it a newly created empty ArrayList
 * through replaceItems.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;

public final class ClearListTask implements Runnable {
    public final FilmsAdapter target;
    public final int mode;
    public ClearListTask(FilmsAdapter target, int mode) {
        this.target = target;
        this.mode = mode;
    }
    @Override public void run() {
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
        // A fresh list is built on each run, so the adapter never receives a list another caller
        // still holds.
        target.replaceItems(new ArrayList<>());
    }
}
