package app.onboarding.tasks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.json.JSONArray;

/**
 * Rapport de progression des films/séries chargés sur le thread UI.
 * mode 0 : progression films.
 * autre mode : progression séries.
 */
public final class ContentProgressTask implements Runnable {

    public final M3uLoadTask owner;
    public final JSONArray items;
    public final int mode;

    public ContentProgressTask(M3uLoadTask owner, JSONArray items, int mode) {
        this.owner = owner;
        this.items = items;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Progression films
                AppIntroActivity.updateLoadingProgress(owner.activity, "films", owner.filmCount, Math.max(items.length(), owner.filmCount), true);
                break;
            }
            default: {
                // Progression séries
                AppIntroActivity.updateLoadingProgress(owner.activity, "series", owner.serieCount, Math.max(items.length(), owner.serieCount), true);
                break;
            }
        }
    }
}
