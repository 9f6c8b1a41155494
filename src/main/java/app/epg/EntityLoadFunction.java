/*
 * Turns an IptvApi into a future that loads details for one catalogue entry. Mode 0 treats the
 * entry as a SerieEntity and calls getSeriesInfo; any other mode treats it as a FilmEntity and
 * calls getVodInfo. With a null api it posts a task to the activity's UI thread and returns a
 * future already completed with null. Otherwise the API future is followed by FilmDetailsConsumer2
 * and an exceptionally handler.
 */
package app.epg;

import android.os.Parcelable;

import app.api.IptvApi;
import app.async.callbacks.ResultMapper;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class EntityLoadFunction implements Function {
    /**
     * Besides picking the branch, mode fixes the type expected of entity; a mismatch makes the
     * cast in apply throw ClassCastException.
     */
    public final int mode;
    public final FilmsActivity activity;
    public final String title;
    public final Parcelable entity;
    public final int index;

    public EntityLoadFunction(int index, int mode, Parcelable entity, FilmsActivity activity, String title) {
        this.mode = mode;
        this.activity = activity;
        this.title = title;
        this.entity = entity;
        this.index = index;
    }

    @Override
    public Object apply(Object value) {
        Parcelable entity = this.entity;
        int index = this.index;
        IptvApi api = (IptvApi) value;

        switch (this.mode) {
            case 0:
                FilmsActivity activity = this.activity;
                String title = this.title;
                SerieEntity serie = (SerieEntity) entity;
                if (api == null) {
                    activity.runOnUiThread(new SerieCheckTask(activity, title, serie, 1));
                    return CompletableFuture.completedFuture(null);
                }
                // Series are looked up by localId and films by id; the flag passed to
                // FilmDetailsConsumer2 is 1 here and 0 on the film path.
                return api.getSeriesInfo(serie.localId)
                        .thenAccept(new FilmDetailsConsumer2(index, 1, serie, activity, title))
                        .exceptionally(new ResultMapper(12));

            default:
                FilmsActivity activity2 = this.activity;
                String title2 = this.title;
                FilmEntity film = (FilmEntity) entity;
                if (api == null) {
                    activity2.runOnUiThread(new FilmActionTask(activity2, title2, film, 1));
                    return CompletableFuture.completedFuture(null);
                }
                return api.getVodInfo(film.id)
                        .thenAccept(new FilmDetailsConsumer2(index, 0, film, activity2, title2))
                        .exceptionally(new ResultMapper(11));
        }
    }
}
