/*
 * Runnable with three jobs for the series details screen, chosen by variant and each given one id
 * string. Variant 0 looks up the show's IMDb id through TmdbApi and fetches external ratings for
 * it. It posts the result through the activity's main handler and clears the trailerLoading flag
 * on every exit. Variant 1 refreshes the progress of one episode row in the episodes list. Any
 * other variant records the id as last checked, then starts metadata loading and pending remote
 * detail loading.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import app.api.RatingsApi;
import app.api.TmdbApi;
import app.model.RatingsBundle;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.regex.Pattern;

public final class SerieDetailsTask2 implements Runnable {
    public final SerieDetailsActivity activity;
    public final String id;
    public final int variant;

    public SerieDetailsTask2(SerieDetailsActivity serieDetailsActivity, String str, int i) {
        this.variant = i;
        this.activity = serieDetailsActivity;
        this.id = str;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                SerieDetailsActivity serieDetailsActivity = this.activity;
                String str2 = this.id;
                Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                serieDetailsActivity.getClass();
                // Both start stamps stay 0 until their step is logged. The catch block uses them
                // to find the failed step: a positive j10 means the ratings step had started, so
                // its failure is logged under ratings.external.
                long j = 0;
                long j10 = 0;
                try {
                    j = SerieDetailsActivity.logApiStart("tmdb.tv.external_ids", "tmdbId=" + str2);
                    String fetchExternalImdbId = TmdbApi.fetchExternalImdbId(str2, "tv");
                    // An empty id is logged as the text null.
                    SerieDetailsActivity.logApiSuccess(j, "tmdb.tv.external_ids", "imdbId=" + (TextUtils.isEmpty(fetchExternalImdbId) ? "null" : fetchExternalImdbId));
                    if (TextUtils.isEmpty(fetchExternalImdbId)) {
                        // no IMDb id, so no external ratings to load
                        if (TextUtils.equals(serieDetailsActivity.lastTrailerTmdbId, str2)) {
                            serieDetailsActivity.lastTrailerTmdbId = null;
                        }
                        return;
                    }
                    j10 = SerieDetailsActivity.logApiStart("ratings.external", "imdbId=" + fetchExternalImdbId);
                    RatingsBundle filmInfo = RatingsApi.fetchRatings(fetchExternalImdbId);
                    // hasAny is true only when a bundle came back with at least one of the three
                    // ratings. It feeds only the log line, and the bundle is posted even when it
                    // is null or empty.
                    boolean hasAny = filmInfo != null && (filmInfo.imdb != null || filmInfo.rottenTomatoes != null || filmInfo.metacritic != null);
                    SerieDetailsActivity.logApiSuccess(j10, "ratings.external", "hasAny=" + hasAny);
                    // The UI update goes through the activity's main handler as DispatchTask mode
                    // 21, carrying the TMDb id, the IMDb id and the ratings.
                    serieDetailsActivity.mainHandler.post(new DispatchTask(serieDetailsActivity, str2, fetchExternalImdbId, filmInfo, 21));
                } catch (Exception e) {
                    if (j10 > 0) {
                        SerieDetailsActivity.logApiFailure("ratings.external", e, j10);
                    } else if (j > 0) {
                        SerieDetailsActivity.logApiFailure("tmdb.tv.external_ids", e, j);
                    }
                    Log.w("SerieDetailsActivity", "maybeFetchExternalRatings: erreur lors du chargement des notes externes", e);
                    if (TextUtils.equals(serieDetailsActivity.lastTrailerTmdbId, str2)) {
                        serieDetailsActivity.lastTrailerTmdbId = null;
                    }
                } finally {
                    // Resets trailerLoading on every exit, including the early return when no IMDb
                    // id exists and after a caught exception.
                    serieDetailsActivity.trailerLoading = false;
                }
                return;
            case 1:
                Pattern pattern2 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                RecyclerView recyclerView = (RecyclerView) this.activity.findViewById(R.id.rvEpisodes);
                // Without the list or an EpisodeAdapter there is nothing to notify, so the case is
                // only logged.
                if (recyclerView == null || !(recyclerView.getAdapter() instanceof EpisodeAdapter)) {
                    Log.w("SerieDetailsActivity", "onActivityResult (Handler): RecyclerView ou Adapter non trouv\u00c3\u00a9/pr\u00c3\u00aat pour notifier.");
                    return;
                }
                EpisodeAdapter episodeAdapter = (EpisodeAdapter) recyclerView.getAdapter();
                String str4 = this.id;
                int indexOfEpisode = episodeAdapter.indexOfEpisode(str4);
                if (indexOfEpisode != -1) {
                    // -1 from indexOfEpisode means the episode is not in the list. Otherwise
                    // PROGRESS_ONLY is passed as the payload to the adapter's bind for that one
                    // item.
                    episodeAdapter.notifyItemChanged(indexOfEpisode, "PROGRESS_ONLY");
                    Log.d("SerieDetailsActivity", "onActivityResult (Handler) - notifyItemChanged appel\u00c3\u00a9 pour EpID=" + str4 + " \u00c3\u00a0 pos=" + indexOfEpisode);
                    return;
                }
                Log.w("SerieDetailsActivity", "onActivityResult (Handler): Position non trouv\u00c3\u00a9e pour \u00c3\u00a9pisode " + str4);
                return;
            default:
                Pattern pattern3 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                SerieDetailsActivity serieDetailsActivity2 = this.activity;
                serieDetailsActivity2.getClass();
                String str5 = this.id;
                // An empty id skips the bookkeeping, but both loads below still run.
                // lastDetailsTmdbId is cleared only when it equals this id.
                if (!TextUtils.isEmpty(str5)) {
                    serieDetailsActivity2.lastCheckedTmdbId = str5;
                    if (TextUtils.equals(serieDetailsActivity2.lastDetailsTmdbId, str5)) {
                        serieDetailsActivity2.lastDetailsTmdbId = null;
                    }
                }
                // Metadata resolution starts before pending remote details are loaded.
                serieDetailsActivity2.resolveIdApiAndLoadMetadata();
                serieDetailsActivity2.loadPendingRemoteDetails();
                return;
        }
    }
}
