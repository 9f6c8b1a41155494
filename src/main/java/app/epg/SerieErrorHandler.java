package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;

/**
 * Gestionnaire d'erreur des chargements asynchrones d'une série.
 * Selon le {@link #mode}, journalise l'erreur et planifie la tâche UI correspondante.
 */
public final class SerieErrorHandler implements Function<Throwable, Object> {

    /** Mode 0 = erreur sur la chaîne d'épisodes, autre valeur = erreur sur la chaîne de métadonnées. */
    public final int mode;
    /** Activité sur laquelle déclencher l'action UI. */
    public final SerieDetailsActivity activity;

    /**
     * Crée un gestionnaire d'erreur pour la série.
     *
     * @param activity l'activité sur laquelle agir
     * @param mode 0 = épisodes, autre valeur = métadonnées
     */
    public SerieErrorHandler(SerieDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Always returns null so the asynchronous chain can complete after the error.
     */
    @Override public final Object apply(Throwable error) {
        SerieDetailsActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Échec du chargement combiné des épisodes et de la progression
                Log.e("SerieDetailsActivity", "loadEpisodesAndProgressAsync (UI) - Erreur ex\u00c3\u00a9cution combin\u00c3\u00a9e", error);
                // Episode errors run the UI task on the UI thread; metadata errors post it through
                // the main handler.
                activity.runOnUiThread(new SerieDetailsTask(activity, 7));
                return null;
            default:
                Log.w("SerieDetailsActivity", "startProviderMetadataFetch: erreur API lors de la r\u00c3\u00a9cup\u00c3\u00a9ration des d\u00c3\u00a9tails s\u00c3\u00a9rie", error);
                activity.mainHandler.post(new SerieDetailsTask(activity, 1));
                return null;
        }
    }
}
