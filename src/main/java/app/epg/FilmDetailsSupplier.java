package app.epg;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.util.function.Supplier;

/**
 * Reads, off the main thread, the saved progress of the film shown on the details screen before
 * it is played (FilmDetailsClickListener kind 1); null when there is none or no film is loaded.
 */
public final class FilmDetailsSupplier implements Supplier<FilmProgressEntity> {
    public final FilmDetailsActivity activity;
    public final int kind;

    public FilmDetailsSupplier(FilmDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public FilmProgressEntity get() {
        if (activity.currentFilm == null) return null;
        return activity.database.filmProgressDao().findProgress(activity.currentFilm.id, activity.userId, activity.playlistId);
    }
}
