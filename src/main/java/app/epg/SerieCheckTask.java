/*
 * Runnable that opens a series' details only if the activity still matches the filter key captured
 * when the task was created. A filter changed in the meantime means nothing happens. Both mode
 * values take the same path.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;

public final class SerieCheckTask implements Runnable {
    public final int mode;
    public final FilmsActivity activity;
    public final String filterKey;
    public final SerieEntity serie;

    public SerieCheckTask(FilmsActivity activity, String filterKey, SerieEntity serie, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.filterKey = filterKey;
        this.serie = serie;
    }

    @Override
    public final void run() {
        SerieEntity s = serie;
        String filter = filterKey;
        FilmsActivity a = activity;
        switch (mode) {
            default:
                // Checked when the task runs, not when it is queued, so a stale selection is
                // dropped.
                if (a.matchesFilter(filter)) {
                    a.showSerieDetails(s);
                }
                break;
            case 0:
                if (a.matchesFilter(filter)) {
                    a.showSerieDetails(s);
                }
                break;
        }
    }
}
