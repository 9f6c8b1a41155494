/*
 * Loads one content type for an M3uLoadTask: kind 0 handles films and any other kind handles
 * series. Both read and fill the shared entries map. The streaming path is tried first and, on
 * success, posts the final count. If it throws, the content list is fetched again as JSON and
 * processed, and ContentProgressTask is posted instead.
 */
package app.onboarding.tasks;

import android.util.Log;

import java.util.HashMap;

import org.json.JSONArray;

// Processes films or series in parallel, falling back to the JSON lists on failure.
public final class ParallelLoadTask implements Runnable {
    public final HashMap entries;

    public final M3uLoadTask loader;

    public final int kind;

    public ParallelLoadTask(M3uLoadTask loader, HashMap entries, int kind) {
        this.kind = kind;
        this.loader = loader;
        this.entries = entries;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    Log.d("LoadM3UTask", "PARALLEL: Début traitement VOD en parallèle (streaming)");
                    loader.streamFilms(entries);
                    // StatsDisplayTask kind 1 means films, while ContentProgressTask uses 0 for
                    // films. The two kind codes are reversed, so check which class a constant
                    // belongs to when editing.
                    loader.activity.runOnUiThread(new StatsDisplayTask(loader, 1));
                    Log.d("LoadM3UTask", "PARALLEL: Traitement VOD terminé - " + loader.filmCount + " films (streaming)");
                } catch (Exception e) {
                    Log.e("LoadM3UTask", "Erreur traitement VOD streaming, fallback JSON", e);
                    try {
                        final JSONArray filmsJson =
                                (JSONArray) loader.apiClient.getVodStreams().get();
                        loader.processFilmsJson(filmsJson, entries);

                        loader.activity.runOnUiThread(new ContentProgressTask(loader, filmsJson,
                                0 /* 0=films */));
                    } catch (Exception e2) {
                        Log.e("LoadM3UTask", "Erreur traitement VOD après fallback", e2);
                    }
                }
                break;
            default:
                try {
                    Log.d("LoadM3UTask", "PARALLEL: Début traitement séries en parallèle (streaming)");
                    loader.streamSeries(entries);
                    loader.activity.runOnUiThread(new StatsDisplayTask(loader, 0));
                    Log.d("LoadM3UTask", "PARALLEL: Traitement séries terminé - " + loader.serieCount + " séries (streaming)");
                } catch (Exception e) {
                    Log.e("LoadM3UTask", "Erreur traitement séries streaming, fallback JSON", e);
                    try {
                        final JSONArray seriesJson =
                                (JSONArray) loader.apiClient.getSeries().get();
                        loader.processSeriesJson(seriesJson, entries);

                        loader.activity.runOnUiThread(new ContentProgressTask(loader, seriesJson,
                                1 /* 1=series */));
                    } catch (Exception e2) {
                        Log.e("LoadM3UTask", "Erreur traitement séries après fallback", e2);
                    }
                }
                break;
        }
    }
}
