/*
 * Runnable that runs one delete job against AppDatabase with two ids, chosen by kind. Kind 0 uses
 * the movie favourite DAO and kind 1 the series favourite DAO. Kind 2 removes all content data
 * tied to the ids. Kind 3 removes continue-watching rows of type MOVIE, and any other kind those
 * of type SERIE. The DAO calls run on whatever thread executes run, and the two ids are passed in
 * the same order to each call.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;

public final class RowDeleteTask implements Runnable {
    public final int kind;
    public final AppDatabase database;
    public final long firstId;
    public final long secondId;

    public RowDeleteTask(AppDatabase database, long firstId, long secondId, int kind) {
        this.kind = kind;
        this.database = database;
        this.firstId = firstId;
        this.secondId = secondId;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                long first = this.firstId;
                long second = this.secondId;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                this.database.movieFavoriteDao().deleteForUser(first, second);
                return;
            }
            case 1: {
                long first = this.firstId;
                long second = this.secondId;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                this.database.serieFavoriteDao().deleteForUser(first, second);
                return;
            }
            case 2: {
                long first = this.firstId;
                long second = this.secondId;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                AppDatabase appDatabase = this.database;
                // Kind 2 clears film progress, episode progress, series progress, films, series,
                // watch history and continue-watching in this order; an exception from one call
                // stops the calls after it.
                appDatabase.filmProgressDao().deleteForSerie(first, second);
                appDatabase.episodeProgressDao().deleteForSerie(first, second);
                appDatabase.serieProgressDao().deleteForUser(first, second);
                appDatabase.filmDao().deleteForPlaylist(first, second);
                appDatabase.serieDao().deleteSeries(first, second);
                appDatabase.watchHistoryDao().clearAllForPlaylist(first, second);
                appDatabase.continueWatchingDao().removeContinueWatching(first, second);
                return;
            }
            case 3: {
                long first = this.firstId;
                long second = this.secondId;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                // The type string picks which continue-watching rows go: MOVIE here, SERIE in the
                // default case.
                this.database.continueWatchingDao().deleteByType(first, second, "MOVIE");
                return;
            }
            default: {
                long first = this.firstId;
                long second = this.secondId;
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                this.database.continueWatchingDao().deleteByType(first, second, "SERIE");
                return;
            }
        }
    }
}
