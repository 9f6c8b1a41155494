/*
 * Runs one of fifteen small actions on a film details screen, chosen by kind. Some kinds chain
 * into others: kind 2 posts kind 7 to the activity's main handler, and kind 7 sets the summary
 * text, then posts kind 11 on the summary view to check it for overflow. Kind 1 formats the
 * release date and hands the result to the main handler through a FilmDetailTask. Kinds 3, 14 and
 * the default branch read stored credentials or the playlist and may start a details fetch.
 */
package app.epg;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.api.IptvApi;
import app.util.DateUtils;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class FilmDetailsRunnable implements Runnable {

    /**
     * Values 0 to 14 select a branch. Kind 12 does nothing, and any value above 14 takes the
     * default branch.
     */
    public final int kind;
    public final FilmDetailsActivity activity;

    public FilmDetailsRunnable(FilmDetailsActivity activity2, int kind2) {
        this.kind = kind2;
        this.activity = activity2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.activity.updateWatchProgress(null);
                return;
            case 1:
                FilmDetailsActivity filmDetailsActivity = this.activity;
                // The date is formatted on the thread running this runnable, and only the display
                // step is posted to mainHandler.
                String formatDate = DateUtils.formatDate(filmDetailsActivity.releaseDateText);
                filmDetailsActivity.mainHandler.post(new FilmDetailTask(filmDetailsActivity, formatDate, 0));
                return;
            case 2:
                // The summary is not set here; kind 7 is posted so the text change runs on the
                // main handler's thread.
                this.activity.mainHandler.post(new FilmDetailsRunnable(this.activity, 7));
                return;
            case 3:
                FilmDetailsActivity filmDetailsActivity2 = this.activity;
                AtomicBoolean credentialsLoading = filmDetailsActivity2.credentialsRequested;
                try {
                    filmDetailsActivity2.loadCredentialsFromDb();
                    return;
                } finally {
                    // The finally block clears credentialsRequested even when
                    // loadCredentialsFromDb throws, so the flag never stays set after a failure.
                    // The loaded value is discarded in this branch.
                    credentialsLoading.set(false);
                }
            case 4:
                this.activity.summaryView.requestLayout();
                return;
            case 5:
                FilmDetailsActivity filmDetailsActivity3 = this.activity;
                // The entry transition is finished here only if it has not already started.
                if (!filmDetailsActivity3.transitionStarted) {
                    filmDetailsActivity3.finishEntryTransition();
                    return;
                }
                return;
            case 6:
                FilmDetailsActivity filmDetailsActivity4 = this.activity;
                Intent intent = filmDetailsActivity4.getIntent();
                // The credentials' label, value and extra are copied into the serverUrl, username
                // and password extras. With no intent, nothing is copied.
                if (intent != null) {
                    intent.putExtra("serverUrl", filmDetailsActivity4.credentials.label);
                    intent.putExtra("username", filmDetailsActivity4.credentials.value);
                    intent.putExtra("password", filmDetailsActivity4.credentials.extra);
                    return;
                }
                return;
            case 7:
                FilmDetailsActivity filmDetailsActivity5 = this.activity;
                filmDetailsActivity5.summaryView.setText(filmDetailsActivity5.overviewText);
                View view = filmDetailsActivity5.summaryView;
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
                // Posting through the view queues kind 11 behind the new text and visibility
                // change, so the line-count check runs after the view has handled them.
                filmDetailsActivity5.summaryView.post(new FilmDetailsRunnable(filmDetailsActivity5, 11));
                return;
            case 8:
                FilmDetailsActivity filmDetailsActivity6 = this.activity;
                // pendingRefresh runs at most once. It is cleared before binding, and nothing happens
                // when the activity is finishing or destroyed or no film is loaded yet.
                if (filmDetailsActivity6.pendingRefresh && filmDetailsActivity6.currentFilm != null && !filmDetailsActivity6.isFinishing() && !filmDetailsActivity6.isDestroyed()) {
                    filmDetailsActivity6.pendingRefresh = false;
                    filmDetailsActivity6.bindFilmEntity(filmDetailsActivity6.currentFilm);
                    filmDetailsActivity6.displayFilmDetails();
                    if (!TextUtils.isEmpty(filmDetailsActivity6.backdropUrl)) {
                        filmDetailsActivity6.loadBackdrop(filmDetailsActivity6.backdropUrl);
                    }
                    filmDetailsActivity6.fetchFilmIfNeeded();
                    return;
                }
                return;
            case 9:
                FilmDetailsActivity filmDetailsActivity7 = this.activity;
                if (!filmDetailsActivity7.isFinishing() && !filmDetailsActivity7.isDestroyed()) {
                    // Unlike kind 8, this branch needs neither pendingRefresh nor a loaded film.
                    // The returned pair's focused flag gates the backdrop load, and its enabled
                    // flag goes to loadPosterImage.
                    FlagPair bindFilmEntity = filmDetailsActivity7.bindFilmEntity(filmDetailsActivity7.currentFilm);
                    filmDetailsActivity7.displayFilmDetails();
                    if (bindFilmEntity.focused && !TextUtils.isEmpty(filmDetailsActivity7.backdropUrl)) {
                        filmDetailsActivity7.loadBackdrop(filmDetailsActivity7.backdropUrl);
                    }
                    filmDetailsActivity7.loadPosterImage(bindFilmEntity.enabled, null);
                    filmDetailsActivity7.resolveMetadata();
                    return;
                }
                return;
            case 10:
                FilmDetailsActivity filmDetailsActivity8 = this.activity;
                // The favourite button is shown as set before the result is published.
                filmDetailsActivity8.updateFavoriteButton(true);
                filmDetailsActivity8.publishResult();
                return;
            case 11:
                FilmDetailsActivity filmDetailsActivity9 = this.activity;
                // The view is invalidated only when the text needs more lines than maxLines
                // allows; for example, 6 lines against a limit of 4.
                if (filmDetailsActivity9.summaryView.getLineCount() > filmDetailsActivity9.summaryView.getMaxLines()) {
                    filmDetailsActivity9.summaryView.invalidate();
                    return;
                }
                return;
            case 12:
                return;
            case 13:
                this.activity.exitApp();
                return;
            case 14:
                FilmDetailsActivity filmDetailsActivity11 = this.activity;
                try {
                    PlaylistEntity c = filmDetailsActivity11.database.playlistDao().getById(filmDetailsActivity11.playlistId);
                    // Only a playlist whose type equals "id", ignoring case, gets an API client. A
                    // missing playlist or a null client ends quietly, and any exception is logged
                    // as a warning and swallowed.
                    if (c != null && "id".equalsIgnoreCase(c.getType())) {
                        IptvApi createIdApi = FilmDetailsActivity.createIdApi(c.getServerUrl(), c.getUsername(), c.getPassword());
                        if (createIdApi != null) {
                            filmDetailsActivity11.fetchDetails(createIdApi);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.w("FilmDetailsActivity", "maybeFetchTmdbDetails: erreur lors de la rÃ©cupÃ©ration des identifiants API", e);
                    return;
                }
            default:
                FilmDetailsActivity filmDetailsActivity12 = this.activity;
                try {
                    LabelledValues loadCredentialsFromDb = filmDetailsActivity12.loadCredentialsFromDb();
                    if (loadCredentialsFromDb != null) {
                        // The stored credentials' label, value and extra are passed to createIdApi
                        // in that order. A null result at either step ends quietly, and exceptions
                        // are only logged.
                        IptvApi createIdApi2 = FilmDetailsActivity.createIdApi(loadCredentialsFromDb.label, loadCredentialsFromDb.value, loadCredentialsFromDb.extra);
                        if (createIdApi2 != null) {
                            filmDetailsActivity12.fetchDetails(createIdApi2);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e2) {
                    Log.w("FilmDetailsActivity", "maybeFetchMissingMetadata: erreur lors de la rÃ©cupÃ©ration des identifiants API", e2);
                    return;
                }
        }
    }

}
