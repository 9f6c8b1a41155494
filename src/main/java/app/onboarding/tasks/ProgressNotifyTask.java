package app.onboarding.tasks;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Mise à jour de la progression de chargement sur le thread UI.
 * mode 0 : progression chaînes.
 * mode 1 : progression séries.
 * autre mode : progression films.
 * La progression est marquée terminée quand l'index atteint le dernier élément.
 */
public final class ProgressNotifyTask implements Runnable {

    public final M3uLoadTask owner;
    public final int current;
    public final int total;
    public final int index;
    public final int mode;

    public ProgressNotifyTask(M3uLoadTask owner, int current, int total, int index, int mode) {
        this.owner = owner;
        this.current = current;
        this.total = total;
        this.index = index;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // Progression chaînes
                boolean isLastChannel = index == total - 1;
                AppIntroActivity.updateLoadingProgress(owner.activity, "live", current, total, isLastChannel);
                break;
            }
            case 1: {
                // Progression séries
                boolean isLastSerie = index == total - 1;
                AppIntroActivity.updateLoadingProgress(owner.activity, "series", current, total, isLastSerie);
                break;
            }
            default: {
                // Progression films
                boolean isLastFilm = index == total - 1;
                AppIntroActivity.updateLoadingProgress(owner.activity, "films", current, total, isLastFilm);
                break;
            }
        }
    }
}
