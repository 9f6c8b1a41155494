/*
 * Runnable for the film details screen, where mode decides what the argument means. Mode 0 shows a
 * release date string in its view and logs it. Other modes treat the argument as a TMDB movie id:
 * they resolve its IMDb id, fetch ratings and post both to the main handler in a DispatchTask.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.FilmDetailsActivity;

import app.api.RatingsApi;
import app.api.TmdbApi;
import app.model.RatingsBundle;

public final class FilmDetailTask implements Runnable {
    public final int mode;
    public final FilmDetailsActivity activity;
    public final String argument;

    public FilmDetailTask(FilmDetailsActivity activity, String argument, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                int noFlags = FilmDetailsActivity.NO_FLAGS;
                FilmDetailsActivity activity = this.activity;
                activity.getClass();
                String releaseDate = this.argument;
                Log.d("FilmDetailsActivity", "displayFilmDetails - Affichage Date: '" + releaseDate + "' -> Visibilit\u00c3\u00a9: VISIBLE");
                activity.releaseDateView.setText(releaseDate);
                activity.releaseDateView.setVisibility(View.VISIBLE);
                return;
            default:
                FilmDetailsActivity activity2 = this.activity;
                String argument = this.argument;
                int noFlags2 = FilmDetailsActivity.NO_FLAGS;
                activity2.getClass();
                try {
                    String imdbId = TmdbApi.fetchExternalImdbId(argument, "movie");
                    // An empty IMDb id skips the ratings fetch, and nothing is posted.
                    if (!TextUtils.isEmpty(imdbId)) {
                        RatingsBundle ratings = RatingsApi.fetchRatings(imdbId);
                        activity2.mainHandler.post(new DispatchTask(activity2, argument, imdbId, ratings, 4));
                    }
                } finally {
                    // Cleared whether or not the fetches succeed; an exception from either one
                    // still propagates after this reset.
                    activity2.trailerRequested = false;
                }
                return;
        }
    }
}
