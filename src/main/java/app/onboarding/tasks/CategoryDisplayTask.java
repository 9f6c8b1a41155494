/*
 * Posted to the UI thread as a Runnable. It forwards a loader's running count and limit to the
 * activity's progress display, with false marking the report as not final.
 */
package app.onboarding.tasks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

// Reports intermediate films or series loading progress to the intro screen.
public final class CategoryDisplayTask implements Runnable {
    public final int kind;

    public final M3uLoadTask owner;

    public final int count;

    public final int limit;

    public CategoryDisplayTask(M3uLoadTask owner, int count, int limit, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.count = count;
        this.limit = limit;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Kind 0 reports under "films", and any other kind under "series".
                AppIntroActivity.updateLoadingProgress(owner.activity, "films", count, limit, false);
                return;
            default:
                AppIntroActivity.updateLoadingProgress(owner.activity, "series", count, limit, false);
                return;
        }
    }
}
