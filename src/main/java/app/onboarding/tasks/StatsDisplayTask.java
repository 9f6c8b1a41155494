/*
 * Posts a final progress report, marked by the true flag, using the loader's current total as both
 * count and limit. Kind 0 reads serieCount and other kinds read filmCount. For example, 240 films
 * reports 240 of 240, and a negative count keeps a limit of 0.
 */
package app.onboarding.tasks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

// Reports the final films or series count to the intro screen.
public final class StatsDisplayTask implements Runnable {
    public final M3uLoadTask loader;

    public final int kind;

    public StatsDisplayTask(M3uLoadTask loader, int kind) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                int count = loader.serieCount;
                int max = Math.max(0, count);
                AppIntroActivity.updateLoadingProgress(loader.activity, "series", count, max, true);
                break;
            default:
                count = loader.filmCount;
                max = Math.max(0, count);
                AppIntroActivity.updateLoadingProgress(loader.activity, "films", count, max, true);
                break;
        }
    }
}
