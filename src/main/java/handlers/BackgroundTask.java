/*
 * Builds the details-screen intent for a title picked on the more-info screen and hands it to the
 * activity's main handler to start. The item's runtime type must match the kind: kind 4 casts it
 * to FilmEntity and any other kind casts it to SerieEntity, so a mismatch throws
 * ClassCastException. The user and playlist ids are read from the activity when run executes, not
 * when the task is built.
 */
package handlers;

import android.content.Intent;
import android.os.Parcelable;

import com.albevo.wave_iptv.ContentMoreInfoActivity;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;

import app.epg.ActivityLaunchRunnable;

/**
 * Opens a matched title from the more-info screen: kind 4 a film, kind 5 a series, with the
 * screen's user and playlist; the activity is started on the main thread.
 */
public final class BackgroundTask implements Runnable {
    private final ContentMoreInfoActivity activity;
    private final Object item;
    private final int kind;

    public BackgroundTask(ContentMoreInfoActivity activity, Object item, int kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public void run() {
        Intent intent;
        if (kind == 4) {
            FilmEntity film = (FilmEntity) item;
            intent = new Intent(activity, FilmDetailsActivity.class);
            // The entity goes in as a Parcelable, and its id, logo and backdrop URLs also go in as
            // separate extras.
            intent.putExtra("selected_film", (Parcelable) film);
            intent.putExtra("filmId", film.getId());
            intent.putExtra("logoUrl", film.getLogoUrl());
            intent.putExtra("backdropUrl", film.backdropUrl);
        } else {
            SerieEntity serie = (SerieEntity) item;
            intent = new Intent(activity, SerieDetailsActivity.class);
            intent.putExtra("selected_serie", (Parcelable) serie);
            intent.putExtra("serieId", serie.getId());
            intent.putExtra("logoUrl", serie.getLogoUrl());
            intent.putExtra("backdropUrl", serie.getBackdropUrl());
        }
        intent.putExtra("userId", activity.userId);
        intent.putExtra("playlistId", activity.playlistId);
        // Posting through mainHandler runs the start on the handler's thread, whichever thread
        // runs this task.
        activity.mainHandler.post(new ActivityLaunchRunnable(activity, intent, 0));
    }
}
