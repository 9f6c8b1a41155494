/*
 * Runs SerieDao.updateSerie on the stored SerieEntity through the given AppDatabase; every mode
 * value performs that same update, on whichever thread executes run.
 */
package app.epg;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;

public final class SerieWriteTask implements Runnable {
    public final int mode;
    public final AppDatabase database;
    public final SerieEntity serie;

    public SerieWriteTask(AppDatabase database, SerieEntity serie, int mode) {
        this.mode = mode;
        this.database = database;
        this.serie = serie;
    }

    @Override
    public void run() {
        SerieEntity serie = this.serie;
        AppDatabase database = this.database;
        switch (this.mode) {
            case 0:
                database.serieDao().updateSerie(serie);
                break;
            default:
                database.serieDao().updateSerie(serie);
                break;
        }
    }
}
