/*
 * Runs one step for a series on the films screen, chosen by kind. Kinds 0 and 3 bind the series
 * details and load its poster, differing only in the boolean passed to loadSeriePoster. Kind 1
 * shows the details, and kind 2 loads the item's group image into the poster view. Any other kind
 * writes the series through a SerieWriteTask wrapped in the database retry helper.
 */
package app.epg;

import android.widget.ImageView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class FilmsActionTask implements Runnable
{
    public final int kind;
    public final FilmsActivity activity;
    public final SerieEntity serie;
    public FilmsActionTask(FilmsActivity activity, SerieEntity serie, int kind)
    {
        this.kind = kind;
        this.activity = activity;
        this.serie = serie;
    }

    @Override
    public final void run()
    {
        SerieEntity serie = this.serie;
        FilmsActivity activity = this.activity;
        switch (kind)
        {
            case 0:
                activity.bindSerieDetails(serie);
                activity.loadSeriePoster(serie, true);
                return;
            case 1:
                SerieEntity selected = serie;
                activity.showSerieDetails(selected);
                return;
            case 2:
                ImageView poster = activity.posterView;
                SerieEntity item = serie;
                // A null series leaves the poster view as it is.
                if (item == null) return;
                activity.loadImage(item.group, poster);
                return;
            case 3:
                SerieEntity selectedEpisode = serie;
                activity.bindSerieDetails(selectedEpisode);
                activity.loadSeriePoster(selectedEpisode, false);
                return;
            default:
                break;
        }
        SerieEntity favoriteSerie = serie;
        // The write is queued only when the database check passes and an instance is returned;
        // otherwise it is skipped without notice.
        if (AppDatabase.checkAndReopen(activity.getApplicationContext()))
        {
            AppDatabase db = AppDatabase.getInstance(activity.getApplicationContext());
            if (db != null)
            {
                FilmsActivity.runWithDbRetry(new SerieWriteTask(db, favoriteSerie, 1));
            }
        }
    }
}
